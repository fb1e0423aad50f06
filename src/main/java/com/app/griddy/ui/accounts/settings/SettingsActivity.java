/*
 * Shows a settings menu of tappable labels and routes every tap through one onClick switch, which
 * opens a sub-screen, an email chooser or a logout confirmation. onCreate runs its steps in a
 * fixed order: it builds the progress dialog and action bar, has initUi find the views and
 * register the listener, has checkForGuest hide member-only rows, then reads the meter and calls
 * setData. Guest status from App.isUserAGuest is checked in both checkForGuest and setData. Logout
 * runs from the dialog to logoutUser, then through the data manager callback to moveToLanding.
 * Forward screens open with the activity_in/out animations, and going back or finishing uses the
 * back animations.
 */
package com.app.griddy.ui.accounts.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.data.GDInsightItem.Meter;
import com.app.griddy.ui.accounts.addMeter.AddAdditionalMeterActivity;
import com.app.griddy.ui.accounts.settings.accountSettings.AccountSettings;
import com.app.griddy.ui.accounts.settings.addFundsSettings.AddFundsActivity;
import com.app.griddy.ui.accounts.settings.paymentSettings.PaymentSettings;
import com.app.griddy.ui.accounts.signUp.ContinueGuestEnrollment;
import com.app.griddy.ui.dialog.GeneralTwoButtonDialog;
import com.app.griddy.ui.home.AccountFragment;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.ui.shared.LandingActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;

