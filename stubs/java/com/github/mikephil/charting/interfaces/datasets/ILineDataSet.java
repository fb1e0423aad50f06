// Stand-in for MPAndroidChart 3.0.x's ILineDataSet, written from the app's calls and what the chart draws.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** The entry at exactly this x, or null. */
    Entry getEntryForXValue(float x);

    int getColor();

    float getLineWidth();

    boolean isVerticalHighlightIndicatorEnabled();

    int getHighLightColor();

    float getHighlightLineWidth();
}
