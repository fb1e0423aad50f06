// Stand-in for the DarkSky android lib's models.DataBlock, written from the app's calls.
package com.johnhiott.darkskyandroidlib.models;

import java.util.List;

public class DataBlock {
    private List<DataPoint> data;

    public List<DataPoint> getData() {
        return data;
    }
}
