/*
 * Draws a row of page dots below the items of a horizontal RecyclerView, one dot per adapter item.
 * The first visible item's dot is repainted in the active colour. getItemOffsets reserves a strip
 * under each item. onDrawOver computes the row's start and vertical centre and passes them to the
 * inactive and highlight steps. Both steps share one Paint and set its colour before drawing.
 */
package com.app.griddy.ui.shared.homeSize;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class LinePagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    /**
     * System display density, read once for the class. Every size below is a dp count times this;
     * for example, 8 dp at density 2 is 16 px.
     */
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Height of the strip reserved under each item; the dots are centred vertically in it.
     */
    private final int mIndicatorHeight;

    private final float mIndicatorStrokeWidth;
    private final float mIndicatorItemLength;
    private final float mIndicatorItemRadius;
    private final float mIndicatorItemPadding;

    private final Interpolator mInterpolator;

    private final Paint mPaint;

    private int colorActive = Color.parseColor("#FFD5DEE5");
    private int colorInactive = Color.parseColor("#FFF2F3F6");

    public LinePagerIndicatorDecoration() {

        mIndicatorHeight = (int) (DP * 8);

        mIndicatorStrokeWidth = DP * 2;
        mIndicatorItemLength = DP * 8;
        mIndicatorItemRadius = DP * 4;
        mIndicatorItemPadding = DP * 4;

        mInterpolator = new AccelerateDecelerateInterpolator();

        mPaint = new Paint();
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mIndicatorStrokeWidth);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Requires an attached adapter; its count sets how many dots are drawn.
        int itemCount = parent.getAdapter().getItemCount();

        // center horizontally, calculate width and subtract half from center
        float totalLength = mIndicatorItemLength * itemCount;
        float indicatorTotalWidth = totalLength;
        // Example at density 2 with 3 items in a 360 px wide list: totalLength is 16 × 3 = 48, so
        // the row starts at (360 − 48) / 2 = 156 px. Dots then sit at 156, 180 and 204 px, since
        // they step by length plus padding, 24 px.
        float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

        // mIndicatorHeight / 2 is integer division; with a 16 px strip the dot centres sit 8 px
        // above the list's bottom edge.
        float indicatorPosY = parent.getHeight() - mIndicatorHeight / 2;
        drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount);

        // find active page (which should be highlighted)
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // NO_POSITION when nothing is laid out, as with an empty adapter; then the highlight step
        // is skipped.
        int activePosition = layoutManager.findFirstVisibleItemPosition();
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        // find offset of active page (if the user is scrolling)
        View activeChild = layoutManager.findViewByPosition(activePosition);
        int left = activeChild.getLeft();
        int width = activeChild.getWidth();

        // on swipe the active item will be positioned from [-width, 0]
        // interpolate offset for smooth animation
        float progress = mInterpolator.getInterpolation(left * -1 / (float) width);

        drawHighlights(c, indicatorStartX, indicatorPosY, activePosition, progress, itemCount);
    }

    private void drawInactiveIndicators(Canvas c, float indicatorStartX, float indicatorPosY,
                                        int itemCount) {
        mPaint.setColor(colorInactive);

        // width of item indicator including padding
        final float itemWidth = mIndicatorItemLength + mIndicatorItemPadding;

        float start = indicatorStartX;
        for (int i = 0; i < itemCount; i++) {
            // draw the dot for every item
            c.drawCircle(start, indicatorPosY, mIndicatorItemRadius, mPaint);
            start += itemWidth;
        }
    }

    private void drawHighlights(Canvas c, float indicatorStartX, float indicatorPosY,
                                int highlightPosition, float progress, int itemCount) {
        mPaint.setColor(colorActive);

        // width of item indicator including padding
        final float itemWidth = mIndicatorItemLength + mIndicatorItemPadding;

        // Same spacing as the inactive row, so the active dot lands exactly on the dot at
        // highlightPosition.
        float highlightStart = indicatorStartX + itemWidth * highlightPosition;
        c.drawCircle(highlightStart, indicatorPosY, mIndicatorItemRadius, mPaint);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Applied to every item, so each is laid out with empty space below it where onDrawOver
        // paints the dots.
        outRect.bottom = mIndicatorHeight;
    }
}
