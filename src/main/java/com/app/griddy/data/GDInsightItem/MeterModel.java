package com.app.griddy.data.GDInsightItem;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the meter/get_meter answer: the meters of one member.
 */
public class MeterModel {

    @SerializedName("meters")
    @Expose
    private List<Meter> meters = new ArrayList<>();

    public List<Meter> getMeters() {
        return meters;
    }

    @Override
    public String toString() {
        return "MeterModel{" +
                "meters=" + meters +
                '}';
    }
}
