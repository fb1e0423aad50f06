package com.app.griddy.ui.home.interfaces;

/**
 * Implemented by the activity that hosts StatementFragment.
 */
public interface DateFilterClickListener {

    /**
     * The month picker was tapped.
     */
    void dateFilterClicked();

    /**
     * Returns the label, "MMMM yyyy", of the month the statement opens on.
     */
    String onBillingFragmentAttach();
}
