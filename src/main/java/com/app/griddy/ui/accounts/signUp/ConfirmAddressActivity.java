/*
 * Shows the meter address the user picked during sign-up and asks whether they are moving in, then
 * passes that answer to SignUpFutureActivation. The meter is read from the registering user saved
 * in APrefs, and the supported geography comes from the launching intent; the address is drawn
 * only when both are present. The yes/no choice is kept in enrollModeMoveIn and answerSelected,
 * which onPause writes to preferences and preSelectExistingAnswer can read back. Residential
 * premises also show a care checkbox that must be ticked before Next moves on.
 */
package com.app.griddy.ui.accounts.signUp;

import android.app.Activity;
import android.app.Dialog;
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
import com.app.griddy.data.GDMeterLookup.GeographySupported;
import com.app.griddy.data.GDMeterLookup.Meter;
import com.app.griddy.model.GDUser;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;

public class ConfirmAddressActivity extends Activity implements View.OnClickListener {

    private String TAG = "ConfirmAddressActivity";

    private Context context;
    private SignUpCustomToolBar toolBar;
    private APrefs pref;

    private TextView addressTextView;
    private TextView addressCityTextView;
    private TextView meterESiTextView;
    private Meter meter = null;
    private Dialog pd;
    private GDUser user;
    private GeographySupported geographySupported;
    private Button addressconfirmedButtonNext;
    private CBTextView txtBarHeaderView, txtBarFooterView;
    private Boolean meterIsAmSm = false;
    private LinearLayout llYesHolder, llNoHolder, llCare;
    private TextView txtError, txtCareError;
    private ImageView imgYes, imgNo;
    /**
     * Set to true only by tapping the yes or no row; initUi resets it to false each time the
     * activity is created.
     */
    private boolean answerSelected = false;
    /**
     * True for the yes (moving in) row and false for the no row; it has meaning only once
     * answerSelected is true.
     */
    private boolean enrollModeMoveIn;
    private CheckBox checkboxCare;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.confirm_address_activity);
        context = this;
        pref = new APrefs();
        pd = AUtils.getProgressDialog(context, false);
        // Member read from preferences; moveToNextScreen attaches the meter to it and saves it
        // back.
        user = getMe();
        geographySupported = getIntent().getParcelableExtra("GeographySupported");
        // The meter has to be loaded before initUi runs, because initUi draws the address and
        // picks the care row's visibility from it.
        meter = pref.getRegisteringUserFromAppPresAndReturn().getMeter();
        setCustomToolBar();
        initUi();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().trackPageView(getString(R.string.track_are_you_moving), this);
        pd = AUtils.getProgressDialog(context, false);
        // Reloaded on every resume so the screen shows the meter currently saved for the
        // registering user; the guard below skips drawing when the meter, registering user or
        // geography is missing.
        meter = pref.getRegisteringUserFromAppPresAndReturn().getMeter();
        if (meter != null && APrefs.registeringUser != null && geographySupported != null) {
            showMeterAddress();
            // Comparing on the constant means a null premise simply hides the care row instead of
            // throwing.
            llCare.setVisibility("premise_residential".equals(meter.getPremise()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds two lines from the meter's address: for line one "12 main st" and line two "apt 4"
     * the top text is built from "12 main st, apt 4"; a null or empty line two leaves only line
     * one. The second line is "<city>, <state> <postalCode>", and only the city goes through
     * capitalizeFirstWord.
     */
    private void showMeterAddress() {
        StringBuilder address = new StringBuilder();
        address.append(meter.getAddress().getLineOne());
        if (meter.getAddress().getLineTwo() != null && !meter.getAddress().getLineTwo().isEmpty()) {
            address.append(", ");
            address.append(meter.getAddress().getLineTwo());
        }
        addressTextView.setText(AUtils.capitalizeFirstWord(address.toString()));
        addressCityTextView.setText(AUtils.capitalizeFirstWord(meter.getAddress().getCity()) + ", " + meter.getAddress().getState() + " " + meter.getAddress().getPostalCode());
        meterESiTextView.setText("ESI# " + meter.getEsi());
    }

    /**
     * Restores the highlight for a saved answer; when no answer was saved, both rows keep their
     * current look. Because it also assigns the two fields, the next onPause writes the same
     * values back.
     */
    public void preSelectExistingAnswer() {
        enrollModeMoveIn = pref.get("enrollModeMoveIn", false);
        answerSelected = pref.get("answerSelected", false);

        //if a selection was already made, simply select the one the user previously made
        if (answerSelected) {
            if (enrollModeMoveIn) {
                llYesHolder.setBackground(getDrawable(R.drawable.address_list_selector));
                imgYes.setBackground(getDrawable(R.drawable.oval_selected));
                llNoHolder.setBackground(getDrawable(R.drawable.address_list_background));
                imgNo.setBackground(getDrawable(R.drawable.oval));
            } else {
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

        if(pd != null && pd.isShowing()){
            pd.dismiss();
        }

        // Both flags are stored even when false, so a later read sees "no answer" instead of an
        // older choice.
        pref.setBoolean("enrollModeMoveIn", enrollModeMoveIn);
        pref.setBoolean("answerSelected", answerSelected);
    }

    private void setCustomToolBar() {
        View customToolBarView = findViewById(R.id.appBarCustom);
        toolBar = new SignUpCustomToolBar(customToolBarView, context, 14);
    }

    private void initUi() {
        // Any exception in this block is logged and skips the rest of the setup that follows it.
        try {
            addressconfirmedButtonNext = (Button) findViewById(R.id.btnAddressConfirmedNext);
            addressTextView = (TextView) findViewById(R.id.txtTop);
            addressCityTextView = (TextView) findViewById(R.id.txtCenter);
            meterESiTextView = (TextView) findViewById(R.id.txtBottom);
            txtBarHeaderView = (CBTextView) findViewById(R.id.txtBarHeader);
            txtBarHeaderView.setText("Confirm your address");
            txtBarFooterView = (CBTextView) findViewById(R.id.txtBarFooter);
            txtBarFooterView.setText("");
            llYesHolder = (LinearLayout) findViewById(R.id.llYesHolder);
            llNoHolder = (LinearLayout) findViewById(R.id.llNoHolder);
            llCare = (LinearLayout) findViewById(R.id.llcare);
            imgYes = (ImageView) findViewById(R.id.imgOvalYes);
            imgNo = (ImageView) findViewById(R.id.imgOvalNo);
            checkboxCare = (CheckBox) findViewById(R.id.checkBoxCare);
            txtError = (TextView) findViewById(R.id.txtError);
            txtCareError = (TextView) findViewById(R.id.txtCareError);
            llYesHolder.setOnClickListener(this);
            llNoHolder.setOnClickListener(this);

            // Every new creation starts with no answer, so Next shows txtError until a row is
            // tapped.
            answerSelected = false;

            if (APrefs.registeringUser != null && geographySupported != null) {
                Log.i(TAG, "initUi(),  user is not null");

                if (meter != null) {
                    Log.i(TAG, "initUi(),meter: " + meter);

                    showMeterAddress();
                }

            }

            // Same residential rule as onResume, applied once at creation.
            if (meter.getPremise().equals("premise_residential")) {
                llCare.setVisibility(View.VISIBLE);
            } else {
                llCare.setVisibility(View.GONE);
            }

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

    /**
     * Returns true for any non-residential premise. For premise_residential the result follows the
     * care checkbox, and txtCareError is shown or hidden to match each time this runs.
     */
    private boolean checkCriticalCare() {
        boolean result = false;

        if (meter.getPremise().equals("premise_residential")) {
            if (checkboxCare.isChecked()) {
                txtCareError.setVisibility(View.GONE);
                return true;
            } else {
                txtCareError.setVisibility(View.VISIBLE);
                return false;
            }
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.btnAddressConfirmedNext) {
                // checkCriticalCare runs before answerSelected is tested, so the care error
                // updates on every tap. Example: residential, box unticked, no answer gives false
                // && false, which shows both errors. Box ticked but no answer shows only txtError.
                // Answer chosen but box unticked matches neither branch, so only the care error
                // stays visible.
                if(checkCriticalCare() && answerSelected) {
                    txtError.setVisibility(View.GONE);
                    moveToNextScreen();
                } else if (!answerSelected) {
                    txtError.setVisibility(View.VISIBLE);
                }
            } else if(view.getId() == R.id.llYesHolder){
                llYesHolder.setBackground(getDrawable(R.drawable.address_list_selector));
                imgYes.setBackground(getDrawable(R.drawable.oval_selected));
                llNoHolder.setBackground(getDrawable(R.drawable.address_list_background));
                imgNo.setBackground(getDrawable(R.drawable.oval));
                answerSelected = true;
                enrollModeMoveIn = true;
                // Picking either answer clears any saved requested start date, so the next step
                // starts without one.
                pref.setString("requestedStartDate", "");
            } else if(view.getId()==R.id.llNoHolder){
                llNoHolder.setBackground(getDrawable(R.drawable.address_list_selector));
                imgNo.setBackground(getDrawable(R.drawable.oval_selected));
                llYesHolder.setBackground(getDrawable(R.drawable.address_list_background));
                imgYes.setBackground(getDrawable(R.drawable.oval));
                answerSelected = true;
                enrollModeMoveIn = false;
                pref.setString("requestedStartDate", "");
            } else if (view.getId() == R.id.imgBtnBack) {
                onBackPressed();
            }
        } catch (Exception e) {
            Log.e(TAG, "onClick(), exception msg: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public GDUser getMe() {
        return new APrefs().getMember();
    }

    private void moveToNextScreen() {
        // Only a supported meter is copied onto the member and saved; the next screen opens either
        // way.
        if (meter.getSupportedMeter()) {
            user.setMeter(meter);
            pref.putMember(user);
        }

        Intent intent = new Intent(new Intent(this, SignUpFutureActivation.class));
        intent.putExtra("enrollModeMoveIn", enrollModeMoveIn);
        // If SignUpFutureActivation is already in the task, the activities above it are closed and
        // that instance is brought forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The answer goes both into the intent extra and into preferences.
        pref.setBoolean("enrollModeMoveIn", enrollModeMoveIn);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }
}
