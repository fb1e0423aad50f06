/*
 * Hosts the signed-in home screen: a five-page pager driven by a tab bar, a side drawer that lists
 * billing months for the statement page, and startup checks for remote config, maintenance mode
 * and forced updates. onCreate builds the pager and tabs, picks the opening tab from intent
 * extras, then runs the maintenance check and Iterable push registration. onResume refreshes the
 * language, analytics and Pushwoosh registration each time the screen returns. Page switches are
 * recorded on a static back stack that onBackPressed unwinds before leaving. Static fields hold
 * the latest instance, the tab bar and the blur overlay, so fragments and other classes can reach
 * them.
 */
package com.app.griddy.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.components.NonSwipeableViewPager;
import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.ConnectivityStatus;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.pushNotifications.GriddyNotificationService;
import com.app.griddy.pushNotifications.GriddyPushwooshNotificationFactory;
import com.app.griddy.ui.accounts.signUp.SignUpUserNameActivity;
import com.app.griddy.ui.dialog.ThreeButtonBottomDialog;
import com.app.griddy.ui.dialog.UpdateSuccessDialog;
import com.app.griddy.ui.home.adapters.SimpleAdapter;
import com.app.griddy.ui.home.adapters.SimpleSectionedRecyclerViewAdapter;
import com.app.griddy.ui.home.interfaces.DateFilterClickListener;
import com.app.griddy.ui.home.savings.SavingsFragment;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.ui.shared.LandingActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.DialogManager;
import com.app.griddy.utils.GDUtils;
import com.app.griddy.utils.Validation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.iterable.iterableapi.IterableApi;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.exception.RegisterForPushNotificationsException;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.inapp.PushwooshInApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * Serves as the date-filter listener for the statement page, the click listener for the demo
 * banner, and the callback for the push registration started in onResume.
 */
public class HomeActivity extends BaseActivity implements DateFilterClickListener, View.OnClickListener, Callback<String, RegisterForPushNotificationsException> {
    public static final int NUMBERS_WILL_FINALIZE_VISIBLE=1;
    public static final int NUMBERS_WILL_FINALIZE_INVISIBLE=2;
    /**
     * Pages left behind, most recent on top; onPageSelected pushes and onBackPressed pops. It is
     * recreated empty in each onCreate, so a new instance starts with no history.
     */
    public static Stack<Integer> mainMenuBackStack;
    /**
     * Set false only around the pop in onBackPressed, so returning to a page is not itself
     * recorded as a new step.
     */
    public static boolean saveToBackStack;
    /**
     * Page shown before the current selection event; it is the value pushed when the page changes.
     */
    public static int mainMenuCurrentPage;
    public static final int ACTUAL_SAVINGS_TAB = 0;
    public static final int USAGE_TAB = 1;
    public static final int PRICE_TAB = 2;
    /**
     * Same index as PRICE_TAB, so the default opening page, and the page shown after a push
     * receive event, is the price page.
     */
    public static final int DEFAULT_TAB = 2;
    public static final int STATEMENT_TAB = 3;
    public static final int ACCOUNT_TAB = 4;
    /**
     * Returned by getCount, so setupTabIcons can rely on tabs 0 through 4 existing.
     */
    public static final int TOTAL_TABS = 5;
    /**
     * Loaded from assets in initUi and applied by changeTabsFont; it is static because
     * changeTabsFont is static.
     */
    public static Typeface gilroyRegulartypeface;
    Fragment fragment = null;
    // reference to current instance
    public static HomeActivity homeActivity;
    private NonSwipeableViewPager mViewPager;
    private static TabLayout tabs;
    private DrawerLayout mDrawerLayout;
    private APrefs prefs = new APrefs();
    private GDUser user;
    private LinearLayout mLlDemoHolder;
    /**
     * Overlay shown while maintenance mode is on and hidden otherwise.
     */
    public static View blurView;
    /**
     * Read from the "viewDemoMode" intent extra, false when the extra is absent.
     */
    public static boolean viewDemoMode;
    private static String TAG = "HomeActivity";
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private RecyclerView mRecyclerView;
    private SimpleAdapter mAdapter;
    private SimpleSectionedRecyclerViewAdapter mSectionedAdapter;
    private GriddyNotificationService griddyNotificationService;
    private GriddyPushwooshNotificationFactory griddyPushwooshNotificationFactory;
    private PushwooshInApp pushwooshInApp;
    private Context context;
    /**
     * Last force-update dialog shown; updateNeeded checks it to avoid opening a second one.
     */
    private AlertDialog updateDialog;

