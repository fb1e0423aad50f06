package com.app.griddy.data.GDInsightItem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the insights/getnow answer: the current price, the forecast and when to ask again.
 */
public class InsightModel {

    @SerializedName("now")
    @Expose
    private Now now;
    @SerializedName("forecast")
    @Expose
    private List<Forecast> forecast;
    @SerializedName("seconds_until_refresh")
    @Expose
    private int secondsUntilRefresh;

    public Now getNow() {
        return now;
    }

    public List<Forecast> getForecast() {
        return forecast;
    }

    public int getSecondsUntilRefresh() {
        return secondsUntilRefresh;
    }
}
