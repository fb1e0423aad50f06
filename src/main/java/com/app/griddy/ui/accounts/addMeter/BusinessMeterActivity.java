/*
 * Shows the business-membership notice during the add-meter flow and routes the three toolbar and
 * button actions. Next opens PaymentSummaryActivity with the forward slide. Back pops this screen
 * with the reverse slide. Cancel hands off to App.cancelAddMeterFlow to leave the whole flow.
 * Exceptions raised while handling a click are only printed, so a failed navigation leaves the
 * user on this screen.
 */
package com.app.griddy.ui.accounts.addMeter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.ui.shared.BaseActivity;

public class BusinessMeterActivity extends BaseActivity implements View.OnClickListener {
    private TextView toolbarTitle;
    private TextView toolbarCancel;
    private Context context;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_business_membership);
        context = this;
        setActionBar();
        showCancelToolBarAndHideCustomToolBar();
        initUI();
    }

    /**
     * Binds the next button and toolbar cancel to this activity as the click listener, sets the
     * toolbar title, and logs the page view with Analytics.
     */
    private void initUI() {
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarCancel = (TextView) findViewById(R.id.actionCancel);
        toolbarCancel.setOnClickListener(this);
        toolbarTitle.setText(R.string.business_members);

        Analytics analytics = Analytics.getInstance();
        analytics.trackPageView(getString(R.string.track_mm_business_members), this);
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.actionCancel:

                    App.cancelAddMeterFlow(this);
                    break;

                case R.id.imgBtnBack:
                    onBackPressed();
                    break;

                case R.id.btnNext:
                    startActivity(new Intent(new Intent(this, PaymentSummaryActivity.class)));
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }


    @Override
    public Context getChildContext() {
        return this;
    }
}
