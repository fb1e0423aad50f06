/*
 * Shows the signed-in member's account details and sends each tappable field to its own editing
 * screen, then shows the edited value when that screen returns. onCreate binds the views, switches
 * between the guest layout (zip code and home size) and the full layout (name and phone), and
 * fills the fields from the cached user. onResume asks the data manager to reload the user and
 * fills the fields again on success. onClick starts child activities with request codes, and
 * onActivityResult matches those codes to update one text field from the returned extras, or, for
 * an address, to show a success dialog that closes itself.
 */
package com.app.griddy.ui.accounts.settings.accountSettings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.app.ApplicationStates;
import com.app.griddy.data.ConnectivityStatus;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.model.pojos.PlacesModel;
import com.app.griddy.ui.dialog.UpdateSuccessDialog;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.ui.shared.GriddyGuest;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.Validation;

public class AccountSettings extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult in onClick and matched in onActivityResult.
     * Each must differ from the others so that a returning result reaches the right branch.
     */
    public static final int REQUEST_CODE_ADDRESS = 4;
    public static final int REQUEST_CODE_EMAIL = 3;
    public static final int REQUEST_CODE_ZIP = 8;
    public static final int REQUEST_CODE_HOME_SIZE = 9;
    public static final int REQUEST_CODE_PASSWORD = 7;
    public static final int REQUEST_CODE_PHONE = 2;
    /**
     * initUi reads the current member from these preferences. checkForGuest then uses that member,
     * so initUi has to run first.
     */
    APrefs pref = new APrefs();
    private TextView mToolbarTitle;
    private TextView txtPassword;
    private TextView txtPhone;
    private TextView txtEmail;
    private TextView txtName;
    private TextView txtAddressTop;
    private TextView txtAddressBottom;
    private TextView txtAccountNumber;
    private TextView txtZipCode;
    private TextView txtHomeSize;
    private RelativeLayout rlFullName;
    private RelativeLayout rlPhoneNumber;
    private RelativeLayout rlGuestZipCode;
    private RelativeLayout rlGuestHomeSize;
    private RelativeLayout rlAccountNumber;
    Dialog pd;
    /**
     * Read again from GDDataManager.get().getMe() in both getData and setData, so it holds
     * whatever user the manager had cached at the latest refresh.
     */
    GDUser mUser;
    /**
     * Supplies the guest zip code and home type. When it is null, checkForGuest leaves those
     * fields with their layout text.
     */
    Member currentMember;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);
        context = this;
        pd = AUtils.getProgressDialog(context, false);
        setActionBar();
        initUi();
        // The order matters: checkForGuest needs the layouts and currentMember bound by initUi.
        // setData then fills the fields from the cache at once, before onResume's network refresh
        // finishes.
        checkForGuest();
        setData();
    }

    private void initUi() {
        mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        mToolbarTitle.setText(getString(R.string.account_settings_header));
        txtName = (TextView) findViewById(R.id.txtName);
        txtEmail = (TextView) findViewById(R.id.txtEmail);
        txtAddressTop = (TextView) findViewById(R.id.txtAddressTop);
        txtAddressBottom = (TextView) findViewById(R.id.txtAddressBottom);
        txtPassword = (TextView) findViewById(R.id.txtPassword);
        txtPhone = (TextView) findViewById(R.id.txtMobilePhone);
        txtEmail = (TextView) findViewById(R.id.txtEmail);
        txtAccountNumber = (TextView) findViewById(R.id.txtAccount);
        txtZipCode = (TextView) findViewById(R.id.txtZipCode);
        txtHomeSize = (TextView) findViewById(R.id.txtHomeSize);
        rlFullName = (RelativeLayout) findViewById(R.id.rlFullName);
        rlAccountNumber = (RelativeLayout) findViewById(R.id.rlAccountNumber);
        rlPhoneNumber = (RelativeLayout) findViewById(R.id.rlPhoneNumber);
        rlGuestZipCode = (RelativeLayout) findViewById(R.id.rlZipCode);
        rlGuestHomeSize = (RelativeLayout) findViewById(R.id.rlHomeSize);
        txtPassword.setOnClickListener(this);
        txtPhone.setOnClickListener(this);
        txtEmail.setOnClickListener(this);
        txtPhone.setOnClickListener(this);
        rlGuestZipCode.setOnClickListener(this);
        rlGuestHomeSize.setOnClickListener(this);
        // The whole address row is the click target, handled as rtlAddressChange in onClick.
        findViewById(R.id.rtlAddressChange).setOnClickListener(this);
        currentMember = pref.getCurrentMember();
    }

    private void checkForGuest() {
        if (App.isUserAGuest()) {
            rlFullName.setVisibility(View.GONE);
            rlPhoneNumber.setVisibility(View.GONE);
            rlGuestHomeSize.setVisibility(View.VISIBLE);
            rlGuestZipCode.setVisibility(View.VISIBLE);
            // Each guest field is written only when a member exists and its value passes
            // Validation.isValid. Otherwise the text view keeps what the layout gave it.
            if (currentMember != null && Validation.isValid(currentMember.getGuestZipCode())) {
                txtZipCode.setText(currentMember.getGuestZipCode());
            }
            if (currentMember != null && Validation.isValid(currentMember.getGuestHomeType())) {
                // The stored home type goes through GriddyGuest.getFormattedHomeType before
                // display, not shown raw.
                txtHomeSize.setText(GriddyGuest.getFormattedHomeType(currentMember.getGuestHomeType()));
            }
        } else {
            rlFullName.setVisibility(View.VISIBLE);
            rlPhoneNumber.setVisibility(View.VISIBLE);
            rlGuestHomeSize.setVisibility(View.GONE);
            rlGuestZipCode.setVisibility(View.GONE);
        }
    }

    /**
     * Guests, and a missing cached user, skip the request entirely, so the fields stay as
     * onCreate's setData left them. A DataUpdate code of 0 is treated as success. setData then
     * reads getMe() again, so new values appear only if getUser updated what getMe returns.
     */
    private void getData() {
        mUser = GDDataManager.get().getMe();
        if (!App.isUserAGuest() && mUser != null) {
            App.showProgressDialog(context);
            GDDataManager.get().getUser(mUser.userId, new DataCallBack() {
                @Override
                public void update(DataUpdate dataUpdate) {
                    // Dismissed before branching, so the progress dialog closes on both the
                    // success path and the error path.
                    App.dismissProgressDialog();
                    if (dataUpdate.code == 0) {
                        setData();
                    } else {
                        App.toast(getResources().getString(R.string.error_general));
                    }
                }
            });
        }
    }

    /**
     * The fields are filled from the user only when the user, its meter and the meter's address
     * are all non-null. Any missing link writes the fixed sample name and address text instead,
     * and leaves the other fields untouched.
     */
    private void setData() {
        mUser = GDDataManager.get().getMe();
        if (mUser != null && mUser.getMeter() != null && mUser.getMeter().getAddress() != null) {
            txtName.setText(mUser.getFirstName() + " " + mUser.getLastName());
            // Emails longer than 25 characters are cut to their first 15 followed by " . . .". A
            // 30-character email shows 15 characters and the dots, while one of 25 characters or
            // fewer shows in full.
            if (mUser.getEmailAddress().length() > 25)
                txtEmail.setText(mUser.getEmailAddress().substring(0, 15) + " . . .");
            else
                txtEmail.setText(mUser.getEmailAddress());

            txtPassword.setText("00000000");

            txtPhone.setText(AUtils.formatNumber(mUser.getPhoneNumber()));

            txtAddressTop.setText(AUtils.capitalizeFirstWord(mUser.getMeter().getAddress().getLineOne()));
            // The city and state are joined with a comma, and the state is upper-cased, for
            // example "tx" becomes "TX".
            txtAddressBottom.setText((AUtils.capitalizeFirstWord(mUser.getMeter().getAddress().getCity())) + ", " + mUser.getMeter().getAddress().getState().toUpperCase());
            txtAccountNumber.setText(mUser.getUserId());
        } else {
            txtName.setText("Max Power");
            txtAddressTop.setText("123 Electric Avenue");
            txtAddressBottom.setText("Houston, TX");
        }


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a child screen. Android delivers
        // onActivityResult before onResume, so a field set there may be rewritten by setData once
        // this refresh succeeds.
        Analytics.getInstance().trackPageView(getString(R.string.track_profile), this);
        getData();
    }

    @Override
    public Context getChildContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        switch (id) {
            case R.id.rtlAddressChange:
                // Only the address change checks connectivity first. Offline, it posts
                // CONNECTION_ERROR's ordinal as the message code to App.errorMessageHandler, and
                // no screen starts.
                if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {
                    intent = new Intent(this, ChangeAddress.class);
                    startActivityForResult(intent, REQUEST_CODE_ADDRESS);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                } else {
                    App.errorMessageHandler.obtainMessage(ApplicationStates.CONNECTION_ERROR.ordinal()).sendToTarget();
                }
                break;
            case R.id.txtMobilePhone:
                intent = new Intent(this, ChangeNumber.class);
                startActivityForResult(intent, REQUEST_CODE_PHONE);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.txtPassword:
                intent = new Intent(this, ChangePassword.class);
                startActivityForResult(intent, REQUEST_CODE_PASSWORD);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;

            case R.id.txtEmail:
                intent = new Intent(this, ChangeEmail.class);
                startActivityForResult(intent, REQUEST_CODE_EMAIL);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;

            case R.id.imgBtnCross:
                super.onBackPressed();
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                break;
            case R.id.rlZipCode:
                Analytics.getInstance().trackEvent("clickChangeZip", "settings");
                intent = new Intent(this, ChangeZipCodeActivity.class);
                // The zip and home-size screens both log an analytics event and receive
                // COMING_FROM_PAGE set to "settings" before they start.
                intent.putExtra("COMING_FROM_PAGE", "settings");
                startActivityForResult(intent, REQUEST_CODE_ZIP);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.rlHomeSize:
                Analytics.getInstance().trackEvent("clickChangeHomeSize", "settings");
                intent = new Intent(this, ChangeHomeSizeActivity.class);
                intent.putExtra("COMING_FROM_PAGE", "settings");
                startActivityForResult(intent, REQUEST_CODE_HOME_SIZE);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled child screen leaves every field as it was. For
        // OK results, data is used without a null check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADDRESS:
                    // An address update shows the success dialog instead of writing text fields
                    // here.
                    showUpdateSuccessDialog(UpdateSuccessDialog.UPDATE_ADDRESS);
                    if (data.hasExtra("Location_obj") && data.hasExtra("zip_code_obj")) {
                        PlacesModel location = data.getParcelableExtra("Location_obj");
                        String zipCode = data.getStringExtra("zip_code_obj");
                    }
                    break;

                case REQUEST_CODE_EMAIL:
                    // The returned email is written as it comes, without the 25-character
                    // shortening that setData applies.
                    String email = data.getStringExtra("EMAIL_UPDATED");
                    txtEmail.setText(email);
                    break;

                case REQUEST_CODE_PHONE:
                    String number = data.getStringExtra("PHONE_UPDATED");
                    // Formatted with AUtils.formatNumber, the same way setData shows the phone.
                    txtPhone.setText(AUtils.formatNumber(number));
                    break;
                case REQUEST_CODE_ZIP:
                    String zip = data.getStringExtra("ZIP_UPDATED");
                    txtZipCode.setText(zip);
                    break;
                case REQUEST_CODE_HOME_SIZE:
                    String homeSize = data.getStringExtra("HOME_SIZE_UPDATED");
                    txtHomeSize.setText(homeSize);
                    break;
            }
        }
    }

    /**
     * Shows the dialog and closes it automatically after 2000 ms. The dismiss listener removes the
     * pending runnable, so if the user closes the dialog first, no delayed dismiss is left queued
     * on the handler.
     */
    private void showUpdateSuccessDialog(final int tag) {
        final UpdateSuccessDialog dialog = new UpdateSuccessDialog(this, tag);
        dialog.show();
        final Handler handler = new Handler();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The guard skips dismiss when the dialog is already closed by the time the delay
                // ends.
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        };

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(runnable);
            }
        });

        handler.postDelayed(runnable, 2000);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }
}
