/*
 * Confirms the meter address picked earlier in the add-meter flow and asks whether the user is
 * moving in. The meter comes from the GDUser that the flow stored in prefs; its address and ESI
 * fill the top, centre and bottom text views. Tapping the yes or no holder sets answerSelected and
 * enrollModeMoveIn and swaps the highlighted drawables. Next only proceeds once an answer is
 * chosen and, for residential premises, the critical-care box is ticked. It then opens
 * StartDateActivity, passing the move-in mode as an intent extra and also saving it to prefs,
 * where preSelectExistingAnswer can read it back.
 */
package com.app.griddy.ui.accounts.addMeter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.components.CBTextView;
import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.GDMeterLookup.Meter;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.accounts.signUp.SignUpCustomToolBar;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;


public class AreYouMovingActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "AreYouMovingActivity";
    private APrefs pref = new APrefs();
    /**
     * Meter of the add-meter user; stays null when that user has no meter, and then the address
     * views and care section are left untouched.
     */
    Meter meter;


    private TextView addressTextView;
    private TextView addressCityTextView;
    private TextView toolbarCancel;
    private TextView toolbarTitle;
    private Button addressconfirmedButtonNext;
    private Context context;
    private TextView meterESiTextView;
    private ImageView imgYes, imgNo;
    private LinearLayout llYesHolder, llNoHolder, llCare;
    /**
     * answerSelected gates the next button; enrollModeMoveIn is true for yes (moving in) and false
     * for no (regular flow).
     */
    private boolean answerSelected = false, enrollModeMoveIn;
    GDUser addMeterUser;
    private CBTextView txtBarHeaderView, txtBarFooterView;
    private SignUpCustomToolBar toolBar;
    private TextView txtError, txtCareError;
    private CheckBox checkboxCare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_address_activity);
        context = this;
        // Must be read before initUi, which dereferences addMeterUser to get the meter.
        addMeterUser = pref.getGDUserForAddingMeter();
        setActionBar();
        showCancelToolBarAndHideCustomToolBar();
        initUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Restores the highlight from the prefs keys "answerSelected" and "enrollModeMoveIn" and also
     * reloads both fields from them. Nothing changes when "answerSelected" is false or missing.
     */
    public void preSelectExistingAnswer() {
        enrollModeMoveIn = pref.get("enrollModeMoveIn", false);
        answerSelected = pref.get("answerSelected", false);
        if (answerSelected) {
            if (enrollModeMoveIn) { // move in
                llYesHolder.setBackground(getDrawable(R.drawable.address_list_selector));
                imgYes.setBackground(getDrawable(R.drawable.oval_selected));

                llNoHolder.setBackground(getDrawable(R.drawable.address_list_background));
                imgNo.setBackground(getDrawable(R.drawable.oval));

            } else { // regular flow
                llNoHolder.setBackground(getDrawable(R.drawable.address_list_selector));
                imgNo.setBackground(getDrawable(R.drawable.oval_selected));

                llYesHolder.setBackground(getDrawable(R.drawable.address_list_background));
                imgYes.setBackground(getDrawable(R.drawable.oval));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initUi() {
        // Any exception in setup is logged and skips the remaining lines. For example, a meter
        // with a null address leaves the next button without its click listener.
        try {
            addressconfirmedButtonNext = findViewById(R.id.btnAddressConfirmedNext);
            addressTextView = findViewById(R.id.txtTop);
            addressCityTextView = findViewById(R.id.txtCenter);
            meterESiTextView = findViewById(R.id.txtBottom);
            txtBarHeaderView = findViewById(R.id.txtBarHeader);
            txtBarHeaderView.setText("Confirm your address");
            txtBarFooterView = findViewById(R.id.txtBarFooter);
            txtBarFooterView.setText("");

            toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
            toolbarCancel = (TextView) findViewById(R.id.actionCancel);
            toolbarCancel.setOnClickListener(this);
            toolbarTitle.setText(R.string.are_you_moving_label);

            llYesHolder = findViewById(R.id.llYesHolder);
            llNoHolder = findViewById(R.id.llNoHolder);
            imgYes = findViewById(R.id.imgOvalYes);
            imgNo = findViewById(R.id.imgOvalNo);
            txtError = findViewById(R.id.txtError);
            llCare = findViewById(R.id.llcare);
            checkboxCare = findViewById(R.id.checkBoxCare);
            txtCareError = findViewById(R.id.txtCareError);
            llYesHolder.setOnClickListener(this);
            llNoHolder.setOnClickListener(this);
            // Forces a fresh answer each time the screen is built, so next shows txtError until
            // yes or no is tapped.
            answerSelected = false;
            meter = addMeterUser.getMeter();
            if (meter != null) {


                StringBuilder addrSb = new StringBuilder();
                addrSb.append(meter.getAddress().getLineOne());

                // Line two, such as an apartment, is appended after a comma only when non-empty.
                // For example, lineOne "x" and lineTwo "y" give "x, y" before the first word is
                // capitalised.
                if (meter.getAddress().getLineTwo() != null && !meter.getAddress().getLineTwo().isEmpty()) { // for apt
                    addrSb.append(", ").append(meter.getAddress().getLineTwo());
                }
                addressTextView.setText(AUtils.capitalizeFirstWord(addrSb.toString()));

                // Produces "<City>, <state> <postalCode>", with only the city passed through
                // capitalizeFirstWord.
                StringBuilder addrStateBuilder = new StringBuilder();
                addrStateBuilder.append(AUtils.capitalizeFirstWord(meter.getAddress().getCity())).append(", ").append(meter.getAddress().getState())
                        .append(" ").append(meter.getAddress().getPostalCode());

                addressCityTextView.setText(addrStateBuilder.toString());
                meterESiTextView.setText("ESI# " + meter.getEsi());

                // The care checkbox is shown only for the "premise_residential" premise.
                // checkCriticalCare uses the same test, so a hidden checkbox never blocks the next
                // step.
                llCare.setVisibility(meter.getPremise().equals("premise_residential") ? View.VISIBLE : View.GONE);
            }

            Analytics analytics = Analytics.getInstance();
            analytics.trackPageView(getString(R.string.track_mm_service_info), this);


            if (addressconfirmedButtonNext != null) {
                addressconfirmedButtonNext.setOnClickListener(this);
                addressconfirmedButtonNext.setEnabled(true);
                addressconfirmedButtonNext.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

            }

        } catch (Exception e) {
            Log.e(TAG, "initUi(), exception msg: " + e.getMessage());
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.btnAddressConfirmedNext) {
                Log.i("confirmAddress", "next clicked");

                // checkCriticalCare runs first and is always evaluated, so its error can appear
                // even before an answer is picked. For example, a residential meter with the box
                // unticked and "no" chosen shows txtCareError, hides txtError and stays on this
                // screen.
                boolean checkCritical = checkCriticalCare() && answerSelected;
                if (checkCritical) {
                    moveToNextScreen();
                }

                txtError.setVisibility(answerSelected ? View.GONE : View.VISIBLE);


            } else if (view.getId() == R.id.llYesHolder) {
                llYesHolder.setBackground(getDrawable(R.drawable.address_list_selector));
                imgYes.setBackground(getDrawable(R.drawable.oval_selected));

                llNoHolder.setBackground(getDrawable(R.drawable.address_list_background));
                imgNo.setBackground(getDrawable(R.drawable.oval));


                answerSelected = true;
                enrollModeMoveIn = true;
                // Changing the answer resets the stored "requestedStartDate" to an empty string.
                pref.setString("requestedStartDate", "");


            } else if (view.getId() == R.id.llNoHolder) {

                llNoHolder.setBackground(getDrawable(R.drawable.address_list_selector));
                imgNo.setBackground(getDrawable(R.drawable.oval_selected));

                llYesHolder.setBackground(getDrawable(R.drawable.address_list_background));
                imgYes.setBackground(getDrawable(R.drawable.oval));

                answerSelected = true;
                enrollModeMoveIn = false;
                pref.setString("requestedStartDate", "");


            } else if (view.getId() == R.id.imgBtnBack) {
                onBackPressed();
            } else if (view.getId() == R.id.actionCancel) {
                // Cancel ends the whole add-meter flow through App rather than just popping this
                // screen.
                App.cancelAddMeterFlow(this);
            }
        } catch (Exception e) {
            Log.e(TAG, "onClick(), exception msg: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns true for any non-residential or null meter. For a residential meter it returns the
     * checkbox state and shows or hides txtCareError to match.
     */
    private boolean checkCriticalCare() {
        if (meter != null && meter.getPremise().equals("premise_residential")) {
            if (checkboxCare.isChecked()) {
                txtCareError.setVisibility(View.GONE);
                return true;
            } else {
                txtCareError.setVisibility(View.VISIBLE);
                return false;
            }
        }
        return true;
    }

    private void moveToNextScreen() {
        // FLAG_ACTIVITY_CLEAR_TOP reuses a StartDateActivity already on the back stack and removes
        // the activities above it. The mode is sent both as an extra and in prefs under
        // "enrollModeMoveIn".
        Intent intent = new Intent(new Intent(this, StartDateActivity.class));
        intent.putExtra("enrollModeMoveIn", enrollModeMoveIn);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pref.setBoolean("enrollModeMoveIn", enrollModeMoveIn);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    @Override
    public void onBackPressed() {
        // Plays the reverse slide animation so going back mirrors the forward transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public Context getChildContext() {
        return this;
    }

}
