// Stand-in for the DarkSky android lib's models.DataPoint, written from the app's calls.
package com.johnhiott.darkskyandroidlib.models;

public class DataPoint {
    private long time;
    private String icon;
    private double temperature;

    public long getTime() {
        return time;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }
}
