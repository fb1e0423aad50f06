/*
 * Draws a rectangular outline in the app's blue, with a gap in the middle of the top edge and a
 * wider gap in the middle of the bottom edge. The paint is set up once at construction, and every
 * edge position is recomputed from the measured size on each draw.
 */
package com.app.griddy.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.app.griddy.R;

/**
 * Custom view drawing a border with gaps in its top and bottom edges
 **/
public class TipMessageView extends View {

    /**
     * One paint serves all six line segments; init gives it its color, round caps and a 5 px
     * stroke.
     */
    Paint paint = new Paint();
    Context context;

    public TipMessageView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public void init() {
        paint.setColor(ContextCompat.getColor(context, R.color.griddyBlue));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The top edge sits 50 px down, while the sides and bottom are inset only 10 px, which
        // leaves empty space above the box.
        int xOffset = 10;
        int yOffset = 50;

        // Integer division splits the width into fifths: at 500 px the interval is 100, so the top
        // gap spans 200 to 300 and the bottom gap spans 125 to 375.
        int borderCutInterval = getMeasuredWidth() / 5;

        //left side
        canvas.drawLine(
                xOffset, yOffset,
                xOffset, getMeasuredHeight() - xOffset,
                paint);

        //top half
        canvas.drawLine(
                xOffset, yOffset,
                borderCutInterval * 2, yOffset,
                paint);

        canvas.drawLine(
                borderCutInterval * 3, yOffset,
                getMeasuredWidth() - xOffset, yOffset,
                paint);

        //right side
        canvas.drawLine(
                getMeasuredWidth() - xOffset, yOffset,
                getMeasuredWidth() - xOffset, getMeasuredHeight() - xOffset,
                paint);

        //bottom half
        canvas.drawLine(
                xOffset, getMeasuredHeight() - xOffset,
                borderCutInterval * 1.25f, getMeasuredHeight() - xOffset,
                paint);

        canvas.drawLine(
                borderCutInterval * 3.75f, getMeasuredHeight() - xOffset,
                getMeasuredWidth() - xOffset, getMeasuredHeight() - xOffset,
                paint);
    }
}
