// Stand-in for MPAndroidChart 3.0.x's Transformer, written from the app's calls: maps chart values to pixels for
// the chart's visible x range.
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.charts.LineChart;

public class Transformer {
    private final LineChart chart;

    public Transformer(LineChart chart) {
        this.chart = chart;
    }

    /** Turns the (x, y) value pairs in pts into pixel positions, in place. */
    public void pointValuesToPixel(float[] pts) {
        ViewPortHandler port = chart.getViewPortHandler();
        float yRange = Math.max(chart.getYChartMax() - chart.getYChartMin(), 1e-6f);
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = port.contentLeft() + (pts[i] - chart.getLowestVisibleX()) / chart.getVisibleXRange() * port.contentWidth();
            pts[i + 1] = port.contentBottom() - (pts[i + 1] - chart.getYChartMin()) / yRange * port.contentHeight();
        }
    }
}
