/*
 * Shows the account screen: the person's name, service address, meter ESI, balance state and
 * recent deposits, plus zip code, home size and a contract reminder for guests. Visibility hints
 * and onResume drive each refresh. getData requests the billing account, the meter and the
 * deposits, and their callbacks fill the balance bar and transaction rows. setData redraws the
 * profile text from the user in GDDataManager and the current member in APrefs. Picking a meter
 * from the dropdown saves it as current, copies its details onto the user and resets the other
 * tabs' cached data. Some views and the one-meter flag are static, so static helpers can reach
 * them once initUi has run.
 */
package com.app.griddy.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.BillingAccount;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.data.GDInsightItem.MeterModel;
import com.app.griddy.data.GDInsightItem.SingleMeterPerAccountPolicy;
import com.app.griddy.data.GDMeterLookup.Meter;
import com.app.griddy.data.GDParser;
import com.app.griddy.model.GDAddress;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.ui.accounts.adapter.MeterSelectionListAdapter;
import com.app.griddy.ui.accounts.addMeter.AddAdditionalMeterActivity;
import com.app.griddy.ui.accounts.settings.GeneralSettings;
import com.app.griddy.ui.accounts.settings.ReferralActivity;
import com.app.griddy.ui.accounts.settings.SettingsActivity;
import com.app.griddy.ui.accounts.settings.accountSettings.ChangeHomeSizeActivity;
import com.app.griddy.ui.accounts.settings.accountSettings.ChangeZipCodeActivity;
import com.app.griddy.ui.accounts.settings.addFundsSettings.AddFundsActivity;
import com.app.griddy.ui.home.transactions.Transaction;
import com.app.griddy.ui.home.transactions.TransactionsActivity;
import com.app.griddy.ui.shared.GriddyGuest;
import com.app.griddy.ui.shared.RatingDialog;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.DialogManager;
import com.app.griddy.utils.GDUtils;
import com.app.griddy.utils.Validation;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implements View.OnClickListener itself, so one onClick switch serves every tappable view that
 * initUi registers.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set from getActivity in onCreateView. setUserVisibleHint checks it for null to tell whether
     * the views exist yet, because the hint can arrive before onCreateView.
     */
    private Context context;

    /**
     * The member whose meter is shown. checkForGuest reloads it from APrefs and switchMember
     * replaces it. The contract dialog and getAccountData expect it to be set.
     */
    private Member currentMember;

    private static String TAG = AccountFragment.class.getSimpleName();

    /**
     * Set by getMembersWithMeters: true with exactly one metered member, false with more,
     * unchanged when none has a meter. It is public and static, so every instance shares it.
     * setData skips the meter-name labels while it is true.
     */
    public static boolean oneMeterOnly;

    private LinearLayout llEstimatedRechargeDateLbl;
    private LinearLayout llGuestZipCode;
    private LinearLayout llRecentTransactions;
    private LinearLayout llGuestHomeType;
    private LinearLayout llGriddyGuestBanner;
    private TextView mTxtName;
    private TextView mTxtAddress;
    private TextView mTxtBalanceAmount;
    private TextView mTxtEstimatedDateFooter;
    private TextView txtSettings;
    private TextView txtContractEndDate;
    private TextView txtTitle;
    private TextView txtAccount;
    private TextView txtSeeAllTransactions;
    private TextView txtGuestZipCode;
    private TextView txtGuestHomeSize;
    private TextView txtSelectContractEndDate;
    /**
     * Static, like txtMeterSelected and meterSelectionLinearLayout, so that static setMeterName
     * can write to it. It holds the view from the most recent initUi call.
     */
    private static TextView txtAccountBalanceLbl;
    private TextView txtMeterESI;
    private ImageView imgAccountTooltip;
    private ScrollView scGuestProfile;
    private ScrollView scMemberProfile;
    private Button btnAddFunds;
    /**
     * The last GDUser read from GDDataManager. onResume treats a non-null value as a sign that the
     * screen was filled once, and copies its balance and recharge date forward.
     */
    private GDUser user;
    private View view;
    private APrefs prefs = new APrefs();
    /**
     * The last parsed billing account. onResume and setData use it to redraw the balance bar and
     * pay button without a new request. It stays null until the first successful response, and an
     * unparsable response sets it back to null.
     */
    private BillingAccount billingAccount;

    /**
     * Balance bar states passed to setBalanceBarState; the three values only need to differ from
     * each other.
     */
    private int BALANCE_ACTIVE = 1;
    private int TRANSACTION_PENDING = 2;
    private int ACCOUNT_NOT_ACTIVE = 3;

    private ProgressBar mProgressBar3;
    private LinearLayout transactionPendingRecLL;
    private LinearLayout accountNotActiveLL;
    private static LinearLayout meterSelectionLinearLayout;
    private LinearLayout addMeterLL;
    private LinearLayout metersLiniearLayout;
    private static TextView txtMeterSelected;
    private ImageView arrowImage;
    private ListView meterSelectionListView;
    /**
     * Members that have a meter, rebuilt by getMembersWithMeters. List positions match the
     * dropdown rows, and onItemClick relies on that match.
     */
    public ArrayList<Member> members;
    /**
     * Month names from resources, with index 0 standing for month 01. Used for the contract
     * reminder text. Filled in onCreate only when arguments were given.
     */
    private String[] months;


    private MeterSelectionListAdapter meterSelectionListAdapter;
    private View listItem;
    private LinearLayout meterDropDownLinearLayout;
    /**
     * The last visibility hint. onCreateView replays it, and getAccountData shows a progress
     * dialog only while it is true.
     */
    boolean isVisible;
    private LinearLayout llOfflineBanner;
    private LinearLayout llReferral;
    private View imageSelection;
    /**
     * Analytics category for the event setData logs when it finds no current member or no meter.
     */
    private final String accountDebugLogs = "accountDebugLogs";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AccountFragment.
     */
    public static AccountFragment newInstance(String param1, String param2) {
        // Both strings go into the arguments bundle, so they survive recreation. onCreate reads
        // them back, and a non-null bundle is also what lets onCreate load the month names.
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The month names load only inside this block, so a fragment built without arguments keeps
        // months null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

            months = getResources().getStringArray(R.array.months);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {

            // context is null until onCreateView has run, so an early hint does nothing here.
            // onCreateView replays the hint once the views exist.
            if (context != null) {
                Analytics.getInstance().trackPageView(getString(R.string.track_account), getActivity());

                user = GDDataManager.get().getMe();

                // Emails are lowercased both when checked and when saved, so the first-visit
                // recharge dialog shows once per address per device whatever the letter case.
                // Guests never see it.
                if (!APrefs.isEmailInLoggedInUsers(user.getEmailAddress().toLowerCase()) && !App.isUserAGuest()) {
                    showSetRechargeDialog();
                    //Once the dialog is shown, save this email in LoggedInUsers for this device.
                    APrefs.saveEmailInLoggedInUsers(user.getEmailAddress().toLowerCase());
                }
                // Recomputes the metered members and the one-meter flag before the adapter is told
                // to redraw.
                members = getMembersWithMeters();

                if (meterSelectionListAdapter != null) {
                    meterSelectionListAdapter.notifyDataSetChanged();
                    adjustListViewHeight();
                }

                // The guest layout and current member are set first, then the network refresh
                // starts. setData then draws the profile from stored data, while getData's
                // callbacks fill the balance and deposits when they answer.
                checkForGuest();
                getData();

                setData();

                // The rating prompt check runs on each visible hint, with the page name Profile
                // passed along.
                RatingDialog ratingDialog = new RatingDialog(getActivity(), "Profile");
                ratingDialog.checkToShowRatingDialog();
            }
        }

    }

    /**
     * With more than three meters, caps the list at three and a half rows, so half of the fourth
     * row shows. Example: a first row measuring 120 px gives 420 px. With three or fewer the
     * height is left as laid out. Only row 0 is measured, so all rows are taken to be the same
     * height. Errors, such as a null adapter, are printed and ignored.
     */
    private void adjustListViewHeight() {
        try {
            if (meterSelectionListAdapter.getCount() > 3) {
                //ResetList adaptar height to show complete text
                View listItem = meterSelectionListAdapter.getView(0, null, meterSelectionListView);
                // measure(0, 0) passes UNSPECIFIED specs, letting the row report its natural
                // height without a parent width.
                listItem.measure(0, 0);
                ViewGroup.LayoutParams params = meterSelectionListView.getLayoutParams();
                int viewHeight = (int) (listItem.getMeasuredHeight() * 3.5);
                params.height = viewHeight;
                meterSelectionListView.setLayoutParams(params);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getActivity();
        view = inflater.inflate(
                R.layout.fragment_account,
                container,
                false);

        // initUi must run before checkForGuest and the replayed hint, since both write to the
        // views it looks up.
        initUi(view);

        checkForGuest();

        //Have to manually call this method as in some cases
        // tab change listener does not call and below method.
        setUserVisibleHint(isVisible);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Skipped for guests and before the first fill. user only becomes non-null after
            // setUserVisibleHint or getData has read it.
            if (user != null && !App.isUserAGuest()) {
                GDUser me = GDDataManager.get().getMe();
                //In cases like when user selects "Recharge Now" from notification
                //and then goes home. Coming from background will not setup the Ui
                //because we don't want it every time. So here we set it up baesd on user ID
                //emtpy or not.
                if (!Validation.isValid(me.getUserId()) || !Validation.isValid(me.getMemberId())) {
                    getData();
                }

                // Carries the balance and recharge date last stored on user over to the freshly
                // read object before replacing it. setData and setAccontData then work from the
                // same object.
                me.setEstTopOffDate(user.getEstTopOffDate());
                me.setCurrentBalanceDollars(user.getCurrentBalanceDollars());
                user = me;

                setData();

                members = getMembersWithMeters();
                meterSelectionListAdapter.notifyDataSetChanged();


                // Redraws the balance bar from the last response without a new request.
                if (billingAccount != null) {
                    setAccontData(billingAccount);
                }
            }

            // Runs for guests too, so the choice between guest and member layouts follows the
            // current App state on every resume.
            checkForGuest();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up every view once and registers this fragment as the click listener. The static label
     * fields are overwritten here, so they point at the most recently inflated layout.
     */
    private void initUi(View view) {
        mTxtName = (TextView) view.findViewById(R.id.txtName);
        mTxtAddress = (TextView) view.findViewById(R.id.txtAddress);
        mTxtBalanceAmount = (TextView) view.findViewById(R.id.txtBalanceAmount);
        llEstimatedRechargeDateLbl = (LinearLayout) view.findViewById(R.id.llEstimatedDatelbl);
        mTxtEstimatedDateFooter = (TextView) view.findViewById(R.id.txtEstimatedDateFooter);
        txtSettings = (TextView) view.findViewById(R.id.txtSetting);
        transactionPendingRecLL = (LinearLayout) view.findViewById(R.id.transactionPendingRecLL);
        accountNotActiveLL = (LinearLayout) view.findViewById(R.id.accountNotActiveLL);
        meterSelectionLinearLayout = (LinearLayout) view.findViewById(R.id.meterSelectionLinearLayout);
        metersLiniearLayout = (LinearLayout) view.findViewById(R.id.metersLinearLayout);
        meterSelectionListView = (ListView) view.findViewById(R.id.meterSelectionListView);
        arrowImage = (ImageView) view.findViewById(R.id.arrowImage);
        txtMeterSelected = (TextView) view.findViewById(R.id.txtMeterSelected);
        addMeterLL = (LinearLayout) view.findViewById(R.id.addMeterLL);
        txtAccountBalanceLbl = (TextView) view.findViewById(R.id.txtAccountBalance);
        txtMeterESI = (TextView) view.findViewById(R.id.txtMeterESI);

        meterDropDownLinearLayout = (LinearLayout) view.findViewById(R.id.meterDropDownLinearLayout);

        scGuestProfile = (ScrollView) view.findViewById(R.id.scGuestProfile);
        scMemberProfile = (ScrollView) view.findViewById(R.id.scMemberProfile);


        txtSelectContractEndDate = (TextView) view.findViewById(R.id.txtSelectContractEndDate);
        txtContractEndDate = (TextView) view.findViewById(R.id.txtContractEndDate);


        llGuestHomeType = (LinearLayout) view.findViewById(R.id.llGuestHomeSize);
        llGuestZipCode = (LinearLayout) view.findViewById(R.id.llGuestZipCode);

        txtGuestHomeSize = (TextView) view.findViewById(R.id.txtHomeSize);
        txtGuestZipCode = (TextView) view.findViewById(R.id.txtZipCode);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        llGriddyGuestBanner = (LinearLayout) view.findViewById(R.id.llGriddyGuestBanner);
        txtAccount = (TextView) view.findViewById(R.id.txtAccount);
        txtSeeAllTransactions = (TextView) view.findViewById(R.id.txtSeeAllTransactions);
        btnAddFunds = (Button) view.findViewById(R.id.btnAddFunds);
        imgAccountTooltip = (ImageView) view.findViewById(R.id.imgAccountTooltip);
        llRecentTransactions = (LinearLayout) view.findViewById(R.id.llRecentTransactions);
        llOfflineBanner = (LinearLayout) view.findViewById(R.id.llOfflineBanner);
        llReferral = (LinearLayout) view.findViewById(R.id.llReferral);


        llOfflineBanner.setOnClickListener(this);
        llGuestZipCode.setOnClickListener(this);
        llGuestHomeType.setOnClickListener(this);
        meterSelectionLinearLayout.setOnClickListener(this);
        addMeterLL.setOnClickListener(this);
        txtSelectContractEndDate.setOnClickListener(this);
        txtSettings.setOnClickListener(this);
        txtSeeAllTransactions.setOnClickListener(this);
        btnAddFunds.setOnClickListener(this);
        mProgressBar3 = (ProgressBar) view.findViewById(R.id.progressBar3);
        mTxtBalanceAmount.setOnClickListener(this);
        imgAccountTooltip.setOnClickListener(this);
        llReferral.setOnClickListener(this);

        // Rows map one-to-one onto members, so the tapped position selects that member and clears
        // the selection flag on all the others.
        meterSelectionListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        for (int i = 0; i < members.size(); i++) {
                            if (position == i) {
                                members.get(i).setSelected(true);
                                switchMember(members.get(i));
                                // Mirrors the choice into the full member list in APrefs, which
                                // also holds members without meters.
                                updateSelectedMemberForAllMembersList(members.get(i));
                            } else {
                                members.get(i).setSelected(false);
                            }
                        }

                        // The name, address and ESI are shown for the switched member.
                        setData();
                        meterSelectionListAdapter.notifyDataSetChanged();
                        hideMeterSelectionView();
                    }
                });
    }


    /**
     * Reloads the current member from APrefs and switches between the member and guest layouts.
     * Guests also get the banner, their saved zip code and their formatted home type.
     */
    private void checkForGuest() {
        currentMember = prefs.getCurrentMember();
        scMemberProfile.setVisibility(App.isUserAGuest() == true ? View.GONE : View.VISIBLE);
        scGuestProfile.setVisibility(App.isUserAGuest() == true ? View.VISIBLE : View.GONE);
        txtTitle.setText(App.isUserAGuest() ? getString(R.string.guest_account) : getString(R.string.settings_account_lable));
        if (App.isUserAGuest()) {
            llGriddyGuestBanner.setVisibility(View.VISIBLE);
            GriddyGuest.setUpGuestBanner(view, GriddyGuest.GUEST_BANNER_ACCOUNT, getActivity());
            if (currentMember != null && currentMember.getGuestZipCode() != null)
                txtGuestZipCode.setText(currentMember.getGuestZipCode());
            if (currentMember != null && Validation.isValid(currentMember.getGuestHomeType())) {
                txtGuestHomeSize.setText(GriddyGuest.getFormattedHomeType(currentMember.getGuestHomeType()));
            }
        } else {
            llGriddyGuestBanner.setVisibility(View.GONE);
        }

        // A contract end date is read as year-month-day split on dashes. For example, a date with
        // month 09 shows the reminder text followed by months[8] and the year.
        if (currentMember != null && Validation.isValid(currentMember.getGuestContractEndDate())) {
            txtSelectContractEndDate.setText(getString(R.string.change));
            txtContractEndDate.setVisibility(View.VISIBLE);
            try {
                String[] date = currentMember.getGuestContractEndDate().split("-");
                int index = Integer.valueOf(date[1]) - 1;

                txtContractEndDate.setText(getString(R.string.we_will_remind_you) + months[index] + " " + date[0]);
            } catch (Exception ex) {
                // A date with no month part or a non-numeric month lands here, leaving the
                // reminder label without new text.
                ex.printStackTrace();
            }
        } else {
            txtContractEndDate.setVisibility(View.GONE);
            txtSelectContractEndDate.setText(getString(R.string.remind_me_when_contract_up));
        }
    }

    /**
     * Builds the guest contract reminder dialog with month and year spinners. It preselects the
     * saved date or next month, and Remind Me sends the chosen date to the guest API.
     */
    private void openConractEndDateDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_guest_contract_end_date);
        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.closeButton);
        Button btnRemindMe = (Button) dialog.findViewById(R.id.btnRemindMe);
        final Spinner spinnerMonth = (Spinner) dialog.findViewById(R.id.spinnerMonth);
        final Spinner spinnerYear = (Spinner) dialog.findViewById(R.id.spinnerYear);

        // Year choices come from AUtils.getNextNYears(5). A saved year missing from that list
        // leaves the year spinner at its default position.
        final String[] years = AUtils.getNextNYears(5);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_item_contract_end, years);
        spinnerArrayAdapter
                .setDropDownViewResource(R.layout.spinner_item_contract_end_dropdown);
        spinnerYear.setAdapter(spinnerArrayAdapter);

        ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_item_contract_end, getResources().getStringArray(R.array.months));
        spinnerArrayAdapter2
                .setDropDownViewResource(R.layout.spinner_item_contract_end_dropdown);
        spinnerMonth.setAdapter(spinnerArrayAdapter2);
        // A saved date of the form year-MM-day preselects month index MM minus one and the
        // matching year entry.
        if (Validation.isValid(currentMember.getGuestContractEndDate())) {

            String[] date = currentMember.getGuestContractEndDate().split("-");
            int index = Integer.valueOf(date[1]) - 1;
            spinnerMonth.setSelection(index);


            for (int i = 0; i < years.length; i++) {
                if (years[i].equals(date[0])) {
                    spinnerYear.setSelection(i);
                    break;
                }
            }

        } else {
            spinnerYear.setSelection(0);
            // getMonth is zero-based, so adding one gives next month's index. In March (2) the
            // spinner shows index 3, the fourth month. In December the index would be 12, past the
            // end, so it wraps to index 0 and moves the year to the second entry.
            int currentMonth = new Date().getMonth() + 1;
            if (currentMonth > 11) {
                spinnerYear.setSelection(1);
                currentMonth = 0;
            }
            spinnerMonth.setSelection(currentMonth);
        }
        // A transparent window background lets the layout draw its own shape. The width comes from
        // DialogManager and the height wraps the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(DialogManager.getDialogWidth(getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(true);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

        Analytics.getInstance().trackGuestModals("contract", "account");

        btnRemindMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Spinner positions are zero-based, so position 8 becomes month 9 and is padded to
                // 09. The day is always 01, giving year-09-01.
                int month = spinnerMonth.getSelectedItemPosition() + 1;
                String monthString = String.valueOf(month);
                if (month < 10) monthString = "0" + month;
                final String contractEndDate = spinnerYear.getSelectedItem().toString() + "-" + monthString + "-" + "01";

                Date selectedDate = GDUtils.getDateFromString(contractEndDate);
                Date today = new Date();

                // Because the day is 01, picking the current month always fails this check, as its
                // first day has already passed. Only later months are sent.
                if (selectedDate.after(today)) {

                    // Saves under the field name contract_end_date. On success, checkForGuest
                    // redraws the reminder section from the member stored in APrefs, and the
                    // dialog closes.
                    GDDataManager.get().getApiClient().updateGuest(currentMember.getMemberID(), "contract_end_date", contractEndDate, new DataCallBack() {
                        @Override
                        public void update(DataUpdate data) {

                            // A result counts as success only when code is 0 and data is present,
                            // the same test the other callbacks in this class use.
                            if (data.code == 0 && data.data != null) {

                                checkForGuest();
                                dialog.cancel();

                                Analytics.getInstance().trackEvent("updateContractExp", "contractExpDate", contractEndDate);
                                Analytics.getInstance().updateMixpanelSuperPropAndPeopleProp("contractExpDate", contractEndDate);

                            } else {
                                App.toast(getString(R.string.error_general));
                            }
                        }
                    });
                } else {
                    App.toast(getString(R.string.error_date_future));
                }
            }
        });
    }

    /**
     * Finds the member in array list of all members and update its status as selected and other members as not selected
     *
     * @param member updated meter selected by user
     */
    public void updateSelectedMemberForAllMembersList(Member member) {

        ArrayList<Member> members = prefs.getAllMembers();
        for (Member m : members) {
            if (m.getMemberID().equals(member.getMemberID())) {
                m.setSelected(true);
            } else {
                m.setSelected(false);
            }
        }
        // The whole list is written back, so the new selection flags persist.
        prefs.putAllMembers(members);
    }

    /**
     * The order matters. The member is saved as current, then setCurrentUserFromMember sets its ID
     * on the user and saves it, so getData requests data for the new member. The statement and
     * usage tabs are then reset, and the home activity reloads the billing tab.
     */
    public void switchMember(Member member) {
        prefs.putCurrentMember(member);
        currentMember = member;

        setCurrentUserFromMember(currentMember);

        HomeActivity.setAccountTabLabel(member.getMeterName());

        setMeterName(member.getMeterName(), getActivity());

        getData();
        StatementFragment.resetUserBilling();
        UsageFragment.resetUsageGraphData();
        HomeActivity.currentInstance().onBillingFragmentAttach();

        App.toast(getActivity().getString(R.string.meter_switched), Toast.LENGTH_LONG);
        // Sends the number of metered members with the switch event.
        Analytics.getInstance().trackMixpanelSwitchMeter(member, members.size());
    }


    // Copies the member's details and meter address onto the current user,
    // so that the shown address follows the switched meter.
    public GDUser setCurrentUserFromMember(Member member) {
        // Changes the object returned by getMe in place, saves it through prefs.putMember, and
        // returns it.
        GDUser user = GDDataManager.get().getMe();
        user.setFirstName(member.getFirstName());
        user.setLastName(member.getLastName());
        user.setMemberId(member.getMemberID());
        user.setRechargeDollars(member.getRechargeDollars());
        user.setCreatedDate(member.getCreatedDate());

        GDAddress adress = new GDAddress();
        adress.setLineOne(member.getMeter().getServiceAddress().getLineOne());
        // Line two is copied only when present; every other address field is copied as is.
        if (member.getMeter().getServiceAddress().getLineTwo() != null)
            adress.setLineTwo(member.getMeter().getServiceAddress().getLineTwo());
        adress.setCity(member.getMeter().getServiceAddress().getCity());
        adress.setState(member.getMeter().getServiceAddress().getState());
        adress.setPostalCode(member.getMeter().getServiceAddress().getPostalCode());
        adress.setCountry(member.getMeter().getServiceAddress().getCountry());

        user.setAddress(adress);
        // The lookup meter takes its ESI from the member's meter ID and its status text from the
        // meter's status, and shares the same address.
        Meter model = new Meter();
        model.setAddress(adress);
        model.setEsi(member.getMeter().getMeterID());
        model.setStatus(member.getMeter().getStatus().getStatus());
        user.setMeter(model);

        prefs.putMeter(member.getMeter());
        prefs.putMember(user);

        return user;
    }

    // Gets profile and billing account data.
    public void getData() {
        // Requests data only when the user has a valid member ID and is not a guest; otherwise it
        // just refreshes the user field.
        user = GDDataManager.get().getMe();
        if (user != null && Validation.isValid(user.getMemberId())) {
            if (!App.isUserAGuest()) {
                getAccountData();
                getDeposits();
            }
        }
    }

    // Gets billing account data from the API (balance and estimated recharge date),
    // and loads the meter when it is missing or incomplete.
    public void getAccountData() {
        try {
            // The progress dialog appears only while the tab is visible. The finally block
            // dismisses it even if issuing a request throws.
            if (isVisible) {
                App.showProgressDialog(getActivity());
            }

            GDDataManager.get().getBillingAccountInfo(user.memberId, new DataCallBack() {

                @Override
                public void update(DataUpdate data) {
                    if (data.code == 0 && data.data != null) {

                        // The offline banner follows whether the answer came from cache and when
                        // that cache was saved.
                        App.showOfflineBanner(llOfflineBanner, data.fromCache, data.lastCacheDate);

                        billingAccount = GDParser.parseAndGetBillingAccount(((JsonObject) data.data));
                        // An unparsable body leaves billingAccount null and the screen as it was.
                        if (billingAccount == null) return;
                        // The balance and recharge date are stored on the user and saved; onResume
                        // later carries them forward.
                        user.setEstTopOffDate(billingAccount.getEstTopOffDate());
                        user.setCurrentBalanceDollars(billingAccount.getAccountBalance());

                        prefs.putMember(user);

                        setAccontData(billingAccount);
                    } else {
                        Analytics.getInstance().trackEventRequestFailed("account", "billing/account", data.message);

                    }

                }
            });

            // The meter is fetched again when any part setData needs is missing: the meter, its
            // status, its address, its first address line, or the current member's meter.
            if (user.getMeter() == null || !Validation.isValid(user.getMeter().getStatus()) || user.getMeter().getAddress() == null || !Validation.isValid(user.getMeter().getAddress().getLineOne()) || currentMember.getMeter() == null) {
                GDDataManager.get().getMeter(user.getMemberId(), new DataCallBack() {
                    @Override
                    public void update(DataUpdate data) {
                        if (data.code == 0) {
                            MeterModel model = GDParser.parseAndGetMeterModel((JsonObject) data.data);
                            if (model != null && model.getMeters() != null && model.getMeters().size() > 0) {
                                // When the response lists meters, SingleMeterPerAccountPolicy
                                // picks the one to use; a null pick stops here.
                                com.app.griddy.data.GDInsightItem.Meter meter = SingleMeterPerAccountPolicy.getCorrectMeterForAccount(model);
                                if (meter == null) return;

                                // The picked meter goes to four places before setData redraws:
                                // onto the user in converted form, onto the current member, into
                                // the saved current member, and into APrefs as the meter.
                                user.setMeter(GDUtils.getLookupMeterFromMeterApiResponse(meter));

                                prefs.putMember(user);

                                currentMember.setMeter(meter);
                                prefs.putCurrentMember(currentMember);
                                prefs.putMeter(meter);
                                setData();
                            }
                        } else {
                            Analytics.getInstance().trackEventRequestFailed("account", "meter/get_meter", data.message);

                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            App.dismissProgressDialog();
        }

    }

    public void getDeposits() {
        try {
            // Requests deposits with the arguments 1 and 25, and shows at most the first two
            // results.
            GDDataManager.get().getDeposits(user.getMemberId(), 1, 25, new DataCallBack() {
                @Override
                public void update(DataUpdate data) {
                    if (data.code == 0 && data.data != null) {

                        ArrayList<Transaction> deposits = GDParser.getDeposits((JsonObject) data.data);

                        // Two or more deposits fill both rows, one fills the first row and hides
                        // the second, and none hides the whole section through the visibility line
                        // below.
                        if (deposits.size() >= 2) {
                            setTransactionListItem(deposits.get(0), R.id.firstRecentTransaction);
                            setTransactionListItem(deposits.get(1), R.id.secondRecentTransaction);
                        } else if (deposits.size() == 1) {
                            setTransactionListItem(deposits.get(0), R.id.firstRecentTransaction);
                            setViewVisibility(R.id.secondRecentTransaction, false);
                        }
                        llRecentTransactions.setVisibility(deposits.size() > 0 ? View.VISIBLE : View.GONE);
                    } else {
                        Analytics.getInstance().trackEventRequestFailed("account", "billing/get_account_deposits", data.message);
                        // A failed request hides the recent transactions section entirely.
                        llRecentTransactions.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setTransactionListItem(Transaction transaction, int id) {
        // Fills one recent-transaction row found by id inside this fragment's layout. The month
        // header and divider are hidden because each row here stands alone.
        final View item = view.findViewById(id);
        final TextView txtDate = (TextView) item.findViewById(R.id.txtDate);
        final TextView txtDesc = (TextView) item.findViewById(R.id.txtDescription);
        final TextView txtAmount = (TextView) item.findViewById(R.id.txtAmount);
        TextView txtMonth = (TextView) item.findViewById(R.id.txtMonthYear);
        View divider = item.findViewById(R.id.divider);
        txtMonth.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        txtDate.setText(transaction.getFormattedDate());
        txtDesc.setText(transaction.getFormattedDescription());
        txtAmount.setText(transaction.getFormattedAmount());
    }

    public void setViewVisibility(int id, boolean show) {
        // Looks the view up inside this fragment's layout, so the id must belong to that layout.
        View item = view.findViewById(id);
        item.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // Sets profile data.
    public void setData() {

        try {

            // Always reads the user fresh, so changes made by setCurrentUserFromMember or by a
            // response show up.
            user = GDDataManager.get().getMe();

            mTxtName.setText(user.getFirstName() + " " + user.getLastName());
            // The account number shown is the user ID, not the member ID.
            txtAccount.setText("Account # " + user.getUserId());

            String userAddress = "";
            // The current member's meter address is preferred. Without it, members fall back to
            // the user's meter address and guests get an empty address.
            if (currentMember != null && currentMember.getMeter() != null && !App.isUserAGuest()) {
                userAddress = (AUtils.capitalizeFirstWord(currentMember.getMeter().getServiceAddress().getLineOne()) +
                        "\n" +
                        AUtils.capitalizeFirstWord(currentMember.getMeter().getServiceAddress().getCity()) +
                        ", " +
                        currentMember.getMeter().getServiceAddress().getState() +
                        " " +
                        currentMember.getMeter().getServiceAddress().getPostalCode());
            } else {
                if (!App.isUserAGuest()) {
                    userAddress = (AUtils.capitalizeFirstWord(user.getMeter().getAddress().getLineOne()) +
                            "\n" +
                            AUtils.capitalizeFirstWord(user.getMeter().getAddress().getCity()) +
                            ", " +
                            user.getMeter().getAddress().getState() +
                            " " +
                            user.getMeter().getAddress().getPostalCode());
                }
            }

            mTxtAddress.setText(userAddress);

            members = getMembersWithMeters();
            if (members == null) {
                members = new ArrayList<Member>();
            }

            // A new adapter is built on every call, so the dropdown always shows the list just
            // computed.
            meterSelectionListAdapter = new MeterSelectionListAdapter(getActivity(),
                    members);
            meterSelectionListView.setAdapter(meterSelectionListAdapter);
            adjustListViewHeight();

            if (getView() != null) {
                getView().invalidate();
            }

            //Set ESI
            if (currentMember != null && currentMember.getMeter() != null) {
                // Guests see only the ESI; members also see the settlement point after a bullet
                // character.
                txtMeterESI.setText(App.isUserAGuest() ? "ESI# " + currentMember.getMeter().getMeterID() : "ESI# " + currentMember.getMeter().getMeterID() + " " + "\u2022" + " " + currentMember.getMeter().getSettlementPoint());
            } else {
                Analytics.getInstance().trackEvent(accountDebugLogs, "current member or meter is null");
            }

            // Meter names label the balance and tab only when there are several meters; with one,
            // setOneMeterView has already set generic labels.
            if (!oneMeterOnly && currentMember != null) {
                setMeterName(currentMember.getMeterName(), getActivity());
                HomeActivity.setAccountTabLabel(currentMember.getMeterName());
            }

            //If the user is diconnected, show custom label Account not active at the top.
            if (user.getMeter().getStatus().equals("disconnected")) {
                setBalanceBarState(ACCOUNT_NOT_ACTIVE);
                // A balance left negative keeps its pay button, as in setAccontData.
                if (billingAccount != null) negativeBalanceCheck(billingAccount);
            }
        } catch (Exception ex) {
            // Any failure, such as a user with no meter, is printed, and every line after the
            // failing one is skipped.
            ex.printStackTrace();
        }
    }

    /**
     * Sets the meter name on the account balance label and the selected meter label.
     * Also called when switching meters so that the labels show the selected meter.
     *
     * @param meterName name of the selected meter
     */
    public static void setMeterName(String meterName, Context context) {
        // An invalid name leaves both labels as they were. The labels are static views, so this
        // writes to the layout from the latest initUi call.
        if (Validation.isValid(meterName)) {
            txtAccountBalanceLbl.setText(meterName + " " + context.getString(R.string.account_balance));
            txtMeterSelected.setText(meterName);
        }
    }


    // Set billing account data.
    private void setAccontData(BillingAccount billingAccount) {
        try {
            // The cases run in order. A disconnected meter shows the pending balance if it is set
            // and not exactly 0.00, otherwise the balance. A set balance other than 0.00 is
            // active. A 0.00 balance with a set pending amount shows that amount as pending.
            // Otherwise the amount is blank. Only the exact text 0.00 counts as zero, so 0 or 0.0
            // would be treated as a nonzero balance.
            if (user.getMeter().getStatus().equals("disconnected")) {
                setBalanceBarState(ACCOUNT_NOT_ACTIVE);
                if (Validation.isValid(billingAccount.getAccountPendingBalance()) && !billingAccount.getAccountPendingBalance().equals("0.00")) {
                    mTxtBalanceAmount
                            .setText(AUtils
                                    .formatFloatingPointNumbersWithCommasAndDollarSign(billingAccount
                                            .getAccountPendingBalance()));
                } else {
                    mTxtBalanceAmount
                            .setText(AUtils
                                    .formatFloatingPointNumbersWithCommasAndDollarSign(billingAccount
                                            .getAccountBalance()));
                }
            } else if (Validation.isValid(billingAccount.getAccountBalance()) && !billingAccount.getAccountBalance().equals("0.00")) {
                mTxtBalanceAmount
                        .setText(AUtils
                                .formatFloatingPointNumbersWithCommasAndDollarSign(billingAccount
                                        .getAccountBalance()));
                setBalanceBarState(BALANCE_ACTIVE);
            } else if (Validation.isValid(billingAccount.getAccountBalance()) && Validation.isValid(billingAccount.getAccountPendingBalance())) {
                mTxtBalanceAmount
                        .setText(AUtils
                                .formatFloatingPointNumbersWithCommasAndDollarSign(billingAccount
                                        .getAccountPendingBalance()));
                setBalanceBarState(TRANSACTION_PENDING);
            } else {
                mTxtBalanceAmount
                        .setText("");
            }

            // The recharge date footer is set in every case, though the pending and inactive
            // states hide it.
            mTxtEstimatedDateFooter
                    .setText(AUtils
                            .getFormattedRechargeDate(billingAccount.getEstTopOffDate()));

            // Runs last, so a negative balance can bring back the pay button that the chosen state
            // may have hidden.
            negativeBalanceCheck(billingAccount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * A negative balance changes the button to pay-remaining text, widens it to 600 px and makes
     * it visible. Zero or more restores the add-funds text at 300 px but leaves visibility to
     * setBalanceBarState. A missing or non-numeric balance throws here and leaves the button
     * unchanged.
     */
    private void negativeBalanceCheck(BillingAccount billingAccount) {
        try {
            if (Double.parseDouble(billingAccount.getAccountBalance()) < 0) {
                btnAddFunds.setText(getString(R.string.pay_remaining_balance));
                btnAddFunds.getLayoutParams().width = 600;
                (btnAddFunds).setVisibility(View.VISIBLE);
            } else {
                btnAddFunds.setText(getString(R.string.add_funds));
                btnAddFunds.getLayoutParams().width = 300;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method is used to set account mTxtBalanceAmount UI according to current state
     * @param state
     */
    private void setBalanceBarState(int state) {

        // Each state sets the same six views, so the last call fully decides the bar, and an
        // unknown state changes nothing. Only the active state shows the recharge date and the Add
        // Funds button and uses the blue amount color.
        if (state == BALANCE_ACTIVE) {
            transactionPendingRecLL.setVisibility(View.GONE);
            accountNotActiveLL.setVisibility(View.GONE);
            llEstimatedRechargeDateLbl.setVisibility(View.VISIBLE);
            mTxtEstimatedDateFooter.setVisibility(View.VISIBLE);
            mTxtBalanceAmount.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.griddyBlue)));
            btnAddFunds.setVisibility(View.VISIBLE);
        } else if (state == TRANSACTION_PENDING) {
            transactionPendingRecLL.setVisibility(View.VISIBLE);
            accountNotActiveLL.setVisibility(View.GONE);
            llEstimatedRechargeDateLbl.setVisibility(View.GONE);
            mTxtEstimatedDateFooter.setVisibility(View.GONE);
            mTxtBalanceAmount.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.neutral04)));
            btnAddFunds.setVisibility(View.GONE);
        } else if (state == ACCOUNT_NOT_ACTIVE) {
            transactionPendingRecLL.setVisibility(View.GONE);
            accountNotActiveLL.setVisibility(View.VISIBLE);
            llEstimatedRechargeDateLbl.setVisibility(View.GONE);
            mTxtEstimatedDateFooter.setVisibility(View.GONE);
            mTxtBalanceAmount.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.neutral04)));
            btnAddFunds.setVisibility(View.GONE);
        }

    }

    // Click listeners
    @Override
    public void onClick(View v) {

        // Dispatches by view id, and each id handled here was registered in initUi. A registered
        // id with no case, such as the balance amount, does nothing.
        int id = v.getId();
        Intent intent;
        switch (id) {
            case R.id.llGuestHomeSize:
                Analytics.getInstance().trackEvent("clickChangeHomeSize", "account");
                intent = new Intent(getActivity(), ChangeHomeSizeActivity.class);
                intent.putExtra("COMING_FROM_PAGE", "account");
                startActivity(intent);
                // Screens opened from this switch use the same enter and exit animations.
                getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.llGuestZipCode:
                Analytics.getInstance().trackEvent("clickChangeZip", "account");
                intent = new Intent(getActivity(), ChangeZipCodeActivity.class);
                intent.putExtra("COMING_FROM_PAGE", "account");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.txtSeeAllTransactions:
                intent = new Intent(getActivity(), TransactionsActivity.class);
                intent.putExtra("COMING_FROM_PAGE", "account");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.txtSelectContractEndDate:
                try {
                    openConractEndDateDialog();

                    Analytics.getInstance().trackEvent("clickContractExp",
                            txtSelectContractEndDate.getText().toString().equals(getString(R.string.change)) ? "change" : "set");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.txtSetting:
                intent = new Intent(getActivity().getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.btnAddFunds:
                Analytics.getInstance().trackEvent("clickAddFunds", "account");
                intent = new Intent(getActivity(), AddFundsActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.meterSelectionLinearLayout:
                // Toggles the dropdown based on the meter list's visibility. Opening first calls
                // setData, so the list is rebuilt from the latest stored members.
                if (metersLiniearLayout.getVisibility() == View.VISIBLE) {
                    hideMeterSelectionView();

                } else {
                    setData();
                    showMeterSelectionView();
                }
                break;
            case R.id.addMeterLL:
                Analytics.getInstance().trackEvent("clickAddMeter", "dropdown");
                // Guests get only the analytics event. Members go to the add-meter screen after
                // App.addMeterReturnToSettingsOnCancel is cleared.
                if (!App.isUserAGuest()) {
                    App.addMeterReturnToSettingsOnCancel = false;
                    startActivity(new Intent(getActivity(), AddAdditionalMeterActivity.class));
                }
                break;
            case R.id.imgAccountTooltip:
                DialogManager.openToolTipDialog(DialogManager.TOOLTIP_ACCOUNT_RECHARGE, getActivity());
                Analytics.getInstance().trackMixPanelToolTipEvent("estRechargeDate");
                break;
            case R.id.llOfflineBanner:
                offlineBannerClick();
                break;
            case R.id.llReferral:
                Analytics.getInstance().trackEvent("clickReferral", "account");
                intent = new Intent(getActivity(), ReferralActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
        }
    }

    public void offlineBannerClick(){
        // Hides the offline banner right away. After 1000 ms, getData runs, and its billing
        // response sets the banner again from its cache flag.
        App.showOfflineBanner(llOfflineBanner, false, null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 1000);
    }

    public void hideMeterSelectionView() {
        // Slides the dropdown up, hides the meter list and turns the arrow back to 0 degrees over
        // 300 ms.
        meterDropDownLinearLayout
                .setAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.slide_up));
        metersLiniearLayout.setVisibility(View.GONE);
        arrowImage.animate().setDuration(300).rotation(0).start();
    }

    public void showMeterSelectionView() {
        // The reverse of hideMeterSelectionView: shows the list, slides it down and turns the
        // arrow to 180 degrees.
        metersLiniearLayout.setVisibility(View.VISIBLE);
        meterDropDownLinearLayout
                .setAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.slide_down));
        arrowImage.animate().setDuration(300).rotation(180).start();
    }

    /**
     * Shown the first time a user is seen on this device.
     * Shows a Alert dialog and suggests user to set the recharge preference from settings.
     */
    private void showSetRechargeDialog() {

        // Uses the Material light dialog theme from Lollipop on; older versions get the builder's
        // default theme.
        AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog)
                : new AlertDialog.Builder(context);


        // The built dialog is kept in the static DialogManager.dialog field before it is shown and
        // styled.
        DialogManager.dialog = builder
                .setTitle(getString(R.string.dialog_set_recharge_title)).setMessage(getString(R.string.dialog_set_recharge_details))
                .setPositiveButton(getString(R.string.dialog_set_recharge_button_change), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.getInstance().trackEvent("clickChangeRecharge", "change");
                        Intent intent2 = new Intent(getActivity(), GeneralSettings.class);
                        startActivity(intent2);
                        getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    }
                })
                .setNegativeButton(getString(R.string.dialog_set_recharge_button_not), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.getInstance().trackEvent("clickChangeRecharge", "notNow");
                        // Not Now also rebuilds the metered member list before closing.
                        members = getMembersWithMeters();
                        dialog.dismiss();
                    }

                })

                .create();

        // Not cancelable, so back presses and outside taps do not close it; one of the two buttons
        // must be chosen.
        DialogManager.dialog.setCancelable(false);
        DialogManager.dialog.show();
        App.setDefaulDialogStyle(DialogManager.dialog, getActivity());
    }

    /**
     * Uses INVISIBLE rather than GONE, so the selector keeps its space in the layout. The tab and
     * balance labels switch to generic text, with a guest tab label for guests.
     */
    private void setOneMeterView() {

        try {

            HomeActivity.setAccountTabLabel(App.isUserAGuest() ? getString(R.string.tab_account_label_guest) : getString(R.string.tab_account_label));
            meterSelectionLinearLayout.setVisibility(View.INVISIBLE);
            txtAccountBalanceLbl.setText(getString(R.string.account_balance));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Filters the stored members to those with a meter. As a side effect it sets oneMeterOnly and
     * the selector: one meter gives the single-meter view, more shows the selector, and none
     * changes neither. A null stored list yields an empty list. It writes to static views, so
     * initUi must have run first.
     */
    public ArrayList<Member> getMembersWithMeters() {
        ArrayList<Member> members = prefs.getAllMembers();
        ArrayList<Member> newMembers = new ArrayList<Member>();

        if (members != null) {
            for (Member member : members) {
                if (member.getMeter() != null) {
                    newMembers.add(member);
                }
            }

            if (newMembers.size() == 1) {
                setOneMeterView();
                oneMeterOnly = true;
            } else if (newMembers.size() > 1) {
                oneMeterOnly = false;
                meterSelectionLinearLayout.setVisibility(View.VISIBLE);
            }
        }
        return newMembers;
    }

}
