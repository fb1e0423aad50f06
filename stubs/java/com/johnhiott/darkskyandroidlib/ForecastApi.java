// Stand-in for the DarkSky android lib's ForecastApi, written from the app's calls: keeps the API key and the
// Retrofit 1.9 service for the weather service (https://api.darksky.net).
package com.johnhiott.darkskyandroidlib;

import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public class ForecastApi {
    static String apiKey;
    static Service service;

    interface Service {
        @GET("/forecast/{key}/{lat},{lng}")
        void getWeather(@Path("key") String key, @Path("lat") String lat, @Path("lng") String lng,
                        @QueryMap Map<String, String> query, Callback<WeatherResponse> callback);
    }

    public static void create(String key) {
        apiKey = key;
        service = new RestAdapter.Builder().setEndpoint("https://api.darksky.net").build().create(Service.class);
    }
}
