/*
 * Collects street line one, an optional line two and a zip, then validates them. A required field
 * is checked when it loses focus, and both are checked again on Next or on the keyboard's Done
 * key. A valid form is saved into the sign-up draft before the meter lookup runs behind a progress
 * dialog. Only a supported result with at least one meter moves on. Otherwise an out-of-area
 * dialog lets the user edit the address or leave sign-up.
 */
package com.app.griddy.ui.accounts.signUp;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.data.GDMeterLookup.GeographySupported;
import com.app.griddy.model.GDAddress;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.ui.shared.LandingActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;

/**
 * Sign-up step for the service address. The address is kept in the registering user, looked up,
 * and the meters found are offered by ConfirmAddressListActivity. EnterMeterAddressActivity is
 * the add-meter twin of this screen and shares its layout.
 */
public class SignUpUserAddress extends BaseActivity implements View.OnClickListener {
    private static String TAG = SignUpUserAddress.class.getSimpleName();
    private Context context;
    private EditText edtBillingAddress1, edtBillingAddress2, edtBillingZipcode;
    private TextView errorAddressTextView, errorZipTextView;
    private Button btnNext;
    private APrefs prefs = new APrefs();
    private Dialog pd;
    private GeographySupported geographySupported;
    SignUpCustomToolBar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup sits in one try block, so a failure in the layout, toolbar or prefill is
        // logged and the activity stays open with whatever was built so far.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_sign_up_user_address);

            context = this;
            // Created once and reused for every lookup, so onPause and the lookup callback both
            // dismiss the same dialog.
            pd = AUtils.getProgressDialog(context, false);
            toolBar = new SignUpCustomToolBar(findViewById(R.id.appBarCustom), context, 5);

            initUi();
            setData();
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        // Dismissing on pause stops the dialog from outliving the visible screen when the user
        // leaves mid-request. The callback checks isShowing before it dismisses again.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    private void initUi() {
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        edtBillingAddress1 = findViewById(R.id.edtBillingAddress1);
        edtBillingAddress2 = findViewById(R.id.edtBillingAddress2);
        edtBillingZipcode = findViewById(R.id.edtBillingZip);
        errorAddressTextView = findViewById(R.id.txtErrorAddress);
        errorZipTextView = findViewById(R.id.txtErrorZipCode);

