/*
 * Confirms that a meter was added. On creation it shows a start-date message built from stored
 * enrollment preferences, then blanks the stored add-meter user and marks enrollment complete.
 * Pressing Explore fetches all members for the user, selects and stores the member matching the
 * added one, and for each member requests its meter and billing account. Two atomic counters
 * detect when every response of each kind has arrived. Navigation to HomeActivity's profile page
 * waits only for the meters; billing responses just update the stored balances. Back is disabled,
 * so Explore is the only way forward.
 */
package com.app.griddy.ui.accounts.addMeter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.BillingAccount;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.data.GDInsightItem.Meter;
import com.app.griddy.data.GDInsightItem.MeterModel;
import com.app.griddy.data.GDInsightItem.SingleMeterPerAccountPolicy;
import com.app.griddy.data.GDParser;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.ui.accounts.signUp.SignUpCustomToolBar;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.GDUtils;
import com.app.griddy.utils.Validation;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class MeterAddSuccessActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "SignUpSuccessFully";
    private APrefs pref = new APrefs();

    SignUpCustomToolBar toolBar;
    GDUser addMeterUser;

    private Context context;
    private Button btnExplore;
    private VideoView viewVideoCongrats;
    private boolean isUserLoggedIn = false;
    private boolean isLoggedInButtonClicked = false;

    private TextView textViewAddressTheUserByName, txtAccountNumber, txtThird, textViewWelcome, txtStartDate;
    private TextView toolbarTitle;

    private String startDate;
    private String settlementPoint;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_add_success);
        context = this;
        // The add-meter user must be read before clearAddMeterUserFromPrefs runs. getData needs
        // its userId and memberId after the stored copy has been blanked, so a recreated screen
        // takes it from its saved state.
        addMeterUser = savedInstanceState == null ? pref.getGDUserForAddingMeter() : (GDUser) savedInstanceState.getParcelable("addMeterUser");
        setActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        initUi();
        setupRelevantTextOnScreen();

        clearAddMeterUserFromPrefs();
        // Clearing writes an empty GDUser rather than removing the entry, and the completion flag
        // is then set to true.
        pref.setBoolean("REGISTERING_USER_ENROLLMENT_COMPLETED", true);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("addMeterUser", addMeterUser);
    }

    public void clearAddMeterUserFromPrefs() {
        pref.putGDUserForAddingMeter(new GDUser());
    }

    public void setupRelevantTextOnScreen() {
        // Move-in mode (default false) takes precedence over the date check, so an unparseable
        // date still gives the move-in text, with only "." in bold. Otherwise a valid date gives
        // the switch text with "on" and the bold date, and anything else gives the bold
        // within-seven-days string.
        Boolean isMoveInRequested = pref.get("enrollModeMoveIn", Boolean.valueOf(false));
        String requestedStartDateString = getReqeustedStartDate();
        if (isMoveInRequested) {
            txtStartDate.setText(getString(R.string.add_meter_success_move_in_1));
            txtStartDate.append(Html.fromHtml("<b>" + requestedStartDateString + ".</b> "));
            txtStartDate.append(getString(R.string.add_meter_success_move_in_2));
        } else if (Validation.isValid(requestedStartDateString)) {
            txtStartDate.setText(getString(R.string.add_meter_success_switch) + "on ");
            txtStartDate.append(Html.fromHtml("<b>" + requestedStartDateString + ".</b> "));
        } else {
            txtStartDate.setText(getString(R.string.add_meter_success_switch));
            txtStartDate.append(Html.fromHtml("<b>" + getString(R.string.within_seven_days) + ".</b> "));
        }
    }

    /**
     * Reads the stored date string, parses it with GDUtils and formats it for display. Any
     * exception on the way is printed and leaves the result as "", so callers get an empty string
     * rather than an exception.
     */
    private String getReqeustedStartDate() {
        Date startDate;
        String startDateDisplayString = "";
        try {
            String startDateString = pref.get("requestedStartDate", "");
            startDate = GDUtils.getDateFromString(startDateString);
            startDateDisplayString = GDUtils.sdfForDisplayingActivationDate.format(startDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return startDateDisplayString;
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
        // Dismissing the app-wide progress dialog here also covers the moment goToProfilePage
        // starts HomeActivity.
        App.dismissProgressDialog();
    }

    private void initUi() {
        btnExplore = findViewById(R.id.btnExplore);
        btnExplore.setOnClickListener(this);

        textViewAddressTheUserByName = findViewById(R.id.TextViewAddressTheUserByName);
        txtAccountNumber = findViewById(R.id.txtAccountNumber);
        txtStartDate = findViewById(R.id.txtStartDate);

        viewVideoCongrats = findViewById(R.id.congrats_video);

        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(R.string.success);

        Analytics.getInstance().trackPageView(getString(R.string.track_mm_success), this);
    }

    /**
     * Without a call to super, the back button does nothing on this screen.
     */
    @Override public void onBackPressed() {
    }

    @Override public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnExplore:
                    getData();
                    break;
            }
        } catch (Exception e) {
            App.dismissProgressDialog();
            Log.e(TAG, "onClick(), Exception msg: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void getData() {
        try {
            // This dialog is dismissed on the error branch, in the outer catch, when the last
            // meter response arrives, or in onPause.
            App.showProgressDialog(getChildContext());
            GDDataManager.get().getAllMembers(addMeterUser.getUserId(), false, new DataCallBack() {
                @Override public void update(DataUpdate data) {
                     // A null update, a non-zero code or a missing payload all lead to the toast
                     // branch.
                     if (data != null && data.code == 0 && data.data != null) {
                        ArrayList< Member > members = GDParser.parseGetAllMembersResponse((JsonObject)data.data);
                        for (int i = 0; i < members.size(); i++) {
                            // The matching member is marked selected, and both the added user and
                            // that member are stored; the loop stops at the first match. equals is
                            // called on the added user's member id, so that id must be non-null.
                            if (addMeterUser.getMemberId().equals(members.get(i).getMemberID())) {
                                members.get(i).setSelected(true);
                                pref.putMember(addMeterUser);
                                pref.putCurrentMember(members.get(i));
                                break;
                            }
                        }
                        // The list is saved before any meter or billing request is made. It is
                        // saved again at 550 and 564 once meters and balances are filled in.
                        pref.putAllMembers(members);
                        // Each counter reaches members.size() exactly once, on the last response
                        // of its kind, and atomic increments keep that true whatever thread the
                        // callbacks run on. With an empty list no request is sent, so
                        // goToProfilePage is not reached from here.
                        final AtomicInteger counterGetMeter = new AtomicInteger();
                        final AtomicInteger counterGetBilling = new AtomicInteger();
                        for (final Member member : members) {
                            GDDataManager.get().getMeter(member.getMemberID(), new DataCallBack() {
                                @Override public void update(DataUpdate data) {
                                    // A failed or empty meter response leaves that member's meter
                                    // unset but still counts toward completion.
                                    if (data.code == 0) {
                                        MeterModel meterModel = GDParser.parseAndGetMeterModel((JsonObject)data.data);
                                        if (meterModel != null && meterModel.getMeters() != null && meterModel.getMeters().size() > 0) {
                                            // SingleMeterPerAccountPolicy chooses one meter from
                                            // the model. A null choice leaves the member without a
                                            // meter.
                                            Meter correctMeterForAccount = SingleMeterPerAccountPolicy.getCorrectMeterForAccount(meterModel);
                                            if (correctMeterForAccount != null) {
                                                member.setMeter(correctMeterForAccount);
                                            }
                                        }
                                    }

                                    // Once every member's meter has been fetched, name the meters and finish
                                    if (counterGetMeter.incrementAndGet() == members.size()) {
                                        // Only members with a meter are numbered, in list order.
                                        // For members A (meter), B (none) and C (meter), the names
                                        // become "Meter 1" and "Meter 2", and B gets no name.
                                        int meterIndex = 1;
                                        for (Member member : members) {
                                            if (member.getMeter() != null) {
                                                member.setMeterName("Meter " + meterIndex);
                                                meterIndex++;
                                            }
                                        }
                                        // With several members, the tab shows the added member's
                                        // new meter name and that member is stored again as
                                        // current, now carrying its meter. A single member gets
                                        // the generic account label.
                                        if (members.size() != 1) {
                                            for (int i = 0; i < members.size(); i++) {
                                                if (addMeterUser.getMemberId().equals((members.get(i)).getMemberID())) {
                                                    HomeActivity.setAccountTabLabel((members.get(i)).getMeterName());
                                                    pref.putCurrentMember(members.get(i));
                                                    break;
                                                }
                                            }
                                        } else {
                                            HomeActivity.setAccountTabLabel(MeterAddSuccessActivity.this.getString(R.string.tab_account_label));
                                        }
                                        pref.putAllMembers(members);
                                        App.dismissProgressDialog();
                                        goToProfilePage();
                                    }
                                }
                            });

                            GDDataManager.get().getBillingAccountInfo(member.getMemberID(), new DataCallBack() {
                                @Override public void update(DataUpdate data) {
                                    if (data.code == 0) {
                                        BillingAccount billingAccount = GDParser.parseAndGetBillingAccount((JsonObject)data.data);
                                        // The billing account returned by the parser is used
                                        // directly to copy the balance.
                                        member.setAccountBalance(billingAccount.getAccountBalance());
                                    }
                                    // This save and the one at 550 can happen in either order.
                                    // Both write the same shared Member objects, so whichever
                                    // comes last holds every meter and balance set so far.
                                    if (counterGetBilling.incrementAndGet() == members.size()) {
                                        pref.putAllMembers(members);
                                    }
                                }
                            });
                        }
                    } else {
                        if (context != null) {
                            App.toast(context.getResources().getString(R.string.general_server_error_message));
                        }
                        App.dismissProgressDialog();
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while sending the first request land here; exceptions inside
            // the callbacks are not caught by this block.
            e.printStackTrace();
            App.dismissProgressDialog();
        }
    }

    private void goToProfilePage() {
        Intent meterAddedSuccess = new Intent(this, HomeActivity.class);
        meterAddedSuccess.putExtra("GOTO_PROFILE_PAGE", true);
        // HomeActivity is opened with the profile-page extra and NEW_TASK plus CLEAR_TOP, and this
        // screen finishes so it cannot be returned to.
        meterAddedSuccess.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(meterAddedSuccess);
        finish();
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
