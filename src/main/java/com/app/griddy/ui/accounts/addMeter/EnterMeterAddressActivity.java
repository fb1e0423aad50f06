/*
 * Collects a service address for adding a meter (street line one, optional line two and ZIP),
 * prefilled from the add-meter user stored in APrefs. Pressing Next, or the keyboard Done action
 * on the ZIP field, validates both required fields, writes the new address back to the stored
 * add-meter user, shows a blocking progress dialog and calls GDDataManager.meterLookupSearch. A
 * lookup that reports a supported geography with at least one meter sends the GeographySupported
 * result on to ConfirmMeterAddressActivity. Otherwise a non-cancelable dialog lets the user edit
 * the address or leave for LandingActivity.
 */
package com.app.griddy.ui.accounts.addMeter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.data.GDMeterLookup.GeographySupported;
import com.app.griddy.data.GDMeterLookup.Meter;
import com.app.griddy.model.GDAddress;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.pojos.PlacesModel;
import com.app.griddy.ui.accounts.signUp.SignUpCustomToolBar;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.ui.shared.LandingActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;

import java.util.ArrayList;
import java.util.List;

public class EnterMeterAddressActivity extends BaseActivity implements View.OnClickListener{
    private static String TAG = EnterMeterAddressActivity.class.getSimpleName();
    GDUser addMeterUser;
    private Context context;
    private EditText edtBillingAddress1, edtBillingAddress2, edtCity, edtBillingZipcode;
    private TextView errorAddressTextView, errorZipTextView;
    private View txtEmptyScreen, imgEmptyScreen;
    private TextView txtCancel, txtSelectFromList;
    private ProgressBar progressBar;
    private List<Meter> metersReturned = new ArrayList<Meter>();
    private Button btnNext;
    private int oldHintColor;
    /**
     * Set true when the lookup request is sent from Next and back to false as soon as its callback
     * runs, whatever the outcome.
     */
    private boolean isServiceCalling = false;
    private boolean isSearchMode;
    private GDUser gdUser = new GDUser();
    private APrefs prefs = new APrefs();
    private boolean isSelected;
    private Dialog pd;
    /**
     * Holds the most recent lookup result; the callback assigns it before calling
     * moveToNextScreen, which reads it to build the extra.
     */
    private GeographySupported geographySupported;
    SignUpCustomToolBar toolBar;
    private ScrollView UserSignUpFormScrollView;

    private TextView toolbarCancel;
    private TextView toolbarTitle;
    View appBarCustom;

    private static final int GOOGLE_API_CLIENT_ID = 0;
    private ArrayList<PlacesModel> resultList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup is wrapped so a failure is logged rather than thrown. The order matters:
        // pd must exist before any click can call pd.show(), and setData needs the edit texts and
        // addMeterUser that initUi binds and loads.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_sign_up_user_address);

            context = this;
            pd = AUtils.getProgressDialog(context, false);

            setActionBar();
            showCancelToolBarAndHideCustomToolBar();

