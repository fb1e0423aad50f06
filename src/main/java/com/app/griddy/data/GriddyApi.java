package com.app.griddy.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface GriddyApi {
  /**
   * GetRefreshTokenSync calls the refresh endpoint under this same root directly, without going
   * through Retrofit.
   */
  String baseUrl = "https://app.energy-service.example/api/v1/";

  //==============Griddy Login==============
  @POST("users/signin")
  Call<JsonObject> login(@Body HashMap<String, Object> body);

  //==============Griddy resetPassword==============
  @POST("users/password/forgot")
  Call<JsonObject> forgotPassword(@Body HashMap<String, Object> body);

  //==============Griddy Registration==============
  @POST("users/signup")
  Call<JsonObject> register(@Body HashMap<String, Object> body);

  //=====================POST================================================================
  @POST
  Call<JsonObject> generalPostCall(@Url String url, @Body HashMap<String, Object> body);

  /**
   * This method and the three after it share the generic POST shape: the map is the request body
   * and the endpoint comes entirely from the caller's url.
   */
  @POST
  Call<JsonObject> getMember(@Url String url, @Body HashMap<String, Object> body);

  @POST
  Call<JsonObject> createMember(@Url String url, @Body HashMap<String, Object> body);

  @POST
  Call<JsonObject> getBilling(@Url String url, @Body HashMap<String, Object> body);

  @POST
  Call<JsonObject> addCreditCard(@Url String url, @Body HashMap<String, Object> body);

  //========================GET===============================================================
  @GET
  Call<JsonElement> generalGetCall(@Url String url);

  //=====================PING================================================================
  @GET("api/ping")
  Call<ResponseBody> get(@Body RequestBody body);

  //=====================GOOGLE PLACES================================================================

  /*
Place Details
Once you have a place ID, you can request more details about a particular establishment or point of interest by initiating a place details request. A Place Details request returns more comprehensive information about the indicated place such as its complete address, phone number, user rating and reviews.

Searches for zip code
 */
  @GET
  Call<JsonObject> getZip(@Url String url,
      @Query("reference") String input,
      @Query("key") String key);

}
