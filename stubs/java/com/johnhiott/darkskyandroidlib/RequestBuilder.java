// Stand-in for the DarkSky android lib's RequestBuilder, written from the app's calls: the forecast request is
// made for real with Retrofit 1.9 (GET /forecast/<key>/<lat>,<lng>?units=..&lang=..).
package com.johnhiott.darkskyandroidlib;

import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;

public class RequestBuilder {
    public void getWeather(Request request, Callback<WeatherResponse> callback) {
        Map<String, String> query = new HashMap<>();
        if (request.getUnits() != null) query.put("units", request.getUnits().getValue());
        if (request.getLanguage() != null) query.put("lang", request.getLanguage().getValue());
        ForecastApi.service.getWeather(ForecastApi.apiKey, request.getLat(), request.getLng(), query, callback);
    }
}
