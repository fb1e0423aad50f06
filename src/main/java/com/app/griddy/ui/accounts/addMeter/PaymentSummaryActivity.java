/*
 * Shows the payment-summary step of the add-meter flow, working on the GDUser that is being built
 * and kept in APrefs. onCreate loads that user from prefs and wires the next button and the cancel
 * label to onClick. On next, a fixed initial recharge amount is set on the user, written back to
 * prefs and carried into SecurePaymentActivity. On cancel, App.cancelAddMeterFlow takes over
 * instead.
 */
package com.app.griddy.ui.accounts.addMeter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;

public class PaymentSummaryActivity extends BaseActivity implements View.OnClickListener{

    private String TAG = "SignUpHowMuchPayingAct";
    private APrefs prefs = new APrefs();

    private Button btnAddPayment;
    private TextView toolbarTitle;
    private TextView toolbarCancel;
    GDUser addMeterUser;

    /**
     * Dollar amount written as the recharge value on every press of next; String.valueOf turns it
     * into "49", which SecurePaymentActivity later reads back with Double.valueOf when adding
     * funds.
     */
    public static final int INITIAL_BALANCE = 49;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged and swallowed, so the activity stays open even if
        // addMeterUser or the views were left unset.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_sign_up_how_much_paying);

            // fetch GDUser from prefs
            addMeterUser =  prefs.getGDUserForAddingMeter();

            setActionBar();
            showCancelToolBarAndHideCustomToolBar();

            initUi();

        } catch (Exception ex) {
            Log.e(TAG, "exception msg: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void initUi() {
        try {
            btnAddPayment = (Button) findViewById(R.id.btnNext);
            btnAddPayment.setOnClickListener(this);
            toolbarTitle = (TextView)findViewById(R.id.toolbarTitle);
            toolbarCancel = (TextView)findViewById(R.id.actionCancel);
            toolbarCancel.setOnClickListener(this);
            toolbarTitle.setText(R.string.payment_summary_label);
        } catch (Exception ex) {
            Log.e(TAG, "exception msg: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public Context getChildContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionCancel:
                App.cancelAddMeterFlow(this);
                break;
            case R.id.btnNext:
                // The user is saved to prefs before the next screen starts because
                // SecurePaymentActivity loads the user from prefs in its own onCreate, not from
                // the "userObject" extra.
                addMeterUser.setRechargeDollars(String.valueOf(INITIAL_BALANCE));
                prefs.putGDUserForAddingMeter(addMeterUser);

                Intent secondAddMeterIntent = new Intent(new Intent(this, SecurePaymentActivity.class));
                secondAddMeterIntent.putExtra("userObject", addMeterUser);
                startActivity(secondAddMeterIntent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition affects the transition started by super.onBackPressed, so it
        // has to follow that call.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the next screen records another page view.
        Analytics.getInstance().trackPageView(getString(R.string.track_mm_payment_summary), this);
    }
}
