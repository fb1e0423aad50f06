// Stand-in for MPAndroidChart 3.0.x's LineChartRenderer, written from the app's calls: the paint the lines are
// drawn with.
package com.github.mikephil.charting.renderer;

import android.graphics.Paint;

public class LineChartRenderer {
    private final Paint renderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer() {
        renderPaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getPaintRender() {
        return renderPaint;
    }
}
