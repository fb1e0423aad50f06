package com.app.griddy.data;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit interface for the Google Places web service. The relative paths below resolve against
 * baseUrl.
 */
public interface GooglePlacesApi {
  /**
   * The trailing slash lets "place/details/json" be appended under this root.
   */
  String baseUrl = "https://maps.googleapis.com/maps/api/";

  //==============Google Places==============

  @GET("api/ping")
  Call<ResponseBody> get(@Body RequestBody body);

  /*
Place Details
Once you have a place ID, you can request more details about a particular establishment or point of interest by initiating a place details request. A Place Details request returns more comprehensive information about the indicated place such as its complete address, phone number, user rating and reviews.

Searches for zip code
 */
  @GET("place/details/json")
  Call<JsonObject> getZip(
      @Query("reference") String input,
      @Query("key") String key);
}
