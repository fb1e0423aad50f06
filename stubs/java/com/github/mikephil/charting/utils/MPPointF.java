// Stand-in for MPAndroidChart 3.0.x's MPPointF, written from the app's calls.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x, y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