            initUi();
            setData();
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        // Dismissing here keeps the progress dialog from staying up when the screen leaves the
        // foreground. The lookup callback checks isShowing before its own dismiss, so a response
        // arriving later does not dismiss it a second time.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override protected void onResume() {
        super.onResume();
    }

    private void initUi() {
        txtCancel = findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(this);

        txtSelectFromList = findViewById(R.id.txtSelectFromList);
        progressBar = findViewById(R.id.progressBar);
        txtEmptyScreen = findViewById(R.id.txtEmptyScreen);
        imgEmptyScreen = findViewById(R.id.imgEmptyScreen);

        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        edtBillingAddress1 = findViewById(R.id.edtBillingAddress1);
        edtBillingAddress2 = findViewById(R.id.edtBillingAddress2);

        errorAddressTextView = findViewById(R.id.txtErrorAddress);
        errorZipTextView = findViewById(R.id.txtErrorZipCode);

        edtBillingZipcode = findViewById(R.id.edtBillingZip);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarCancel = findViewById(R.id.actionCancel);
        toolbarCancel.setOnClickListener(this);
        toolbarTitle.setText(R.string.service_address_label);

        // setData and onClick both call getAddress() on this user, so the stored add-meter user
        // must carry a non-null address when this screen opens.
        addMeterUser = prefs.getGDUserForAddingMeter();

        UserSignUpFormScrollView = findViewById(R.id.signUpFormScrollView);
        // Tapping the form background hides the soft keyboard.
        UserSignUpFormScrollView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        edtBillingAddress1.requestFocus();
        // Validation runs when the field loses focus, so the inline error appears as the user
        // moves on; gaining focus does nothing.
        edtBillingAddress1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean b) {
                if (!b) {
                    checkValidAddressInput();
                }
            }
        });

        edtBillingZipcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean b) {
                if (!b) {
                    checkValidZipInput();
                }
            }
        });

        edtBillingZipcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the ZIP keyboard goes through the same path as tapping Next, and
                // returning true consumes the action. Any other action returns false so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(btnNext);
                    return true;
                }
                return false;
            }
        });

        Analytics.getInstance().trackPageView(getString(R.string.track_mm_service_address), this);
    }

    private void setData(){
        // Only the three bound fields are prefilled, from the stored add-meter user's address.
        edtBillingAddress1.setText(addMeterUser.getAddress().lineOne);
        edtBillingAddress2.setText(addMeterUser.getAddress().lineTwo);
        edtBillingZipcode.setText(addMeterUser.getAddress().postalCode);
    }

    public List<Meter> getMetersReturned() {
        return metersReturned;
    }

    public void setMetersReturned(List<Meter> metersReturned) {
        this.metersReturned = metersReturned;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.actionCancel:
                    App.cancelAddMeterFlow(this);
                    break;

                case R.id.imgBtnBack:
                    onBackPressed();
                    break;

                case R.id.btnNext:
                    // The ZIP check is stored in a variable first so that it always runs. Written
                    // inline after the address check, the && would skip it whenever the address
                    // fails, and the ZIP error would not show.
                    boolean isZipNumberValid = checkValidZipInput();
                    if (checkValidAddressInput() && isZipNumberValid) {
                        isServiceCalling = true;
                        pd.show();
                        // The address is rebuilt from the fields and stored before the lookup, so
                        // the stored user already holds the new address whether or not the lookup
                        // succeeds.
                        addMeterUser = populateUserWithAddressData(addMeterUser, edtBillingAddress1,
                                edtBillingAddress2, edtBillingZipcode);
                        prefs.putGDUserForAddingMeter(addMeterUser);
                        helperCallMeterLookupSearch(addMeterUser);
                    }
                    break;

                default:
                    break;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void helperCallMeterLookupSearch(GDUser user) {
        // City, state and country come from the GDAddress that populateUserWithAddressData builds,
        // which sets only line one, line two and postal code. Those three therefore carry whatever
        // a new GDAddress holds.
        GDDataManager.get().meterLookupSearch(user.getAddress().getLineOne(), user.getAddress().getLineTwo(),
                user.getAddress().getCity(), user.getAddress().getState(),
                user.getAddress().getPostalCode(), user.getAddress().getCountry(), new DataCallBack() {
                    List< Meter > meters = null;

                    @Override public void update(DataUpdate data) {
                        // The busy flag and progress dialog are cleared first, before any branch,
                        // so every outcome returns the form to an idle state.
                        isServiceCalling = false;
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        // Code 0 means success, and the payload is then cast to
                        // GeographySupported. Moving on requires a non-null result that is
                        // supported and has a non-null, non-empty meter list. For example, a
                        // supported area with zero meters still shows the not-in-area dialog. Any
                        // other code shows a generic server error toast and leaves the user on the
                        // form.
                        if (data.code == 0) {
                            geographySupported = (GeographySupported) data.data;
                            if (geographySupported != null && geographySupported.isGeographySupported() && geographySupported.getMeters() != null && geographySupported.getMeters().size() != 0){
                                moveToNextScreen();
                            } else {
                                showNotInAreaDialog();
                            }
                        } else {
                            App.toast(getString(R.string.general_server_error_message));
                        }
                    }
                });
    }

    private boolean checkValidAddressInput() {
        String streetAddress = edtBillingAddress1.getText().toString().trim();
        // The street line must be at least 3 characters after trimming. "  12 " trims to "12"
        // (length 2), so it shows the error and the cherry tint; "123" passes and restores the
        // default tint.
        if (streetAddress.length() < 3) {
            errorAddressTextView.setText(getString(R.string.error_signup_street_address));
            errorAddressTextView.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(edtBillingAddress1, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
            return false;
        } else {
            errorAddressTextView.setVisibility(View.GONE);
            ViewCompat.setBackgroundTintList(edtBillingAddress1, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
            return true;
        }
    }

    private boolean checkValidZipInput() {
        String zipcode = edtBillingZipcode.getText().toString().trim();
        // Only length is checked: at least 5 characters after trimming, with no digit check. An
        // empty field gets its own message and "7870" gets the general ZIP message, while
        // "78701-1234" passes.
        if (zipcode.length() < 5) {
            errorZipTextView.setText(zipcode.length() == 0 ? getString(R.string.error_signup_zipcode_empty)
                    : getString(R.string.error_signup_zipcode));
            errorZipTextView.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(edtBillingZipcode, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
            return false;
        } else {
            errorZipTextView.setVisibility(View.GONE);
            ViewCompat.setBackgroundTintList(edtBillingZipcode, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
            return true;
        }
    }

    /**
     * A new GDAddress replaces the user's address, so any city, state or country already on it are
     * dropped. An empty field leaves its setter uncalled. Emptiness is tested before trimming, so
     * a whitespace-only line two is still set, as an empty string.
     */
    private GDUser populateUserWithAddressData(GDUser gdUser, EditText txtAddressLine1, EditText txtAddressLine2, EditText txtZip){
        GDAddress addressObj = new GDAddress();
        if (txtAddressLine1 != null && !txtAddressLine1.getText().toString().isEmpty()) {
            addressObj.setLineOne(txtAddressLine1.getText().toString().trim());
        }
        if (txtAddressLine2 != null && !txtAddressLine2.getText().toString().isEmpty()) {
            addressObj.setLineTwo(txtAddressLine2.getText().toString().trim());
        }
        if (txtZip != null && !txtZip.getText().toString().isEmpty()) {
            addressObj.setPostalCode(txtZip.getText().toString().trim());
        }
        gdUser.setAddress(addressObj);
        return gdUser;
    }

    private void moveToNextScreen() {
        try {
            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
            // ConfirmMeterAddressActivity in the task. This activity is not finished, so going
            // back from the next screen returns here.
            Intent myIntent = new Intent(EnterMeterAddressActivity.this, ConfirmMeterAddressActivity.class);
            Intent nextIntent = new Intent(myIntent);
            nextIntent.putExtra("GeographySupported", geographySupported);
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nextIntent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotInAreaDialog() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // The Material light dialog theme is used on Lollipop and later, and the default builder
        // theme before that. The message repeats the street line and ZIP exactly as typed, without
        // trimming.
        final AlertDialog dialog = (sdkVersion >= Build.VERSION_CODES.LOLLIPOP ?
                new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog) :
                new AlertDialog.Builder(context))
                .setTitle(getString(R.string.address_not_in_area_head))
                .setMessage(getString(R.string.address_not_in_area_des) + "\n\n"
                        + edtBillingAddress1.getText().toString() + ", " + edtBillingZipcode.getText().toString() + "\n\n"
                        + getString(R.string.address_not_in_area_des2))
                .setPositiveButton(getString(R.string.edit_address), new DialogInterface.OnClickListener() {
                    // The handler is empty, so the button only closes the dialog and leaves the
                    // user on the form to edit the address.
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                })
                .setNegativeButton(getString(R.string.exit_sign_up), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        exitSignUp();
                    }
                }).create();
        // Being non-cancelable, the dialog ignores back and outside taps, so the user must pick
        // one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
        App.setDefaulDialogStyle(dialog, EnterMeterAddressActivity.this);
        Analytics.getInstance().trackEvent("unsupportedMeter", "outOfArea");
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // The back transition is applied after the default back handling, and finish is called
        // explicitly as well.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    public void exitSignUp() {
        // Only this activity is finished and no clear flags are set on the intent for
        // LandingActivity.
        Intent myIntent = new Intent(EnterMeterAddressActivity.this, LandingActivity.class);
        Intent nextIntent = new Intent(myIntent);
        startActivity(nextIntent);
        finish();
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