        // Focus starts on line one, so moving to another field runs the address check at once.
        edtBillingAddress1.requestFocus();
        edtBillingAddress1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean b) {
                // b is the new focus state; the check runs only when focus leaves the field, so no
                // error appears while the user is typing.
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
                // Done on the zip field behaves like tapping Next, running both checks and the
                // lookup. Any other action returns false so the keyboard handles it.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(btnNext);
                    return true;
                }
                return false;
            }
        });

        Analytics.getInstance().trackPageView("Service Address", this);
    }

    /**
     * Prefills the form from the stored sign-up draft.
     */
    private void setData() {
        // Reads the draft back from prefs, so returning to this screen restores what an earlier
        // Next saved.
        GDAddress address = prefs.getRegisteringUserFromAppPresAndReturn().getGdAddress();
        edtBillingAddress1.setText(address.getLineOne());
        edtBillingAddress2.setText(address.getLineTwo());
        edtBillingZipcode.setText(address.getPostalCode());
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.imgBtnBack:
                    onBackPressed();
                    break;

                case R.id.btnNext:
                    // Both checks run so that both error labels update on one tap.
                    boolean isZipNumberValid = checkValidZipInput();
                    if (checkValidAddressInput() && isZipNumberValid) {
                        pd.show();
                        // A fresh GDAddress is built, so city, state and country stay null and the
                        // lookup receives only the two lines and the zip.
                        GDAddress address = new GDAddress();
                        address.setLineOne(edtBillingAddress1.getText().toString().trim());
                        // An empty line two is not stored, so it stays null rather than "" in both
                        // the draft and the lookup.
                        if (!edtBillingAddress2.getText().toString().trim().isEmpty()) {
                            address.setLineTwo(edtBillingAddress2.getText().toString().trim());
                        }
                        address.setPostalCode(edtBillingZipcode.getText().toString().trim());
                        // The address goes into the static registering user, and that object is
                        // then saved to prefs. The draft is therefore kept even if the lookup
                        // fails.
                        APrefs.registeringUser.setGdAddress(address);
                        prefs.putRegisteringUser(APrefs.registeringUser);
                        callMeterLookupSearch(address);
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callMeterLookupSearch(GDAddress address) {
        GDDataManager.get().meterLookupSearch(address.getLineOne(), address.getLineTwo(),
                address.getCity(), address.getState(),
                address.getPostalCode(), address.getCountry(), new DataCallBack() {
                    @Override public void update(DataUpdate data) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        if (data.code == 0) {
                            geographySupported = (GeographySupported) data.data;
                            // The screen moves on only when all four hold: a result exists, it is
                            // supported, and its meter list is non-null and non-empty. For
                            // example, a supported area with zero meters still shows the
                            // out-of-area dialog.
                            if (geographySupported != null && geographySupported.isGeographySupported() && geographySupported.getMeters() != null && geographySupported.getMeters().size() != 0) {
                                moveToNextScreen();
                            } else {
                                showNotInAreaDialog();
                            }
                        } else {
                            // A non-zero code shows only a toast; the form stays filled and Next
                            // can be tapped again.
                            App.toast(getString(R.string.general_server_error_message));
                        }
                    }
                });
    }

    private boolean checkValidAddressInput() {
        // Line one needs at least 3 characters after trimming. For example, " 12 " trims to "12"
        // and fails.
        if (edtBillingAddress1.getText().toString().trim().length() < 3) {
            errorAddressTextView.setText(getString(R.string.error_signup_street_address));
            errorAddressTextView.setVisibility(View.VISIBLE);
            // The cherry tint marks the field in error, and the valid branch restores the normal
            // tint. Each call leaves the label and tint matching its result.
            ViewCompat.setBackgroundTintList(edtBillingAddress1, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
            return false;
        }
        errorAddressTextView.setVisibility(View.GONE);
        ViewCompat.setBackgroundTintList(edtBillingAddress1, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
        return true;
    }

    private boolean checkValidZipInput() {
        String zipcode = edtBillingZipcode.getText().toString().trim();
        // Only length is checked, and fewer than 5 characters fails. The empty case gets its own
        // message: "7570" shows the short-zip text and "" shows the empty one.
        if (zipcode.length() < 5) {
            errorZipTextView.setText(zipcode.length() == 0 ? getString(R.string.error_signup_zipcode_empty)
                    : getString(R.string.error_signup_zipcode));
            errorZipTextView.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(edtBillingZipcode, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
            return false;
        }
        errorZipTextView.setVisibility(View.GONE);
        ViewCompat.setBackgroundTintList(edtBillingZipcode, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
        return true;
    }

    private void moveToNextScreen() {
        Intent intent = new Intent(this, ConfirmAddressListActivity.class);
        // putExtra accepts the lookup result only because GeographySupported is Parcelable or
        // Serializable; the next screen reads it back under the same key.
        intent.putExtra("GeographySupported", geographySupported);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    private void showNotInAreaDialog() {
        // From Lollipop the Material light dialog theme is used, while older versions get the
        // builder's default theme.
        final AlertDialog dialog = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog) :
                new AlertDialog.Builder(context))
                .setTitle(getString(R.string.address_not_in_area_head))
                .setMessage(getString(R.string.address_not_in_area_des) + "\n\n"
                        + edtBillingAddress1.getText().toString() + ", " + edtBillingZipcode.getText().toString() + "\n\n"
                        + getString(R.string.address_not_in_area_des2))
                .setPositiveButton(getString(R.string.edit_address), null)
                .setNegativeButton(getString(R.string.exit_sign_up), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // No intent flags are set, so only this activity is finished when the
                        // landing screen opens.
                        startActivity(new Intent(SignUpUserAddress.this, LandingActivity.class));
                        finish();
                    }
                }).create();
        // The dialog is not cancelable, so back and outside taps do nothing. The user must pick
        // Edit address, whose null listener just closes the dialog and leaves the form as typed,
        // or Exit sign-up.
        dialog.setCancelable(false);
        dialog.show();
        // AlertDialog.getButton returns null until the dialog is shown, so any styling that
        // touches the buttons has to come after show().
        App.setDefaulDialogStyle(dialog, SignUpUserAddress.this);
        Analytics.getInstance().trackEvent("unsupportedMeter", "outOfArea");
    }

    @Override public void onBackPressed() {
        // Called after super.onBackPressed so the back-slide pair replaces the default exit
        // animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
