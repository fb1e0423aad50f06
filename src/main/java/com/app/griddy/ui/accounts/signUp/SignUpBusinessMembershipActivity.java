/*
 * Shows a static business-membership notice during sign-up, with a custom toolbar and a Next
 * button. Taps are routed through one onClick, and any failure there is swallowed so the screen
 * stays open.
 */
package com.app.griddy.ui.accounts.signUp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.ui.shared.BaseActivity;

/**
 * Sign-up's informational screen for business meters. Next goes on to
 * SignUpHowMuchPayingActivity. BusinessMeterActivity is the add-meter twin and shares the layout.
 */
public class SignUpBusinessMembershipActivity extends BaseActivity implements View.OnClickListener {
    private Button btnNext;
    SignUpCustomToolBar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_business_membership);
        // The toolbar gets the app bar view and this activity; onClick also handles imgBtnBack for
        // the toolbar's back button.
        toolBar = new SignUpCustomToolBar(findViewById(R.id.appBarCustom), this, 15);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        Analytics.getInstance().trackPageView("Business Members", this);
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.imgBtnBack:
                    onBackPressed();
                    break;

                case R.id.btnNext:
                    // putExtras(getIntent()) copies every extra of the incoming intent, so data
                    // from earlier sign-up steps reaches the next screen.
                    startActivity(new Intent(this, SignUpHowMuchPayingActivity.class).putExtras(getIntent()));
                    // The forward slide pair is applied right after startActivity, as
                    // overridePendingTransition requires.
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    break;
            }
        } catch (Exception e) {
            // An exception from starting the next screen is printed and dropped, leaving the user
            // on this screen.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the back-slide pair replaces the default exit
        // animation.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