    /**
     * Returns the instance stored by the most recent onCreate, or null if none has run yet.
     */
    public static HomeActivity currentInstance() {
        return homeActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Starts an asynchronous fetch; its result is handled later in the listener inside
            // loadRemoteConfig, not before the next line runs.
            loadRemoteConfig();
            context = this;
            viewDemoMode = getIntent().getBooleanExtra("viewDemoMode", false);

            setContentView(R.layout.activity_home);

            homeActivity = this;

            user = prefs.getMember();
            mainMenuBackStack = new Stack<>();

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            initUi();
            // Create the adapter that will return a fragment for each of the
            // tabs of the activity.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

            // Set up the ViewPager with the sections adapter.
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            mRecyclerView = (RecyclerView) navigationView.findViewById(R.id.listBillingDates);
            mViewPager = (NonSwipeableViewPager) findViewById(R.id.container);
            tabs = (TabLayout) findViewById(R.id.tabs);

            // setupWithViewPager creates one tab per adapter page, which is what lets
            // setupTabIcons call getTabAt for positions 0 to 4.
            mViewPager.setAdapter(mSectionsPagerAdapter);
            tabs.setupWithViewPager(mViewPager);
            tabs.setTabMode(TabLayout.MODE_FIXED);

            setupTabIcons();

            // No swipe between tabs
            mViewPager.setPagingEnabled(false);
            // From tab 0 this keeps pages 1 to 3, so only page 4 can be destroyed; from the middle
            // tab all five pages stay alive.
            mViewPager.setOffscreenPageLimit(3);// keeps up to 3 fragments on each side of the current tab alive
            // Read before the opening tab is set below, so it holds the pager's initial page.
            mainMenuCurrentPage = mViewPager.getCurrentItem();
            saveToBackStack = true;
            // Every page change, whether from a tab tap or a setCurrentItem call, passes through
            // onPageSelected.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    Log.i(HomeActivity.TAG, "backstack onPageSelected: " + position);
                    if (HomeActivity.saveToBackStack)
                        mainMenuBackStack.push(mainMenuCurrentPage);
                    mainMenuCurrentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // A push notification can name the tab to open; an unknown name leaves selectedTab at
            // -1, so the default rule below applies.
            String tab = getIntent().getStringExtra("OPEN_TAB_FROM_NOTIFICATION");
            int selectedTab = -1;
            if (Validation.isValid(tab)) {
                // Marks this launch as coming from a notification for the rest of the app.
                App.appOpenFromNotification = true;
                switch (tab) {

                    case "savings":
                        selectedTab = ACTUAL_SAVINGS_TAB;
                        break;
                    case "usage":
                        selectedTab = USAGE_TAB;
                        break;
                    case "price":
                        selectedTab = PRICE_TAB;
                        break;
                    case "statement":
                        selectedTab = STATEMENT_TAB;
                        break;
                    case "account":
                        selectedTab = ACCOUNT_TAB;
                        break;
                    default:
                        selectedTab = -1;
                        break;
                }
                if (selectedTab == ACTUAL_SAVINGS_TAB) {
                    selectedTab = ACTUAL_SAVINGS_TAB;
                } else if (selectedTab == USAGE_TAB) {
                    selectedTab = USAGE_TAB;
                } else if (selectedTab == PRICE_TAB) {
                    selectedTab = PRICE_TAB;
                } else if (selectedTab == STATEMENT_TAB) {
                    selectedTab = STATEMENT_TAB;
                } else if (selectedTab == ACCOUNT_TAB) {
                    selectedTab = ACCOUNT_TAB;
                }
            }
            // True only when GOTO_PROFILE_PAGE is absent or false and the user's email is among
            // the logged-in users or the user is a guest. A registered user whose email is not in
            // that list, or who arrives with GOTO_PROFILE_PAGE, lands on the account tab.
            Boolean profileComplete = !getIntent().getBooleanExtra("GOTO_PROFILE_PAGE", false) && (APrefs.isEmailInLoggedInUsers(user.getEmailAddress()) || App.isUserAGuest());
            // Checked first, so an incomplete profile outranks both the add-funds dialog and a tab
            // named by a notification.
            if (!profileComplete && !App.isUserAGuest()) {
                mViewPager.setCurrentItem(ACCOUNT_TAB);
            }else if(getIntent().getBooleanExtra("SHOW_ADD_FUNDS_SUCCES_DIALOG",false)){
                mViewPager.setCurrentItem(ACCOUNT_TAB);
                showUpdateSuccessDialog(UpdateSuccessDialog.UPDATE_ADD_FUNDS);
            }else if(selectedTab != -1){
                mViewPager.setCurrentItem(selectedTab);
            }else {
                mViewPager.setCurrentItem(DEFAULT_TAB);
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Sits after the try, so it is reached even when setup throws; both calls read the stored
        // user and views set up above.
        checkToShowMaintenanceDialog();
        registerForIterable();
    }

    public void registerForIterable() {
        // Iterable push is registered only when the stored user has a valid email address.
        if (Validation.isValid(user.getEmailAddress())) {
            IterableApi.getInstance().setEmail(user.getEmailAddress());
            IterableApi.getInstance().registerForPush();
        }
    }

    /**
     * Unlocked lets the billing-month drawer be swiped open; locked-closed keeps it shut and
     * blocks the swipe.
     */
    public void enableStatementDrawerSwipe(boolean enable) {
        mDrawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void checkToShowMaintenanceDialog() {
        // The fetch started in onCreate completes asynchronously, so this reads whatever values
        // were already active when onCreate reached this call.
        if(App.mFirebaseRemoteConfig.getBoolean("MaintenanceMode")){
            DialogManager.showMaintenanceDialog(this);
            // blurView is static and set in initUi, so this dims the screen behind the maintenance
            // dialog.
            blurView.setVisibility(View.VISIBLE);
        }else {
            blurView.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG,"onDestroy HomeActiviy");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG,"onResume activiy");
        // The stored language defaults to "English", so the first resume under an English locale
        // does not reload; any change of the device language stores the new name and restarts the
        // activity through reload.
        String currentlanguage = Locale.getDefault().getDisplayLanguage();
        if(!prefs.get("language","English").equals(currentlanguage)){
            prefs.setString("language",currentlanguage);
            reload();
        }
        // Fetched again on every resume, so a raised minimum version is noticed without a restart;
        // the guard in updateNeeded keeps the two fetches from stacking dialogs.
        loadRemoteConfig();
        // Reads the member again instead of using the field, so analytics gets the id stored at
        // this moment.
        GDUser user = new APrefs().getMember();
        Analytics.getInstance().mixpanelIdentify(user.getUserId());
        Analytics.getInstance().trackAppVersion();
        ConnectivityStatus.checkActiveConnection(context);
        pushwooshInApp = PushwooshInApp.getInstance();
        // This activity is the callback, so the registration result comes back through process.
        Pushwoosh.getInstance().registerForPushNotifications(this);
        // The device id is sent to the backend until a call returns code 0; the flag then stops
        // later resumes from sending it again. A failed call leaves the flag unset, so the next
        // resume retries.
        if(!prefs.get("DEVICE_HARDWAREID_REGISTERED",false)) {
            GDDataManager.get().getApiClient().registerDevice(Pushwoosh.getInstance().getHwid(), new DataCallBack() {
                @Override
                public void update(DataUpdate dataUpdate) {
                    if (dataUpdate.code == 0) {
                        prefs.setBoolean("DEVICE_HARDWAREID_REGISTERED", true);
                    }
                }
            });
        }
        if(getIntent().getBooleanExtra("PUSH_RECEIVE_EVENT", false)){
            mViewPager.setCurrentItem(DEFAULT_TAB);
            // Removing the extra makes this a one-time jump: later resumes with the same intent
            // keep whatever tab the user chose.
            getIntent().removeExtra("PUSH_RECEIVE_EVENT");
        }
    }

    private void initUi() {
        mLlDemoHolder = (LinearLayout) findViewById(R.id.llDemoHolder);
        // Hidden at start; taps on it are handled in onClick as leaving demo mode.
        mLlDemoHolder.setVisibility(View.GONE);
        blurView = findViewById(R.id.blurBackground);
        mLlDemoHolder.setOnClickListener(this);
        gilroyRegulartypeface = Typeface.createFromAsset(getAssets(), "Gilroy-Regular.otf");
    }

    /**
     * Positions match the tab constants: 0 actual savings, 1 usage, 2 price, 3 statement, 4
     * account. The adapter's page titles are empty, so these labels are the only text the tabs
     * show.
     */
    private void setupTabIcons() {
        tabs.getTabAt(2).setIcon(R.drawable.tab_meter_selector).setText(getString(R.string.tab_cost_label));
        tabs.getTabAt(1).setIcon(R.drawable.tab_usage_selector).setText(getString(R.string.tab_usage_label));
        tabs.getTabAt(3).setIcon(R.drawable.tab_billing_selector).setText(getString(R.string.tab_savings_label));
        tabs.getTabAt(4).setIcon(R.drawable.tab_profile_selector).setText(getString(R.string.tab_account_label));
        tabs.getTabAt(0).setIcon(R.drawable.tab_savings_selector).setText(getString(R.string.tab_actual_savings_label));
        // Runs after the labels are set, so each tab's TextView receives the custom typeface.
        changeTabsFont();
    }

    /**
     * Static, and works on the tab bar stored by the last onCreate, so it can only be used after
     * that has run. The font is applied again after the new text.
     */
    public static void setAccountTabLabel(String label) {
        tabs.getTabAt(4).setText(label);
        changeTabsFont();
    }

    /**
     * Walks the tab bar's first child, which holds one view per tab, and sets the typeface on
     * every TextView inside those tab views; other children such as icons are left alone.
     */
    private static void changeTabsFont() {
        ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(gilroyRegulartypeface);
                }
            }
        }
    }
    public static void getDrawerLayout(){

    }

    @Override
    public Context getChildContext() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action; other items go to the
            // base class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void dateFilterClicked() {
        // Toggles the billing-month drawer on the start edge.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public String onBillingFragmentAttach() {
         // Builds the drawer's month list from the meter start month up to the current month and
         // returns the label of the newest month.
         Member member = prefs.getCurrentMember();
        String dateToShowInitially = "";
        Date date = Calendar.getInstance().getTime();
        Date startDate = Calendar.getInstance().getTime();

        // Without a member, a meter or a valid start date, both dates stay at now and the list
        // holds only the current month. A start date that fails to parse, or lies at or after now,
        // is clamped to now the same way.
        if (member != null && member.getMeter() != null && Validation.isValid(member.getMeter().getStartDate())) {
            date = GDUtils.getDateFromString(member.getMeter().getStartDate());
            if(date == null || date.getTime() >= startDate.getTime()) {
                date = startDate;
            }
        }
        // Guests get a fixed start date parsed from a constant string instead of a meter date.
        if(App.isUserAGuest())date =  GDUtils.getFormattedDate("2017-10-09T17:57:55Z");
        dateToShowInitially = setBillingFilterMonthYear(date, startDate);
        return dateToShowInitially;
    }


    /**
     * The first argument is the oldest month to list and the second the newest. Fills the drawer
     * with one row per month from newest back to oldest, grouped under year headers, marks the
     * newest as selected and returns its label, or null if anything throws.
     */
    public String setBillingFilterMonthYear(Date dateToDisplayTillInCalender, Date selectedDate) {
        String selectedDateMonthYear = null;
        try {
            Calendar displayTill = Calendar.getInstance();
            Calendar dateSelected = Calendar.getInstance();
            displayTill.setTime(dateToDisplayTillInCalender);
            dateSelected.setTime(selectedDate);
            int showTillYear = dateSelected.get(Calendar.YEAR);
            // Calendar months are zero-based, so one is added; showTillMonth also counts how many
            // rows the newest year contributes.
            int showTillMonth = dateSelected.get(Calendar.MONTH) + 1;
            int startYear = displayTill.get(Calendar.YEAR);
            int startMonth = displayTill.get(Calendar.MONTH) + 1;

            ArrayList year = new ArrayList<>();
            // Years run newest first, from the selected year down to the start year, giving one
            // header each.
            for (int i = showTillYear; i >= startYear; i--) {
                year.add(String.valueOf(i));
            }
            LinkedHashMap<String, Boolean> data = new LinkedHashMap<String, Boolean>();
            // When both dates fall in the same month, only one row is built, labelled from the
            // start date.
            if (startMonth == showTillMonth && showTillYear == startYear) {
                Calendar month = Calendar.getInstance();
                month.setTime(dateToDisplayTillInCalender);
                data.put(new SimpleDateFormat("MMMM yyyy").format(month.getTime()), false);

            } else {
                // Steps back one month per pass from the newest month. Months of the start year
                // before the start month are skipped, and the loop ends once the year drops below
                // the start year. Example: start month 11 of year Y and newest month 2 of Y+1 give
                // rows for months 2 and 1 of Y+1, then 12 and 11 of Y.
                while (true) {
                    Date date = dateSelected.getTime();
                    if (dateSelected.get(Calendar.YEAR) < displayTill.get(Calendar.YEAR)) {
                        //Out of range
                        break;
                    }
                    if (dateSelected.get(Calendar.YEAR) == displayTill.get(Calendar.YEAR)) {
                        if (dateSelected.get(Calendar.MONTH) >= displayTill.get(Calendar.MONTH)) {
                            Calendar fetchedDate = Calendar.getInstance();
                            fetchedDate.setTime(date);
                            data.put(new SimpleDateFormat("MMMM yyyy").format(fetchedDate.getTime()), false);
                        }
                    } else {
                        Calendar fetchedDate = Calendar.getInstance();
                        fetchedDate.setTime(date);
                        data.put(new SimpleDateFormat("MMMM yyyy").format(fetchedDate.getTime()), false);
                    }

                    dateSelected.add(Calendar.MONTH, -1);
                }
            }
            // LinkedHashMap keeps insertion order, so the first key is the newest month, which is
            // flagged true as the current selection. An empty map throws here and the catch leads
            // to a null return.
            selectedDateMonthYear = (String) data.keySet().toArray()[0];
            data.put(selectedDateMonthYear, true);

            if (mRecyclerView != null) {
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            }
            // Tapping a month closes the drawer and, only if it differs from the month the
            // statement page shows, builds that month's export URL, asks the statement page to
            // load it and records the choice in analytics.
            mAdapter = new SimpleAdapter(this, data, new SimpleAdapter.BillingClickListener() {
                @Override
                public void onItemClick(String selectedDate) {
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }
                    Log.i(TAG, "selected Date" + selectedDate);
                    // StatementFragment.currentInstance() is used directly, so the statement page
                    // must exist before a month is tapped.
                    if (!StatementFragment.currentInstance().todayMonthYear.equalsIgnoreCase(selectedDate)) {
                        ArrayList<String> monthAndYear = GDUtils.getMonthYear(selectedDate);
                        if (prefs != null && monthAndYear != null) {
                            // The export URL combines the member id, the parsed month and year,
                            // and the stored token.
                            StatementFragment.currentInstance().exportUrl = GDUtils.createExportUrlHelper(prefs.getMember().getMemberId(), monthAndYear.get(0), monthAndYear.get(1), prefs.getNMToken());
                            Log.i(TAG, "StatementFragment.exportUrl: " + StatementFragment.currentInstance().exportUrl);
                        }
                        StatementFragment.currentInstance().getData(selectedDate);
                        Analytics.getInstance().trackEvent("statementDropdown", "month", AUtils.formatDateForDropDownAnalytics(selectedDate));
                    }
                }
            });

            List<SimpleSectionedRecyclerViewAdapter.Section> sections =
                    new ArrayList<SimpleSectionedRecyclerViewAdapter.Section>();
            // Each header is placed at the row index where its year begins. In the example above,
            // the Y+1 header sits at row 0; since the newest year holds showTillMonth = 2 rows,
            // the Y header sits at row 2, and each older year adds 12 more rows.
            int totalMonthAdded = 0;
            for (int i = 0; i < year.size(); i++) {
                sections.add(new SimpleSectionedRecyclerViewAdapter.Section(totalMonthAdded, (CharSequence) year.get(i)));
                if (i == 0)
                    totalMonthAdded = totalMonthAdded + showTillMonth;
                else
                    totalMonthAdded = totalMonthAdded + 12;
            }
            //Sections
            SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];

            //Add your adapter to the sectionAdapter
            mSectionedAdapter = new
                    SimpleSectionedRecyclerViewAdapter(this, R.layout.section, R.id.section_text, mAdapter);
            // The section adapter wraps the month adapter and inserts header rows at those
            // positions.
            mSectionedAdapter.setSections(sections.toArray(dummy));

            //Apply this adapter to the RecyclerView
            if (mRecyclerView != null)
                mRecyclerView.setAdapter(mSectionedAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedDateMonthYear;
    }

    @Override
    public void onClick(View v) {
        // Leaving demo mode logs out, clears cached usage graph data and returns to the landing
        // screen; finish removes this activity from the back stack.
        if (v.getId() == R.id.llDemoHolder) {
            GDDataManager.get().logout();
            UsageFragment.resetUsageGraphData();
            startActivity(new Intent(new Intent(this, LandingActivity.class)));
            finish();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }

    private void showExitDemoDialog() {
        new ThreeButtonBottomDialog(this)
                .setDialogListener(new ThreeButtonBottomDialog.DialogListener() {
                    @Override
                    public void onSecondButtonClick(ThreeButtonBottomDialog dlg) {
                        finish();
                        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                    }

                    @Override
                    public void onCancelClick(ThreeButtonBottomDialog dlg) {
                        dlg.dismiss();
                    }

                    @Override
                    public void onTopButtonClick(ThreeButtonBottomDialog dlg) {
                        GDUser user = new GDUser();
                        user.agreed = true;
                        Intent intent = new Intent(new Intent(HomeActivity.this, SignUpUserNameActivity.class));
                        intent.putExtra("userObject", user);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    }
                }).show();

    }

    @Override
    public void onBackPressed() {
        // The transition is set before the back action, so demo users see the reverse animation on
        // leaving.
        if (App.isUserInDemoMode())
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);

        // Tab history is unwound first; only when it is empty does Back leave the activity.
        if(mainMenuBackStack.isEmpty()){
            super.onBackPressed();
        }else{
            // Cleared during the pop so onPageSelected does not push the page being left; without
            // this, Back would bounce between the last two pages.
            saveToBackStack = false;
            mViewPager.setCurrentItem(mainMenuBackStack.pop());
            saveToBackStack = true;
        }
    }

    @Override
    public void process(Result<String, RegisterForPushNotificationsException> result) {
        try {
            // On success the notification service and factory objects are created; on failure only
            // a log entry is written.
            if (result.isSuccess()) {
                griddyNotificationService = new GriddyNotificationService();
                griddyPushwooshNotificationFactory = new GriddyPushwooshNotificationFactory();
            } else {
                Log.d(TAG, "Failed to register for push notifications: " + result.getException().getMessage());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public SimpleAdapter getBillingMonthsAdapter(){
        return mAdapter;
    }

    /**
     * Initialises remote config, fetches fresh values and, once the fetch finishes, compares the
     * minimum version code with the installed one.
     */
    private void loadRemoteConfig() {
        App.initFirebaseRemoteConfig();

        // A cache expiry of 0 seconds asks the server for values on every call instead of reusing
        // cached ones.
        App.mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // New values take effect only after a successful fetch; on failure the check
                    // below runs against the values already active.
                    App.mFirebaseRemoteConfig.activateFetched();
                }
                Log.i(TAG, "RemoteConfig: androidMinimumVersionCode: " + App.mFirebaseRemoteConfig.getString("androidMinimumVersionCode") + " DisableAlignment: " + App.mFirebaseRemoteConfig.getBoolean("DisableAlignment"));
                try {
                    // A value that does not parse as an integer throws and is caught, so no dialog
                    // appears. Example: a minimum of 42 against an installed 40 opens the dialog,
                    // while 40 against 40 does not.
                    int minVersionCode = Integer.parseInt(App.mFirebaseRemoteConfig.getString("androidMinimumVersionCode"));
                    int currentVersionCode = AUtils.getAppVersionCode(context);
                    if (minVersionCode > currentVersionCode) {
                        updateNeeded();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled by touch or back. The user can only open the store or close
     * this activity. The fetches of onCreate and onResume both come here, so it is shown once, and
     * not on an activity that is finishing.
     */
    public void updateNeeded() {
        if (isFinishing() || (updateDialog != null && updateDialog.isShowing())) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.force_update_title)
                .setMessage(R.string.force_update_message)
                .setPositiveButton(R.string.force_update_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                redirectStore();
                            }
                        })
                .setNegativeButton(R.string.force_update_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                HomeActivity.this.finish();
                            }
                        }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // Stored after show, so the guard above can see a dialog that is still open.
        updateDialog = dialog;
    }

    private void redirectStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.app.griddy&hl=en"));
        // NEW_TASK opens the store outside this activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Restarts the activity with its own intent and suppresses transition animations on both the
     * finish and the new start, so onCreate runs again, as needed after a language change.
     */
    public void reload() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {


            // Called by FragmentStatePagerAdapter whenever a page needs a fragment, so a page
            // destroyed beyond the offscreen limit gets a new instance. The savings, statement and
            // account pages are created only when a user is loaded.
            switch (position) {
                case ACTUAL_SAVINGS_TAB:
                    if (user != null)
                        fragment = SavingsFragment.newInstance();
                    break;
                case USAGE_TAB:
                    fragment = UsageFragment.newInstance();
                    break;
                case PRICE_TAB:
                    fragment = InsightFragment.newInstance();
                    break;

                case STATEMENT_TAB:
                    if (user != null)
                        fragment = StatementFragment.newInstance();
                    break;
                case ACCOUNT_TAB:
                    if (user != null)
                        fragment = AccountFragment.newInstance("", "");
                    break;
                default:
                    break;
            }
            return fragment;
        }


        @Override
        public int getCount() {
            // Show 5 total pages.
            return TOTAL_TABS;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // All five pages have empty titles, so the tab text comes from setupTabIcons; any
            // other position returns null.
            switch (position) {
                case ACTUAL_SAVINGS_TAB:
                    return "";
                case USAGE_TAB:
                    return "";
                case PRICE_TAB:
                    return "";
                case STATEMENT_TAB:
                    return "";
                case ACCOUNT_TAB:
                    return "";
            }
            return null;
        }
    }

    /**
     * Shows a confirmation dialog that closes itself after 3000 ms unless it is dismissed sooner.
     */
    private void showUpdateSuccessDialog(int dialogType){
        final UpdateSuccessDialog dialog = new UpdateSuccessDialog(this,dialogType);
        dialog.show();
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Covers the case where the dialog was already closed when the delay ends.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Whichever comes first, a user dismissal or the timer, this removes the pending
                // runnable so nothing fires later.
                handler.removeCallbacks(runnable);
            }
        });
        handler.postDelayed(runnable, 3000);
    }
}
