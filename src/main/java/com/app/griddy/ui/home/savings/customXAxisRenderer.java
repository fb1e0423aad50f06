package com.app.griddy.ui.home.savings;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * X-axis renderer of the savings chart that draws the selected month's label in bold. It is
 * rebuilt with the new index on every selection.
 */
public class customXAxisRenderer extends XAxisRenderer {

    private float selectedIndex;

    public customXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, float selectedIndex) {
        super(viewPortHandler, xAxis, trans);
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        float[] selected = new float[]{selectedIndex, 0};
        mTrans.pointValuesToPixel(selected);
        boolean isSelected = Math.abs(selected[0] - x) < 1f;
        mAxisLabelPaint.setFakeBoldText(isSelected);
        super.drawLabel(c, formattedLabel, x, y, anchor, angleDegrees);
        mAxisLabelPaint.setFakeBoldText(false);
    }
}
