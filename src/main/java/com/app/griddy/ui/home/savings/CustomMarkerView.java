package com.app.griddy.ui.home.savings;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;

/**
 * The marker drawn on the savings chart at the selected month. The month's figures are on its
 * card, so the marker shows only its layout.
 */
public class CustomMarkerView extends MarkerView {

    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }
}
