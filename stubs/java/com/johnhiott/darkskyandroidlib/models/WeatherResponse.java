// Stand-in for the DarkSky android lib's models.WeatherResponse, written from the app's calls: the parts of the
// forecast JSON that the callers read ("currently", "hourly").
package com.johnhiott.darkskyandroidlib.models;

public class WeatherResponse {
    private DataPoint currently;
    private DataBlock hourly;

    public DataPoint getCurrently() {
        return currently;
    }

    public DataBlock getHourly() {
        return hourly;
    }
}
