/*
 * Sizes the swipe-switchable pager to its content and lets a caller fix the page-change animation
 * time. onMeasure measures each attached page at unbounded height and pins the pager to the
 * tallest one. setDurationScroll writes a new scroller into ViewPager's private field through
 * reflection.
 */
package com.app.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Pager as tall as its tallest page, with a settable page-change duration.
 */
public class WrapContentViewPager extends NonSwipeableViewPager {
    private static final String TAG = WrapContentViewPager.class.getCanonicalName();

    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Height is left UNSPECIFIED so each page reports its natural height; the width spec
            // is passed through unchanged.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // With no children, or only zero-height ones, the incoming spec is kept, so the pager
        // sizes as a plain ViewPager would.
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * ViewPager has no setter for this, so its scroller is swapped for one with a fixed duration.
     */
    public void setDurationScroll(final int millis) {
        try {
            Field scroller = android.support.v4.view.ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // The duration ViewPager asks for is dropped in favour of millis. For example,
                    // setDurationScroll(600) makes each animated page change last 600 ms.
                    super.startScroll(startX, startY, dx, dy, millis);
                }
            });
        } catch (Exception e) {
            // If the field is missing or cannot be written, the error is only logged and the
            // existing scroller stays in place.
            Log.e(TAG, "setDurationScroll: " + e.getMessage());
        }
    }
}
