package com.app.griddy.ui.home.savings;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.griddy.R;

/**
 * Raises the card in the middle of the pager above its neighbours, and with scaling enabled also
 * enlarges it, in proportion to how close it is to the middle.
 */
public class ShadowTransformer implements ViewPager.PageTransformer {

    private static final float MAX_ELEVATION_FACTOR = 8;
    private static final float MAX_SCALE_ADDITION = 0.1f;

    private CardFragmentPagerAdapter adapter;
    private boolean scalingEnabled;

    public ShadowTransformer(ViewPager viewPager, CardFragmentPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public void enableScaling(boolean enable) {
        scalingEnabled = enable;
    }

    /**
     * position is 0 for the page in the middle and -1 or 1 for a page one step away.
     */
    @Override
    public void transformPage(View page, float position) {
        float nearness = Math.max(0, 1 - Math.abs(position));
        float scale = scalingEnabled ? 1 + MAX_SCALE_ADDITION * nearness : 1;
        page.setScaleX(scale);
        page.setScaleY(scale);
        View card = page.findViewById(R.id.cardSaving);
        if (card != null) {
            float base = adapter.getBaseElevation();
            card.setElevation(base + base * (MAX_ELEVATION_FACTOR - 1) * nearness);
        }
    }
}
