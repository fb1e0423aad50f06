/*
 * Shows the membership screen. On create it finds the toolbar and text views, reads the stored
 * meter from preferences and fills in the tier and membership fee once. A residential meter hides
 * the business section and shows the fee with two decimals. Any other tier shows the formatted
 * tier name and a whole-dollar fee, or pending labels while the tier is pending. With no stored
 * meter, both fields are left blank.
 */
package com.app.griddy.ui.accounts.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.data.GDInsightItem.Meter;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;

public class BusinessSettingsActivity extends BaseActivity implements View.OnClickListener {

    private TextView mToolbarTitle;
    private APrefs prefs = new APrefs();
    private Meter meter;
    private TextView txtBusinessTier;
    private TextView txtGriddyMembership;
    private LinearLayout businessLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_settings);
        initUi();
        setActionBar();
        // The meter is read only here, after initUi has found the views, so setData works from the
        // value stored at creation; onResume does not reload it.
        meter = prefs.getMeter();
        setData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen is logged as another page view.
        Analytics.getInstance().trackPageView("Membership",this);
    }

    private void initUi() {
        mToolbarTitle = findViewById(R.id.toolbarTitle);
        txtBusinessTier = findViewById(R.id.txtBusinessTier);
        txtGriddyMembership = findViewById(R.id.txtGriddyMembership);
        businessLL = findViewById(R.id.businessLL);
    }

    private void setData() {
        mToolbarTitle.setText(getString(R.string.settings_membership));
        if (meter != null ) {
            // The tier name must be non-null here. The match is exact and case-sensitive, so any
            // other spelling takes the business branch.
            if(meter.getTierName().equals("residential")) {
                businessLL.setVisibility(View.GONE);
                // The rate is stored as a string and parsed as a float, so a non-numeric rate
                // throws NumberFormatException.
                txtGriddyMembership.setText("$"+ AUtils.formatToTwoDecimalPoint(Float.valueOf(meter.getMembershipRate())));
            } else {
                txtBusinessTier.setText(meter.isTierPending() ? getString(R.string.tier_pending) : AUtils.getFormattedTierName(meter.getTierName()));
                // Business fees are rounded to whole dollars: a rate of "149.6" becomes 150
                // through Math.round and is shown as "$150".
                txtGriddyMembership.setText(meter.isTierPending() ? getString(R.string.pending) : "$"+ Math.round(Float.valueOf(meter.getMembershipRate())));
            }
        } else {
            // Without a meter, both fields are cleared rather than left at their layout defaults.
            txtBusinessTier.setText("");
            txtGriddyMembership.setText("");
        }
    }

    @Override
    public void setActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.back_arrow));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }


    @Override
    public void onClick(View v) {

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the back animation replaces the default transition
        // for the closing screen.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
