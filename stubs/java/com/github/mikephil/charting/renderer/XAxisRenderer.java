// Stand-in for MPAndroidChart 3.0.x's XAxisRenderer, written from the app's calls: draws one label per
// granularity step of the visible x range; subclasses change a label's look by overriding drawLabel.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {
    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
    }

    /** Draws the labels from lowestX to highestX (the visible x range). */
    public void renderAxisLabels(Canvas c, float lowestX, float highestX, float density) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize() * density);
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        float yOffset = mXAxis.getYOffset() * density;
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP || mXAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
        float pos = top ? mViewPortHandler.contentTop() + yOffset : mViewPortHandler.contentBottom() - yOffset;
        float step = mXAxis.getGranularity() > 0 ? mXAxis.getGranularity() : 1f;
        MPPointF anchor = new MPPointF(0.5f, top ? 0f : 1f);
        for (float x = (float) Math.ceil(lowestX / step) * step; x <= highestX; x += step) {
            float[] pts = {x, 0f};
            mTrans.pointValuesToPixel(pts);
            String label = mXAxis.getValueFormatter() != null ? mXAxis.getValueFormatter().getFormattedValue(x, mXAxis) : String.valueOf(x);
            drawLabel(c, label, pts[0], pos, anchor, 0f);
        }
    }

    /** Draws one label with its anchor point (fractions of its width and height) at (x, y). */
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics metrics = mAxisLabelPaint.getFontMetrics();
        float width = mAxisLabelPaint.measureText(formattedLabel), height = metrics.descent - metrics.ascent;
        c.drawText(formattedLabel, x - width * anchor.x, y - height * anchor.y - metrics.ascent, mAxisLabelPaint);
    }
}
