/*
 * Lets the user pick their service address from the meters in a lookup result passed in through
 * the launching intent, then registers that choice on the server before moving on. The user being
 * enrolled (addMeterUser) is reloaded from preferences on each resume; a list tap writes the
 * chosen meter and its address into it and sets selectedAddressMeter and addressSelected. Tapping
 * Next saves the user to preferences, then createOrUpdateMember picks createMember or
 * updateMember. Only their success callbacks call moveToNextScreen, which uses the selected
 * meter's flags either to open AreYouMovingActivity or to show a blocking not-supported dialog.
 */
package com.app.griddy.ui.accounts.addMeter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.components.CBTextView;
import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.data.GDMeterLookup.GeographySupported;
import com.app.griddy.data.GDMeterLookup.Meter;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.accounts.adapter.MeterFromMeterLookupAdapter;
import com.app.griddy.ui.accounts.signUp.SignUpCustomToolBar;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.ui.shared.LandingActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.Validation;

import java.util.HashMap;

public class ConfirmMeterAddressActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "ConfirmMeterAddressActivity";

    private TextView txtError;
    private Button btnNext;
    private TextView meterESiTextView;
    private TextView addressTextView;
    /**
     * Meter from the row last tapped; moveToNextScreen reads it to choose the next step, and
     * onResume copies it onto a freshly loaded user.
     */
    private Meter selectedAddressMeter;
    TextView txtDontSeeAddress;
    /**
     * Replaced from preferences on every onResume, so list taps edit the current copy; it is
     * written back to preferences on Next and again after a successful server call.
     */
    GDUser addMeterUser;
    private GeographySupported geographySupported;

    private TextView toolbarCancel;
    private TextView toolbarTitle;

    private SignUpCustomToolBar toolBar;
    /**
     * Progress dialog shown while a member call is in flight; it is dismissed in the callback, or
     * in the catch block when the call could not be started.
     */
    private Dialog pd;
    private Context context;

    /**
     * Views of the currently highlighted row, kept so the next tap can restore their normal
     * backgrounds and only one row looks selected.
     */
    private View imageSelection;
    private View listItem;

    private APrefs prefs = new APrefs();
    private Button addressconfirmedButtonNext;
    private CBTextView txtBarHeaderView;
    private CBTextView txtBarFooterView;

    /**
     * Set only by a list tap and never cleared here; moveToNextScreen shows the error text instead
     * of navigating while it is false.
     */
    private boolean addressSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_address_list_activity);
        context = this;
        pd = AUtils.getProgressDialog(context, false);
        // When this extra is absent, initUi builds no list, so no row can be chosen and a
        // successful Next only reveals the error text.
        geographySupported = getIntent().getParcelableExtra("GeographySupported");
        setActionBar();
        showCancelToolBarAndHideCustomToolBar();
        initUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: after coming back from AreYouMovingActivity, the stored user replaces the
        // in-memory one and the earlier selection is put back on it, so a later Next still sends
        // the chosen meter.
        addMeterUser = prefs.getGDUserForAddingMeter();
        if (addressSelected && selectedAddressMeter != null && addMeterUser != null) {
            addMeterUser.setMeter(selectedAddressMeter);
            addMeterUser.setAddress(selectedAddressMeter.getAddress());
        }
    }

    private void initUi() {
        try {
            addressconfirmedButtonNext = (Button) findViewById(R.id.btnAddressConfirmedNext);
            txtBarHeaderView = (CBTextView) findViewById(R.id.txtBarHeader);
            txtBarHeaderView.setText("Select your address from below to continue");
            txtBarFooterView = (CBTextView) findViewById(R.id.txtBarFooter);
            txtBarFooterView.setText("");

            btnNext = (Button) findViewById(R.id.btnNext);
            txtDontSeeAddress = (TextView) findViewById(R.id.txtDontSeeAddress);
            txtError = (TextView) findViewById(R.id.txtError);

            btnNext.setOnClickListener(this);
            txtDontSeeAddress.setOnClickListener(this);

            toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
            toolbarCancel = (TextView) findViewById(R.id.actionCancel);
            toolbarCancel.setOnClickListener(this);
            toolbarTitle.setText(R.string.select_address_label);

            if (geographySupported != null) {
                final ListView listView1 = (ListView) findViewById(R.id.metersFromMeterLookup);
                final MeterFromMeterLookupAdapter meterAdapter = new MeterFromMeterLookupAdapter(this
                        , R.layout.list_item
                        , geographySupported.getMeters());
                listView1.setAdapter(meterAdapter);
                listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long rowId) {
                        // Restore the previously highlighted row before marking the tapped one.
                        if(imageSelection!=null){
                            imageSelection.setBackground(getDrawable(R.drawable.oval));
                        }

                        if(listItem!=null){
                            listItem.setBackground(getDrawable(R.drawable.address_list_background));
                        }

                        imageSelection = v.findViewById(R.id.imgCardNumberCheck);
                        listItem = v.findViewById(R.id.llHolder);

                        imageSelection.setBackground(getDrawable(R.drawable.oval_selected));
                        listItem.setBackground(getDrawable(R.drawable.address_list_selector));


                        // The adapter item at the tapped position supplies both the meter and the
                        // address stored on the user.
                        Meter address = meterAdapter.getItem(position);
                        addMeterUser.setMeter(address);
                        addMeterUser.setAddress(address.getAddress());
                        selectedAddressMeter = address;
                        addressSelected = true;
                    }
                });
            }

            // The page view is tracked even when no geography was passed in.
            Analytics.getInstance().trackPageView(this.getString(R.string.track_mm_select_address), this);
        } catch (Exception ex) {
            Log.e(TAG, "initUi(), exception msg: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNext) {
            // The user is saved before the server call, so the selection persists in preferences
            // even if the call fails.
            prefs.putGDUserForAddingMeter(addMeterUser);
            createOrUpdateMember(addMeterUser);
        } else if (v.getId() == R.id.txtDontSeeAddress || v.getId() == R.id.imgBtnBack) {
            Analytics.getInstance().trackEvent("dontSeeMyAddress");
            onBackPressed();
        } else if (v.getId() == R.id.actionCancel) {
            App.cancelAddMeterFlow(this);
        }
    }

    /**
     * Runs only from the success callbacks of createMember and updateMember. Branch order matters:
     * a supported meter proceeds even if its premise is large non-residential, and only
     * unsupported meters reach the two dialogs.
     */
    private void moveToNextScreen() {

        try {
            // Any meter that is not supported and not large non-residential gets the generic
            // dialog, with or without an ESI.
            if (addressSelected) {
                if (selectedAddressMeter != null && selectedAddressMeter.getSupportedMeter()) {
                    // The lookup result is forwarded so the next screen receives the same
                    // geography.
                    Intent intent = new Intent(new Intent(ConfirmMeterAddressActivity.this, AreYouMovingActivity.class));
                    intent.putExtra("GeographySupported", geographySupported);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    txtError.setVisibility(View.INVISIBLE);
                } else if (selectedAddressMeter != null && selectedAddressMeter.getPremise().equals("premise_large_non_residential")) {
                    // Message layout: first text, blank line, street line one, newline, "City, ST
                    // 12345" form, blank line, second text; street and city pass through
                    // AUtils.capitalizeFirstWord.
                    showNotSupportedMeterDialog(getString(R.string.address_meter_large_commercial_titile), getString(R.string.address_meter_large_commercial_msg_1) + "\n\n" + AUtils.capitalizeFirstWord(selectedAddressMeter.getAddress().getLineOne()) + "\n" + AUtils.capitalizeFirstWord(selectedAddressMeter.getAddress().getCity()) + ", " + selectedAddressMeter.getAddress().getState() + " " + selectedAddressMeter.getAddress().getPostalCode() + "\n\n" + getString(R.string.address_meter_large_commercial_msg_2));
                } else if (selectedAddressMeter != null && !selectedAddressMeter.getSupportedMeter()) {
                    showNotSupportedMeterDialog(getString(R.string.address_meter_not_supp_head), getString(R.string.address_meter_not_des) + "\n\n" + AUtils.capitalizeFirstWord(selectedAddressMeter.getAddress().getLineOne()) + "\n" + AUtils.capitalizeFirstWord(selectedAddressMeter.getAddress().getCity()) + ", " + selectedAddressMeter.getAddress().getState() + " " + selectedAddressMeter.getAddress().getPostalCode() + "\n\n" + getString(R.string.address_meter_not_des2));
                }
            } else {
                // Reached when the server call succeeded but no row was ever tapped.
                txtError.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so the user must choose editing the
     * address (goes back) or exiting sign-up (opens the landing screen). API 21 and above use the
     * Material light dialog theme.
     */
    private void showNotSupportedMeterDialog(String title, String msg) {
        AlertDialog alertDlg;
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        builder.setTitle(title).setMessage(msg).setPositiveButton(getString(R.string.edit_address), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onBackPressed();
            }
        }).setNegativeButton(getString(R.string.exit_sign_up), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                exitSignUp();
            }
        });

        alertDlg = builder.create();
        alertDlg.setCancelable(false);
        alertDlg.show();
        App.setDefaulDialogStyle(alertDlg, this);

        Analytics.getInstance().trackEvent("unsupportedMeter", "unsupportedMeter");
    }

    /**
     * Starts LandingActivity without finishing this activity.
     */
    public void exitSignUp() {
        startActivity(new Intent(new Intent(ConfirmMeterAddressActivity.this, LandingActivity.class)));
    }

    /**
     * Creates the member when no valid member id exists yet; otherwise looks up the meter
     * for the member id and creates or updates the member depending on the result.
     *
     * @param addMeterUser user being registered for the new meter
     */
    public void createOrUpdateMember(final GDUser addMeterUser) {
        // A member id that fails Validation.isValid means no member exists yet, so one is created
        // without a lookup.
        if (!Validation.isValid(addMeterUser.getMemberId())) {
            createMember(addMeterUser);
        } else {
            GDDataManager.get().getMeter(addMeterUser.getMemberId(), new DataCallBack() {
                @Override
                public void update(DataUpdate dataUpdate) {
                    // A null update or a nonzero code from the meter lookup leads to an update of
                    // the existing member; code 0 leads to creating a member. Example: code 1
                    // calls updateMember, code 0 calls createMember.
                    if ((dataUpdate == null || dataUpdate.code != 0)) {
                        updateMember(addMeterUser);
                    } else {
                        createMember(addMeterUser);
                    }
                }
            });
        }
    }

    /**
     * Sends a nested map: an address map (city, state, country fixed to "usa", postal_code and
     * street_address), plus userID and memberID.
     */
    private void updateMember(final GDUser addMeterUser) {
        try {
            if (pd != null) {
                pd.show();
            }
            final HashMap<String, Object> life = new HashMap<String, Object>();
            final HashMap<String, Object> address = new HashMap<String, Object>();
            address.put("city", addMeterUser.getAddress().getCity());
            address.put("state", addMeterUser.getAddress().getState());
            address.put("country", "usa");
            address.put("postal_code", addMeterUser.getAddress().getPostalCode());

            // Line one and line two are joined with one space when both exist; line one alone is
            // sent when line two is null; street_address is left out when line one is null.
            if (addMeterUser.getAddress().getLineOne() != null) {
                if (addMeterUser.getAddress().getLineTwo() != null) {
                    address.put("street_address", addMeterUser.getAddress().getLineOne() + " " + addMeterUser.getAddress().getLineTwo());
                } else {
                    address.put("street_address", addMeterUser.getAddress().getLineOne());
                }
            }

            life.put("address", address);
            life.put("userID", addMeterUser.getUserId());
            life.put("memberID", addMeterUser.getMemberId());

            GDDataManager.get().getApiClient().updateMember(life, new DataCallBack() {
                @Override
                public void update(DataUpdate dataUpdate) {
                    // The progress dialog is closed before the result is handled, whichever way it
                    // went.
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    // A nonzero code counts as failure: a generic network toast, analytics with
                    // the server message, and the user stays on this screen.
                    if (dataUpdate.code != 0) {
                        App.toast(getResources().getString(R.string.general_network_error));
                        Analytics.getInstance().trackEventUpdateMember(APrefs.registeringUser, false, dataUpdate.message, addMeterUser.getMemberId(), true);
                    } else {
                        // On success the user is stored again before navigation, so the next
                        // screen reads the same data.
                        prefs.putGDUserForAddingMeter(addMeterUser);
                        moveToNextScreen();
                        Analytics.getInstance().trackEventUpdateMember(APrefs.registeringUser, true, null, addMeterUser.getMemberId(), true);
                    }
                }
            });

        } catch (Exception ex) {
            // The callback will not run after a failure here, so the dialog is dismissed in this
            // block.
            ex.printStackTrace();
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    /**
     * Sends the whole user object, unlike updateMember, which sends a hand-built map.
     */
    private void createMember(final GDUser addMeterUser) {
        try {
            if (pd != null) {
                pd.show();
            }

            GDDataManager.get().getApiClient().createMember(addMeterUser, new DataCallBack() {
                @Override
                public void update(DataUpdate dataUpdate) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }

                    if (dataUpdate.code != 0) {
                        // The move-in flag is read from preferences with false as the default.
                        Analytics.getInstance().trackEventCreateMember(APrefs.registeringUser, false, dataUpdate.message, null, prefs.get("enrollModeMoveIn", false), true);
                        App.toast(getResources().getString(R.string.general_network_error));
                    } else {
                        // The returned user only supplies the member id; it is copied onto the
                        // local user before saving, so a later Next takes the lookup path in
                        // createOrUpdateMember. A null user leaves the screen where it is.
                        GDUser user = (GDUser) dataUpdate.data;
                        if (user != null) {

                            addMeterUser.setMemberId(user.getMemberId());
                            prefs.putGDUserForAddingMeter(addMeterUser);
                            moveToNextScreen();
                            Analytics.getInstance().trackEventCreateMember(APrefs.registeringUser, true, null, addMeterUser.getMemberId(), prefs.get("enrollModeMoveIn", false), true);
                        }
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    @Override
    public Context getChildContext() {

        return this;
    }

}
