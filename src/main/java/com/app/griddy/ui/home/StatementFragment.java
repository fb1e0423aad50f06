/*
 * Shows a monthly billing statement: when the page becomes visible it requests the billing summary
 * for the month in todayMonthYear, parses it into a BillingModel, and, if no meter is stored in
 * preferences, fetches and stores one before displayData fills the header, footer and expandable
 * cost list. The static userBilling serves as a cache shared by every instance: a successful fetch
 * sets it, while onStop and resetUserBilling clear it, so the next visibility change or onResume
 * fetches again. For guests without a home type, a home-type dialog blocks the page until a choice
 * triggers a fetch. changeOrderHelper fixes the order of the cost groups and fills any missing
 * group with a zero placeholder.
 */
package com.app.griddy.ui.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.components.CBTextView;
import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.ConnectivityStatus;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDBillingItem.BillingModel;
import com.app.griddy.data.GDBillingItem.GDBillingItem;
import com.app.griddy.data.GDBillingItem.GDBillingSubItem;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.data.GDInsightItem.Meter;
import com.app.griddy.data.GDInsightItem.MeterModel;
import com.app.griddy.data.GDInsightItem.SingleMeterPerAccountPolicy;
import com.app.griddy.data.GDParser;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.ui.home.adapters.CostExpandableAdapter;
import com.app.griddy.ui.home.interfaces.DateFilterClickListener;
import com.app.griddy.ui.shared.GriddyGuest;
import com.app.griddy.ui.shared.RatingDialog;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.DialogManager;
import com.app.griddy.utils.DialogResponse;
import com.app.griddy.utils.GDUtils;
import com.app.griddy.utils.Validation;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class StatementFragment extends Fragment implements View.OnClickListener {

    private static String TAG = "StatementFragment";
    /**
     * Instance handed out by newInstance and currentInstance; newInstance replaces it on every
     * call.
     */
    private static StatementFragment statementFragment;
    /**
     * Last parsed statement, static so it outlives a single fragment; null means the next
     * visibility change or onResume must fetch again.
     */
    private static BillingModel userBilling;
    private CBTextView txtBillDropDown;
    /**
     * exportUrl is rebuilt in onResume and opened by the export button. todayMonthYear is a "MMMM
     * yyyy" string whose first word is shown in the dropdown; getData and the retry calls read it.
     */
    public static String exportUrl, todayMonthYear;
    private LinearLayout llGuestBanner;
    private View view;
    private View exportBtn;
    private TextView txtDate, txtTotalAmount, txtBreakDownLabel, txtStatusBar, txtKwhUsed, txtAllInRate;
    private Member currentMember;
    private LinearLayout llHomeTypeDialog, costBreakdownFooter, statementBreakdownHeader, llSummaryStatusBar;
    private ImageButton imgButtonToolTip;
    private View blurView;
    private APrefs prefs = new APrefs();
    private LinearLayout llOfflineBanner;

    private DateFilterClickListener dateFilterClickListener;
    public ExpandableListView expandListCostBreakDown;
    /**
     * Last value given to setUserVisibleHint, replayed in onCreateView because the hint can arrive
     * before the view exists.
     */
    boolean isVisible;
    /**
     * Written by setDate and read by setStatusSummaryBar, so setDate has to run first, as it does
     * in displayData.
     */
    Boolean isPresentMonthSelected = true;
    private Context context;
    private GDUser user;
    /**
     * Reloaded from preferences in displayData; setDate and setStatusSummaryBar dereference it
     * without a null check, so a failure there is caught inside their try blocks.
     */
    private Meter meter;

    public static StatementFragment newInstance() {
        statementFragment = new StatementFragment();
        return statementFragment;
    }

    public static StatementFragment currentInstance() {
        // Lazily creates the shared instance when newInstance has not run yet.
        if (statementFragment == null) statementFragment = new StatementFragment();
        return statementFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because onCreate follows onAttach in the fragment lifecycle, this sets the month back to
        // the current calendar month after onAttach has stored the host's month.
        resetUserBilling();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // Takes the context from the container, so this fragment expects to be inflated into a
        // parent view.
        context = container.getContext();
        view = inflater.inflate(R.layout.fragment_billing, container, false);
        initUi();
        // Applies any visibility hint that arrived before the view was inflated.
        setUserVisibleHint(isVisible);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser && (view != null)) {
            currentMember = prefs.getCurrentMember();
            // The && binds tighter than the ||, so the dialog is skipped when the member has a
            // valid guest home type or the user is not a guest at all.
            if ((currentMember != null && Validation.isValid(currentMember.getGuestHomeType()) || !App.isUserAGuest())) {
                llHomeTypeDialog.setVisibility(View.GONE);
                blurView.setVisibility(View.GONE);
                enableBackgroundViews(true);
            } else {
                Analytics.getInstance().trackGuestModals("homeSize", "statement");
                enableBackgroundViews(false);
                // Background controls stay disabled until a home type is picked; the callback then
                // fetches the current month and re-enables them.
                GriddyGuest.showHomeTypeDialog(view, context, new DialogResponse() {
                    @Override
                    public void onSelection(String val) {
                        Analytics.getInstance().trackGuestUpdatHomesize(val, "statement");
                        getData(todayMonthYear);
                        enableBackgroundViews(true);
                    }
                });
            }
            Analytics.getInstance().trackPageView(getString(R.string.track_statement_breakdown), getActivity());
            RatingDialog ratingDialog = new RatingDialog(getActivity(), "Statement");
            ratingDialog.checkToShowRatingDialog();

            checkForGuest();

            if (!ConnectivityStatus.isNetworkAvailable(context)) {
                App.showOfflineBanner(llOfflineBanner, true, null);
            }
        }
        // Allows the drawer swipe only while this page is visible and blocks it when the page is
        // hidden.
        HomeActivity.currentInstance().enableStatementDrawerSwipe(isVisible);
        // Uses the cached statement when present; otherwise fetches the month held in
        // todayMonthYear.
        if (userBilling == null) {
            user = GDDataManager.get().getMe();
            getData(todayMonthYear);
        } else {
            displayData(userBilling);
        }
    }

    /**
     * Binds views and listeners. The list header and footer are inflated separately and only
     * attached later by breakDownCostHelper. Any exception is printed, which leaves the remaining
     * fields unbound.
     */
    public void initUi() {
        try {
            LinearLayout llDatesLayOut = (LinearLayout) view.findViewById(R.id.datesFilterLayout);
            txtBillDropDown = (CBTextView) view.findViewById(R.id.txtBillDropDown);
            llGuestBanner = (LinearLayout) view.findViewById(R.id.llGriddyGuestBanner);
            llDatesLayOut.setOnClickListener(this);
            exportBtn = view.findViewById(R.id.exportBtn);
            llHomeTypeDialog = (LinearLayout) view.findViewById(R.id.llHomeTypeDialog);
            llOfflineBanner = (LinearLayout) view.findViewById(R.id.llOfflineBanner);
            imgButtonToolTip = (ImageButton) view.findViewById(R.id.imgButtonToolTip);
            imgButtonToolTip.setOnClickListener(this);
            blurView = view.findViewById(R.id
                    .blurBackground);
            exportBtn.setOnClickListener(this);
            llOfflineBanner.setOnClickListener(this);
            // Inflated without a parent because the ExpandableListView adopts it as a header view.
            statementBreakdownHeader = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.statement_breakdown_header, null);
            txtBreakDownLabel = (TextView) statementBreakdownHeader.findViewById(R.id.txtBreakDownLabel);
            txtAllInRate = (TextView) statementBreakdownHeader.findViewById(R.id.txtAllInRate);
            txtKwhUsed = (TextView) statementBreakdownHeader.findViewById(R.id.txtKwhUsed);
            txtDate = (TextView) statementBreakdownHeader.findViewById(R.id.txtDate);
            llSummaryStatusBar = (LinearLayout) statementBreakdownHeader.findViewById(R.id.summaryStatusBarLL);
            txtStatusBar = (TextView) statementBreakdownHeader.findViewById(R.id.txtStatusBar);
            expandListCostBreakDown = (ExpandableListView) view.findViewById(R.id.expandableListCostBreakDown);
            expandListCostBreakDown.setDivider(null);
            expandListCostBreakDown.setGroupIndicator(null);
            expandListCostBreakDown.setClickable(true);
            costBreakdownFooter = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.content_savings_list_footer, null);
            txtTotalAmount = (TextView) costBreakdownFooter.findViewById(R.id.txtDefaultAmount);

            // Indexes billingItemsRearranged, the same list handed to the adapter, so group
            // positions match the list order. Group types other than the four listed send no
            // event.
            expandListCostBreakDown.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    String title = billingItemsRearranged.get(groupPosition).type;
                    switch (title) {
                        case "tdsp_cost":
                            Analytics.getInstance().trackEvent("expandLineItems", "tduCharges");
                            break;
                        case "wholesale_energy_cost":
                            Analytics.getInstance().trackEvent("expandLineItems", "wholesale");
                            break;
                        case "taxes_fees":
                            Analytics.getInstance().trackEvent("expandLineItems", "taxes&Fees");
                            break;
                        case "membership_fee":
                            Analytics.getInstance().trackEvent("expandLineItems", "membership");
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guests get the banner and tooltip button but no export; members get export with the banner
     * and tooltip hidden.
     */
    public void checkForGuest() {
        if (App.isUserAGuest()) {
            llGuestBanner.setVisibility(View.VISIBLE);
            GriddyGuest.setUpGuestBanner(llGuestBanner, GriddyGuest.GUEST_BANNER_STATEMENT, getActivity());
            exportBtn.setVisibility(View.GONE);
            imgButtonToolTip.setVisibility(View.VISIBLE);
        } else {
            llGuestBanner.setVisibility(View.GONE);
            exportBtn.setVisibility(View.VISIBLE);
            imgButtonToolTip.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the controls behind the home-type dialog so they cannot be used while it is shown.
     */
    public void enableBackgroundViews(boolean enableFlag) {
        imgButtonToolTip.setEnabled(enableFlag);
        view.findViewById(R.id.btnGoGriddy).setEnabled(enableFlag);
        if (expandListCostBreakDown != null) expandListCostBreakDown.setEnabled(enableFlag);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // onStop clears userBilling, so coming back to a visible page triggers a fresh fetch here.
        if (userBilling == null && isVisible) getData(todayMonthYear);
        try {
            // getMonthYear returns the year at index 0 and the month at index 1, matching how
            // getBillingData passes them to the billing request. The export URL is passed year
            // first, then month.
            ArrayList<String> data = GDUtils.getMonthYear(todayMonthYear);
            if (prefs != null && data != null && data.size() > 0) {
                exportUrl = GDUtils.createExportUrlHelper(prefs.getMember().getMemberId(), data.get(0), data.get(1), prefs.getNMToken());
                Log.i(TAG, "StatementFragment.exportUrl updated");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getData(final String monthYear) {
        // Single entry point used by the dialog callback, lifecycle hooks and the offline retry.
        getBillingData(monthYear);
    }

    /**
     * Shows a progress dialog and requests the summary for one month. On success it commits
     * monthYear into todayMonthYear, so a failed request keeps the old month. The dialog is
     * dismissed at once when a meter is stored; otherwise getMeterData dismisses it after loading
     * a meter. An empty month returns before any dialog is shown.
     */
    public void getBillingData(final String monthYear) {
        try {
            if (monthYear == null || monthYear.isEmpty()) {
                Log.i(TAG, "monthYear is empty");
                return;
            }
            App.showProgressDialog(getActivity());
            GDUser user = GDDataManager.get().getMe();
            final ArrayList<String> data = GDUtils.getMonthYear(monthYear);
            GDDataManager.get().getBillingInfo(user.getMemberId(),
                    data.get(1), data.get(0), new DataCallBack() {
                        @Override
                        public void update(DataUpdate dataUpdate) {
                            if (dataUpdate.code == 0) {
                                // The banner reflects whether this response came from cache, along
                                // with the cache date.
                                App.showOfflineBanner(llOfflineBanner, dataUpdate.fromCache, dataUpdate.lastCacheDate);
                                userBilling = GDParser.parseAndGetBillingModel((JsonObject) dataUpdate.data);
                                todayMonthYear = monthYear;
                                // The dropdown shows only the month word, e.g. the "MMMM" part of
                                // "MMMM yyyy".
                                txtBillDropDown.setText(todayMonthYear.split(" ")[0]);
                                if (isAdded() && userBilling != null) {
                                    // In demo mode the parsed month and year are replaced by the
                                    // requested ones, so the date label and status bar follow the
                                    // selected month.
                                    if (App.isUserInDemoMode()) {
                                        userBilling.setMonth(data.get(1));
                                        userBilling.setYear(data.get(0));
                                    }
                                    meter = prefs.getMeter();
                                    if (meter != null) {
                                        App.dismissProgressDialog();
                                        displayData(userBilling);
                                    } else {
                                        getMeterData(user);
                                    }
                                }
                            } else {
                                App.dismissProgressDialog();
                                App.toast(getString(R.string.error_general));
                                Analytics.getInstance().trackEventRequestFailed("statement", "billing/summary", dataUpdate.message);
                            }
                            // Runs on both success and failure. After a failure it reselects the
                            // previously committed month in the host's month list.
                            HomeActivity.homeActivity.getBillingMonthsAdapter().updateSelection(todayMonthYear);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            App.dismissProgressDialog();
        }
    }

    /**
     * Fetches the member's meters, picks one with SingleMeterPerAccountPolicy and stores it in
     * preferences, where displayData reads it back. If no meter is returned or none is picked,
     * nothing is displayed. The progress dialog is dismissed on any response.
     */
    private void getMeterData(final GDUser user) {
        try {
            if (user != null && Validation.isValid(user.getMemberId()))
                GDDataManager.get().getMeter(user.getMemberId(), new DataCallBack() {
                    @Override
                    public void update(DataUpdate dataUpdate) {
                        App.dismissProgressDialog();
                        if (dataUpdate.code == 0) {
                            MeterModel meterModel = GDParser.parseAndGetMeterModel((JsonObject) dataUpdate.data);
                            if (meterModel != null && meterModel.getMeters() != null && meterModel.getMeters().size() > 0) {
                                Meter selectedMeter = SingleMeterPerAccountPolicy.getCorrectMeterForAccount(meterModel);
                                if (selectedMeter != null) {
                                    prefs.putMeter(selectedMeter);
                                    displayData(userBilling);
                                }
                            }
                        } else {
                            Analytics.getInstance().trackEventRequestFailed("statement", "meter/get_meter", dataUpdate.message);
                        }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
            App.dismissProgressDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id for the four listeners registered in initUi.
        switch (v.getId()) {
            case R.id.datesFilterLayout:
                dateFilterClickListener.dateFilterClicked();
                break;
            case R.id.exportBtn:
                // The export event is tracked even when no valid URL exists and nothing opens.
                Analytics.getInstance().trackMixpanelSupExport(todayMonthYear);
                if (Validation.isValid(exportUrl)) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(exportUrl));
                    startActivity(browserIntent);
                }
                break;
            case R.id.imgButtonToolTip:
                DialogManager.openToolTipDialog(DialogManager.TOOLTIP_STATEMENT, getActivity());
                break;
            case R.id.llOfflineBanner:
                offlineBannerClick();
                break;

        }
    }

    /**
     * Hides the banner, then retries the fetch after 1000 ms through a Handler tied to the calling
     * thread's looper, the main thread for click events.
     */
    public void offlineBannerClick() {
        App.showOfflineBanner(llOfflineBanner, false, null);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData(todayMonthYear);
            }
        }, 1000);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement DateFilterClickListener; it supplies the initial
            // month and receives date-filter taps. Any other host fails here with a descriptive
            // ClassCastException.
            dateFilterClickListener = (DateFilterClickListener) context;
            todayMonthYear = dateFilterClickListener.onBillingFragmentAttach();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DateFilterClickListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        // Drops the cached statement so the page refetches when it is shown again.
        userBilling = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

    }

    /**
     * Static, so it resets the cache shared by all instances and sets the month to the current one
     * in "MMMM yyyy" form.
     */
    public static void resetUserBilling() {
        userBilling = null;
        todayMonthYear = new SimpleDateFormat("MMMM yyyy").format(Calendar
                .getInstance().getTime());
    }

    /**
     * Fills every part of the page from one statement. setDate must come before
     * setStatusSummaryBar because of isPresentMonthSelected. A null bill skips the header and
     * footer but still builds the list, which then holds four placeholders. An exception in an
     * earlier step skips the list rebuild.
     */
    private void displayData(BillingModel bill) {
        meter = prefs.getMeter();
        userBilling = bill;
        try {
            ArrayList<GDBillingItem> billingItems = null;
            if (bill != null) {
                setAllInRateAndKhwUsed(bill.getAllInRate(), bill.getKwh_used());
                setDate(bill.getMonth(), bill.getYear());
                setStatusSummaryBar(bill);
                setTotal(bill.getTotal_amount());
                billingItems = GDDataManager.get().getEnergyCost(bill);
            }
            breakDownCostHelper(billingItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAllInRateAndKhwUsed(String allInRate, String kwhUsed) {
        // Float.valueOf throws on a null or non-numeric string; displayData catches that. With
        // zero kWh the rate is shown as "0.0¢" instead of the formatted rate.
        Float kWhValue = Float.valueOf(kwhUsed);
        txtAllInRate.setText(kWhValue == 0.0f ? "0.0¢" : AUtils.formatEnergyPrice(allInRate));
        // Rounds the usage before formatting, e.g. "1234.6" gives 1235.
        txtKwhUsed.setText(AUtils.formatNumberWithCommas(String.valueOf(Math.round(kWhValue))));
    }

    /**
     * Builds the period label for the selected month from today's date and the meter's start date,
     * end date and status. Months are compared as unpadded strings from the "M" pattern, so the
     * bill month must be unpadded too, e.g. "3" rather than "03". A missing meter throws, is
     * caught, and leaves the previous label unchanged.
     */
    private void setDate(String monthSelected, String yearSelected) {
        try {
            Date date = Calendar.getInstance().getTime();
            String formattedDate = new SimpleDateFormat("MMMM dd, yyyy").format(date);
            String currentMonth = new SimpleDateFormat("M").format(date);
            String currentMonthWithZeros = new SimpleDateFormat("MM").format(date);
            String currentYear = new SimpleDateFormat("yyyy").format(date);
            String currentDay = new SimpleDateFormat("d").format(date);

            Date startDate = null;
            String meterStartMonth, meterStartYear, meterStartDay;
            meterStartMonth = meterStartYear = meterStartDay = "";
            if (Validation.isValid(meter.getStartDate())) {
                startDate = new SimpleDateFormat("yyyy-MM-dd").parse(meter.getStartDate());
                meterStartMonth = new SimpleDateFormat("M").format(startDate);
                meterStartYear = new SimpleDateFormat("yyyy").format(startDate);
                meterStartDay = new SimpleDateFormat("d").format(startDate);
            }

            Date meterEndDate;
            String meterEndMonth;
            String meterEndYear;
            String meterEndDay;
            meterEndDay = meterEndMonth = meterEndYear = "";
            if (Validation.isValid(meter.getEndDate())) {
                meterEndDate = new SimpleDateFormat("yyyy-MM-dd").parse(meter.getEndDate());
                meterEndMonth = new SimpleDateFormat("M").format(meterEndDate);
                meterEndYear = new SimpleDateFormat("yyyy").format(meterEndDate);
                meterEndDay = new SimpleDateFormat("d").format(meterEndDate);
            }
            // The "M" pattern accepts a month with or without a leading zero, pinned to day 1 of
            // the bill's month.
            Date billMonthDate = new SimpleDateFormat("yyyy-M-dd").parse(yearSelected + "-" + monthSelected + "-01");
            String monthName = new SimpleDateFormat("MMMM").format(billMonthDate);

            Calendar monthCal = Calendar.getInstance();
            monthCal.setTime(billMonthDate);
            // Moves to the last day of the bill month, e.g. "29" for February in a leap year, used
            // as the end of a meter-start range.
            monthCal.set(Calendar.DAY_OF_MONTH, monthCal.getActualMaximum(Calendar.DAY_OF_MONTH));
            String numberOfDaysInAMonth = new SimpleDateFormat("dd").format(monthCal.getTime());

            isPresentMonthSelected = currentMonth.equals(monthSelected) && currentYear.equals(yearSelected);
            Boolean isMeterStartMonthSelected = monthSelected.equals(meterStartMonth) && yearSelected.equals(meterStartYear);
            Boolean isMeterEndMonthSelected = monthSelected.equals(meterEndMonth) && yearSelected.equals(meterEndYear);
            Boolean isPendingConnection = meter.getStatus().getStatus().equals("pending_connection");
            Boolean isDisconnected = meter.getStatus().getStatus().equals("disconnected");
            // For a disconnected meter in the current month (unless the meter ended this month),
            // or a pending meter in the current month, the label is today's full date.
            if ((isDisconnected && isPresentMonthSelected && !isMeterEndMonthSelected) || isPendingConnection && isPresentMonthSelected) {
                txtDate.setText(formattedDate);
            } else if (isMeterStartMonthSelected && !isPresentMonthSelected
                    && meterStartDay.equals("1")) {
                txtDate.setText(monthName + " " + yearSelected);
            } else if (isMeterStartMonthSelected) {
                String startDateRange = new SimpleDateFormat("d").format(startDate);
                String lastDayOfTheMonth = numberOfDaysInAMonth;
                if (isPresentMonthSelected) {
                    lastDayOfTheMonth = currentDay;
                }
                if (!startDateRange.equals(lastDayOfTheMonth)) {
                    startDateRange = startDateRange + " - " + lastDayOfTheMonth;
                } else {
                    startDateRange = meterStartDay;
                }
                txtDate.setText(monthName + " " + startDateRange + ", " + yearSelected);
            } else if (isMeterEndMonthSelected) {
                String startDateRange = "1";
                String lastDayOfTheMonth = meterEndDay;
                if (!lastDayOfTheMonth.equals("1")) {
                    startDateRange = startDateRange + " - " + lastDayOfTheMonth;
                }
                txtDate.setText(monthName + " " + startDateRange + ", " + yearSelected);
            } else if (isPresentMonthSelected) {
                String startDayOfTheMonth = "1";
                String lastDayOfTheMonth = currentDay;
                if (!lastDayOfTheMonth.equals("1")) {
                    startDayOfTheMonth = startDayOfTheMonth + " - " + lastDayOfTheMonth;
                }
                txtDate.setText(monthName + " " + startDayOfTheMonth + ", " + yearSelected);
            } else {
                txtDate.setText(monthName + " " + yearSelected);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one notice in priority order: disconnected meter, pending connection, last month still
     * finalizing, zero usage in the current month; otherwise the bar is hidden. Relies on meter
     * and on isPresentMonthSelected from setDate.
     */
    private void setStatusSummaryBar(BillingModel bill) {
        Date todayDate = Calendar.getInstance().getTime();

        // The digit 6 is not a pattern letter, so it is printed literally and the result names the
        // sixth of the current month.
        String todayFormattedDate = new SimpleDateFormat("MMMM 6, yyyy").format(todayDate);
        String todayMonthNo = new SimpleDateFormat("M").format(todayDate);

        Calendar cal = Calendar.getInstance();
        // The date six days back lies in the previous month only during the first six days of a
        // month, e.g. on day 4. On day 7 it lands on day 1 of the same month, so the finalizing
        // notice stops.
        cal.add(Calendar.DATE, -6);
        Date sixDaysAgoDate = cal.getTime();
        String sixDaysAgoMonthNo = new SimpleDateFormat("M").format(sixDaysAgoDate);
        String sixDaysAgoYear = new SimpleDateFormat("yyyy").format(sixDaysAgoDate);
        String sixDaysAgoMonthName = new SimpleDateFormat("MMMM").format(sixDaysAgoDate);

        if (meter.getStatus().getStatus().equals("disconnected")) {
            llSummaryStatusBar.setVisibility(View.VISIBLE);
            llSummaryStatusBar.setBackground(getResources().getDrawable(R.drawable.rec_statement_page_inactive_meter));
            txtStatusBar.setText(getString(R.string.meter_no_loger_active));
            txtStatusBar.setTextColor(getResources().getColor(R.color.cherry));
        } else if (meter.getStatus().getStatus().equals("pending_connection")) {
            llSummaryStatusBar.setVisibility(View.VISIBLE);
            llSummaryStatusBar.setBackground(getResources().getDrawable(R.drawable.rec_statement_page_notice));
            txtStatusBar.setText(getString(R.string.statement_will_update));
            txtStatusBar.setTextColor(getResources().getColor(R.color.neutral03));
        } else if (sixDaysAgoMonthNo.equals(bill.getMonth())
                && sixDaysAgoYear.equals(bill.getYear()) && !sixDaysAgoMonthNo.equals(todayMonthNo)) {
            llSummaryStatusBar.setVisibility(View.VISIBLE);
            llSummaryStatusBar.setBackground(getResources().getDrawable(R.drawable.rec_statement_page_notice));
            txtStatusBar.setTextColor(getResources().getColor(R.color.neutral03));
            txtStatusBar.setText(getString(R.string.meter_data_will_finalize));
            // Combines the previous month's name, the message and the sixth of the current month.
            String text = sixDaysAgoMonthName + " " + getString(R.string.meter_data_will_finalize) + " " + todayFormattedDate;
            txtStatusBar.setText(text);
        } else if (bill.getKwh_used().equals("0")
                && isPresentMonthSelected) {
            llSummaryStatusBar.setVisibility(View.VISIBLE);
            llSummaryStatusBar.setBackground(getResources().getDrawable(R.drawable.rec_statement_page_notice));
            txtStatusBar.setText(getString(R.string.delay_in_receiving_meter_data));
            txtStatusBar.setTextColor(getResources().getColor(R.color.neutral03));
        } else {
            llSummaryStatusBar.setVisibility(View.GONE);
        }
    }

    public void setTotal(String total) {
        txtTotalAmount.setText(AUtils
                .formatFloatingPointNumbersWithCommasAndDollarSign(total));
    }

    /**
     * Stores the ordered list where the expand listener can reach it. Removing the header and
     * footer before adding them keeps repeated displays from attaching them twice.
     */
    public void breakDownCostHelper(ArrayList<GDBillingItem> billingItems) {
        Log.i(TAG, " breakDownCostHelper() " + billingItems);
        billingItemsRearranged = changeOrderHelper(billingItems);
        CostExpandableAdapter adapter = new CostExpandableAdapter(getActivity(), billingItemsRearranged);

        if (expandListCostBreakDown != null) {
            expandListCostBreakDown.removeFooterView(costBreakdownFooter);
            expandListCostBreakDown.addFooterView(costBreakdownFooter);
            expandListCostBreakDown.removeHeaderView(statementBreakdownHeader);
            expandListCostBreakDown.addHeaderView(statementBreakdownHeader);
            expandListCostBreakDown.setAdapter(adapter);
        }
    }

    /**
     * Groups as shown by the adapter; the expand listener looks items up here by group position.
     */
    ArrayList<GDBillingItem> billingItemsRearranged;

    // Orders items as wholesale, TDU, membership, taxes; adds a placeholder item for each one missing.
    private ArrayList<GDBillingItem> changeOrderHelper(ArrayList<GDBillingItem> billingItems) {
        ArrayList<GDBillingItem> rearrangedItems = new ArrayList<>();
        try {
            // Only items with a non-zero value count. Types match by substring, every match is
            // added in input order, and items of any other type are dropped. A real item with
            // value 0 is replaced by its placeholder.
            if (billingItems != null) {
                boolean foundGDWholesale = false;
                boolean foundTDUCharges = false;
                boolean foundMembership = false;
                boolean foundTaxes = false;
                for (int i = 0; i < billingItems.size(); i++) {
                    GDBillingItem item = billingItems.get(i);
                    if (item.type.contains("wholesale_energy_cost") && item.value != 0) {
                        rearrangedItems.add(item);
                        foundGDWholesale = true;
                    }
                }
                if (!foundGDWholesale) {
                    GDBillingItem item = getWholesaleEnergyNewItem();
                    rearrangedItems.add(item);
                }
                for (int i = 0; i < billingItems.size(); i++) {
                    GDBillingItem item = billingItems.get(i);
                    if (item.type.contains("tdsp_cost") && item.value != 0) {
                        rearrangedItems.add(item);
                        foundTDUCharges = true;
                    }
                }
                if (!foundTDUCharges) {
                    GDBillingItem item = getTDSPCostNewItem();
                    rearrangedItems.add(item);
                }
                for (int i = 0; i < billingItems.size(); i++) {
                    GDBillingItem item = billingItems.get(i);
                    if (item.type.contains("membership_fee") && item.value != 0) {
                        // Relabels the first sub-item of the membership item in place, which
                        // assumes it has at least one sub-item and changes the caller's object.
                        GDBillingSubItem subItem = item.getSubItems().get(0);
                        subItem.itemName = getMembershipSubItem();
                        rearrangedItems.add(item);
                        foundMembership = true;
                    }
                }
                if (!foundMembership) {
                    GDBillingItem item = getMembershipNewItem();
                    rearrangedItems.add(item);
                }
                for (int i = 0; i < billingItems.size(); i++) {
                    GDBillingItem item = billingItems.get(i);
                    if (item.type.contains("taxes_fees") && item.value != 0) {
                        rearrangedItems.add(item);
                        foundTaxes = true;
                    }
                }
                if (!foundTaxes) {
                    GDBillingItem item = getTaxesAndFeesNewItem();
                    rearrangedItems.add(item);
                }
            } else {
                GDBillingItem wholesaleItem = getWholesaleEnergyNewItem();
                rearrangedItems.add(wholesaleItem);
                GDBillingItem tdspItem = getTDSPCostNewItem();
                rearrangedItems.add(tdspItem);
                GDBillingItem membershipItem = getMembershipNewItem();
                rearrangedItems.add(membershipItem);
                GDBillingItem taxesItem = getTaxesAndFeesNewItem();
                rearrangedItems.add(taxesItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rearrangedItems;
    }

    /**
     * Placeholder group worth 0 with one zero-valued sub-item explaining that there is no usage.
     * The next two builders and the taxes builder follow the same pattern.
     */
    public GDBillingItem getWholesaleEnergyNewItem() {
        String itemName = getString(R.string.no_electricity_usage);
        GDBillingItem item = new GDBillingItem(getString(R.string.wholesale_electricity), "wholesale_energy_cost", "", 0f);
        ArrayList<GDBillingSubItem> subItems = new ArrayList<>();
        GDBillingSubItem subItem = new GDBillingSubItem(itemName, 0f, false);
        subItems.add(subItem);
        item.subItems = subItems;
        return item;
    }

    public GDBillingItem getTDSPCostNewItem() {
        String itemName = getString(R.string.no_tdu_delivery_charges);
        GDBillingItem item = new GDBillingItem(getString(R.string.tdu_delivery_charges), "tdsp_cost", "", 0f);
        ArrayList<GDBillingSubItem> subItems = new ArrayList<>();
        GDBillingSubItem subItem = new GDBillingSubItem(itemName, 0f, false);
        subItems.add(subItem);
        item.subItems = subItems;
        return item;
    }

    /**
     * Chooses the placeholder text: a disconnected meter shows no membership, free months with a
     * valid end date show "free until" plus that date, and anything else shows the coming-soon
     * text. Reads userBilling, which displayData sets before the list is built.
     */
    public GDBillingItem getMembershipNewItem() {
        String itemName;
        if (meter != null && meter.getStatus().getStatus().equals("disconnected"))
            itemName = getString(R.string.no_membership);
        else if (userBilling.getFreeMembership() != null && userBilling.getFreeMembership().hasFreeMonths() && Validation.isValid(userBilling.getFreeMembership().getDate())) {
            itemName = getString(R.string.free_until) + AUtils.getFormattedDate(userBilling.getFreeMembership().getDate());
        } else {
            itemName = getString(R.string.free_membership_coming_your_way);
        }
        GDBillingItem item = new GDBillingItem(getString(R.string.griddy_membership), "membership_fee", "", 0f);
        ArrayList<GDBillingSubItem> subItems = new ArrayList<>();
        GDBillingSubItem subItem = new GDBillingSubItem(itemName, 0f, false);
        subItems.add(subItem);
        item.subItems = subItems;
        return item;
    }

    public GDBillingItem getTaxesAndFeesNewItem() {
        String itemName = getString(R.string.no_taxes_and_fees);
        GDBillingItem item = new GDBillingItem(getString(R.string.taxes_and_fees), "taxes_fees", "", 0f);
        ArrayList<GDBillingSubItem> subItems = new ArrayList<>();
        GDBillingSubItem subItem = new GDBillingSubItem(itemName, 0f, false);
        subItems.add(subItem);
        item.subItems = subItems;
        return item;
    }

    public String getMembershipSubItem() {
        String itemName;
        // A missing or residential meter gets the residential label; any other rate class gets the
        // business label plus the formatted tier name.
        if (meter == null || meter.getRateClass().equals("residential")) {
            itemName = getString(R.string.residential_membersip);
        } else {
            itemName = getString(R.string.business) + AUtils.getFormattedTierName(meter.getTierName());
        }
        // When free months end in the bill's own month, the label becomes "free until" plus the
        // date. The bill's unpadded month and year, joined as "month/year", must match the
        // formatted end date.
        if (userBilling.getFreeMembership() != null && userBilling.getFreeMembership().hasFreeMonths()
                && AUtils.getFormattedMYYYY(userBilling.getFreeMembership().getDate()).equals(userBilling.getMonth() + "/" + userBilling.getYear())) {
            itemName = getString(R.string.free_until) + AUtils.getFormattedDate(userBilling.getFreeMembership().getDate());
        }
        return itemName;
    }
}