/**
 * A single listener instance serves every label, and onClick tells them apart by view id.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private TextView mToolbarTitle, lblGeneral, lblMyAccount,lblMeterSummary,lblVersion,lblMeter;
    private TextView lblPayment, lblNotification, lblContactUs, lblTermsCOnditions, lblMemberAgreement,lblBusiness,lblAddMeter;
    private TextView lblLogout, lblAddFunds,lblGoGriddy,lblReferral;
    private View dividerMeter;
    Dialog pd;

    private Meter meter;
    private APrefs prefs = new APrefs();
    private static String TAG = SettingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // This must be assigned before the progress dialog and the click handlers use it.
        this.context = this;
        pd = AUtils.getProgressDialog(context, false);
        setActionBar();
        initUi();
        // Runs before setData. For a guest, both methods hide the meter summary, so either order
        // gives the same result for that row.
        checkForGuest();
        meter = prefs.getMeter();
        setData();
        // Set last because mToolbarTitle is only non-null after initUi has run.
        mToolbarTitle.setText("Settings");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, so coming back from a child screen records the page view again.
        Analytics.getInstance().trackPageView(getString(R.string.track_settings), this);
    }

    /**
     * Must run before checkForGuest and setData, which use these fields. If an id is missing from
     * activity_settings, findViewById returns null and the setOnClickListener calls below throw.
     */
    private void initUi() {
        mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);

        lblGeneral = (TextView) findViewById(R.id.lblGeneral);
        lblMyAccount = (TextView) findViewById(R.id.lblMyAccount);
        lblPayment = (TextView) findViewById(R.id.lblPayment);
        lblNotification = (TextView) findViewById(R.id.lblNotifications);
        lblContactUs = (TextView) findViewById(R.id.lblContactUs);
        lblTermsCOnditions = (TextView) findViewById(R.id.lblTermsNConditions);
        lblMemberAgreement = (TextView) findViewById(R.id.lblMemberAgreement);
        lblLogout = (TextView) findViewById(R.id.lblLogout);
        lblVersion = (TextView) findViewById(R.id.lblVersion);
        lblBusiness = (TextView) findViewById(R.id.lblBusiness);
        lblAddMeter = (TextView) findViewById(R.id.lblAddMeter);
        lblMeter = (TextView) findViewById(R.id.lblmeter);
        lblMeterSummary = (TextView) findViewById(R.id.lblMeterSummary);
        lblAddFunds = (TextView) findViewById(R.id.lblAddFunds);
        lblGoGriddy = (TextView) findViewById(R.id.lblGoGriddy);
        dividerMeter = findViewById(R.id.dividerMeter);
        lblReferral = (TextView) findViewById(R.id.lblReferral);

        // lblVersion, lblMeter and dividerMeter get no listener, so tapping them does nothing.
        lblGeneral.setOnClickListener(this);
        lblMyAccount.setOnClickListener(this);
        lblPayment.setOnClickListener(this);
        lblNotification.setOnClickListener(this);
        lblContactUs.setOnClickListener(this);
        lblTermsCOnditions.setOnClickListener(this);
        lblMemberAgreement.setOnClickListener(this);
        lblLogout.setOnClickListener(this);
        lblBusiness.setOnClickListener(this);
        lblAddMeter.setOnClickListener(this);
        lblMeterSummary.setOnClickListener(this);
        lblAddFunds.setOnClickListener(this);
        lblGoGriddy.setOnClickListener(this);
        lblReferral.setOnClickListener(this);

    }

    /**
     * Only the rows named here change. For members, only the guest-enrollment row is hidden and
     * referral is shown. Every other row keeps the visibility set in the layout.
     */
    private void checkForGuest() {

        if (App.isUserAGuest()) {
            lblMeter.setVisibility(View.GONE);
            lblAddFunds.setVisibility(View.GONE);
            lblGeneral.setVisibility(View.GONE);
            lblPayment.setVisibility(View.GONE);
            lblBusiness.setVisibility(View.GONE);
            dividerMeter.setVisibility(View.GONE);
            lblMeterSummary.setVisibility(View.GONE);
            lblAddMeter.setVisibility(View.GONE);
            lblGoGriddy.setVisibility(View.VISIBLE);
            lblReferral.setVisibility(View.GONE);
        } else {
            lblGoGriddy.setVisibility(View.GONE);
            lblReferral.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public, but it only reads the views found by initUi, so it needs onCreate to have run first.
     */
    public void setData(){
        String version = "";
        try {
            // If the package lookup throws NameNotFoundException, version stays "" and the label
            // reads just "Version ".
            version = getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            int versionNumber = getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, ex.getMessage());
        }

        lblVersion .setText("Version " + version);

        // Example: oneMeterOnly is false, the user is not a guest, and the current member's meter
        // name is "Home". The summary row becomes visible and lblMeter shows "Home". If the member
        // is null, neither branch runs and the row keeps its layout visibility.
        if (AccountFragment.oneMeterOnly || App.isUserAGuest()){
            lblMeterSummary.setVisibility(View.GONE);

        }else if (prefs.getCurrentMember() != null) {
            lblMeterSummary.setVisibility(View.VISIBLE);
            lblMeter.setText(prefs.getCurrentMember().getMeterName());

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the back animation replaces the default transition.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void onClick(View view) {
        // Ids not matched by any case fall through without doing anything.
        switch (view.getId()) {
            case R.id.lblGeneral:
                startActivity(new Intent(context, GeneralSettings.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.lblMyAccount: {
                startActivity(new Intent(context, AccountSettings.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
            break;
            case R.id.lblPayment: {
                startActivity(new Intent(context, PaymentSettings.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
            break;

            case R.id.lblNotifications: {
                startActivity(new Intent(context, NotificationSettings.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
            break;

            case R.id.lblContactUs: {

                // ACTION_SENDTO with a bare "mailto:" URI limits the targets to mail apps. The
                // recipient and subject go in as extras.
                Intent email = new Intent(Intent.ACTION_SENDTO);
                String[] to = { "support@company.example" };
                email.setData(Uri.parse("mailto:"));
                email.putExtra(Intent.EXTRA_EMAIL, to);
                email.putExtra(Intent.EXTRA_SUBJECT, "Customer's Message");

                // The chooser lets the user pick an app each time. No transition is overridden
                // here because the target is another app.
                startActivity(Intent.createChooser(email, "Send Email"));
            }
            break;

            case R.id.lblTermsNConditions: {
                startActivity(new Intent(context, TermAndConditions.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
            break;

            case R.id.lblMemberAgreement: {
                startActivity(new Intent(context, MembersAgreement.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
            break;

            case R.id.lblLogout: {
                logOutDialog();
            }
            break;
            case R.id.lblBusiness: {
                startActivity(new Intent(context, BusinessSettingsActivity.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
            break;

            case R.id.lblMeterSummary:{
                startActivity(new Intent(this, MeterSummaryActivity.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
            break;

            case R.id.lblAddMeter:{
                Analytics.getInstance().trackEvent("clickAddMeter", "settings");
                // The shared App flag is set before the launch so it is already true when the
                // add-meter screen starts.
                App.addMeterReturnToSettingsOnCancel = true;
                startActivity(new Intent(SettingsActivity.this, AddAdditionalMeterActivity.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
            break;
            case R.id.lblAddFunds:{
                startActivity(new Intent(SettingsActivity.this, AddFundsActivity.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                // Tracked after the launch, whereas the add-meter event is tracked before it.
                Analytics.getInstance().trackEvent("clickAddFunds", "settings");
            }
            break;

            case R.id.lblReferral:{
                startActivity(new Intent(SettingsActivity.this, ReferralActivity.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                Analytics.getInstance().trackEvent("clickReferral", "settings");
            }
            break;
            case R.id.lblGoGriddy:{
                startActivity(new Intent(this, ContinueGuestEnrollment.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
            break;
        }

    }

    /**
     * The dialog is a final local so the anonymous listener can refer to it. Both buttons dismiss
     * it if it is showing, and only the yes button goes on to logoutUser.
     */
    private void logOutDialog() {

        final GeneralTwoButtonDialog generalTwoButtonDialog = new GeneralTwoButtonDialog(this);
        generalTwoButtonDialog.setClickDialogListener(new GeneralTwoButtonDialog.ClickDialogListener() {
                                                          @Override
                                                          public void onYesClick() {
                                                              if (generalTwoButtonDialog.isShowing()) {
                                                                  generalTwoButtonDialog.dismiss();
                                                              }
                                                              logoutUser();
                                                          }

                                                          @Override
                                                          public void onCancelClick() {
                                                              if (generalTwoButtonDialog.isShowing()) {
                                                                  generalTwoButtonDialog.dismiss();
                                                              }
                                                          }
                                                      }, context.getString(R.string.dialog_logout_detail),
                context.getString(R.string.settings_logout), context.getString(R.string.btn_cancel));

        generalTwoButtonDialog.show();
    }

    /**
     * An exception thrown while starting the call is only printed, so the user stays on this
     * screen.
     */
    private void logoutUser() {

        try {
            GDDataManager.get().logOut(new DataCallBack() {
                @Override
                public void update(DataUpdate update) {
                    // This local logout runs before the result code is checked, so it happens on
                    // both success and failure.
                    GDDataManager.get().logout();
                    // A code of 0 is the only value treated as success. Any other code shows a
                    // toast and calls forceLogout on the API client.
                    if (update.code == 0) {
                        moveToLanding();
                    } else {
                        App.toast(getResources().getString(R.string.error_log_out));
                        GDDataManager.get().getApiClient().forceLogout();
                    }


                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The landing screen is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
     * required. FLAG_ACTIVITY_CLEAR_TASK drops the existing back stack, so pressing back on the
     * landing screen cannot return here.
     */
    private void moveToLanding() {
        Intent mainIntent = new Intent(getApplicationContext(), LandingActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplicationContext().startActivity(mainIntent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        // The finish override below applies the back transition again after this one.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        APrefs p = new APrefs();
        // On every pause, reads the stored member, logs its id, and writes the same member back.
        Log.i(TAG, "onPause APrefs, memberId: "+p.getMember().getMemberId());
        p.putMember(p.getMember());
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
