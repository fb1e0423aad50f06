/*
 * Lets a sign-up user pick the service start date, either the first available date or a specific
 * date from a date picker, and passes that choice on to SignUpUserNameActivity. onCreate picks the
 * layout from the "enrollModeMoveIn" preference, binds the views, and builds the picker. The
 * picker's range runs from the earliest allowed day to 90 days ahead, with Sundays and the dates
 * in ercotHolidaysArray disabled. A Firebase Remote Config fetch runs in parallel; when it
 * finishes, its comma-separated "blackoutDates" are appended to ercotHolidaysArray and the picker
 * is rebuilt. The nested DefaultDateRangeLimiter tells the picker which days are out of range.
 */
package com.app.griddy.ui.accounts.signUp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.model.GDUser;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.GDUtils;
import com.app.griddy.utils.Validation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.wdullaer.materialdatetimepicker.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerController;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.DateRangeLimiter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

public class SignUpFutureActivation extends Activity implements View.OnClickListener,
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {

    /**
     * Tag used for every Log call in this activity.
     */
    private String TAG  = "SignUpFutureActivation";


    private LinearLayout llSpecificDateHolder, llFirstDateHolder, llSwitchFirstDate, llFirstDateDetails
            , llSwitchSpecificDate, llSpecificDateDetails;
    private Button nextButton;
    private EditText edtSignInDay;
    private String requestedStartDate;
    private SignUpCustomToolBar toolBar;

    private Context context;
    private ImageView imgSwitchFirstDate, imgSwitchSpecificDate;
    private Dialog progressDialog;
    private int todaysHour;
    private Calendar maximumDate = null, minimumDate = null;
    private DatePickerDialog dpd = null;
    /**
     * Read from preferences in setViewBasedOnEnrollmode; moveToNextScreen overwrites it with the
     * launching intent's extra. When true, the two-option layout is not used and the option views
     * below stay null.
     */
    private boolean enrollModeMoveIn = false;
    private APrefs pref = new APrefs();
    /**
     * Public and static, so it outlives this activity instance; it holds the last date set in the
     * picker, including the current time of day.
     */
    public static Calendar selectedDate;
    private TextView txtError, txtBlackoutDates;
    /**
     * True means the first-available-date option is chosen; onClick ignores it in move-in mode.
     */
    boolean firstDateSelected = true;

    /**
     * Blackout dates held as formatted strings. Both isDateAHoliday and customDaysToDisable read
     * them, and addAdditionalBlackoutDays grows the array by copying it into a longer one.
     */
    private String[] ercotHolidaysArray = {};
    public GDUser getMe(){
        APrefs aPrefs = new APrefs();
        return aPrefs.getMember();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before setCustomToolBar and initUI call findViewById, and
        // context must be set before the progress dialog and toolbar are built. setupDatePicker
        // runs right away with whatever holidays are known, and the async fetch rebuilds it later.
        try {
            super.onCreate(savedInstanceState);
            setViewBasedOnEnrollmode();
            context = this;
            progressDialog = AUtils.getProgressDialog(context, false);

            setCustomToolBar();
            initUI();
             loadRemoteConfig();

             setupDatePicker();

            // Both of these calls read Remote Config as it stands when onCreate runs; the fetch
            // started above only re-runs setupDatePicker when it completes, not these calls.
            checkToDisableFirstAvailableDateOption();
            setBlackoutDatesCopyFromFirebase();


            Analytics.getInstance().trackPageView(getString(R.string.track_start_service), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between the move-in layout and the switch-service layout; onClick depends on which
     * layout was chosen.
     */
    public void setViewBasedOnEnrollmode(){
        enrollModeMoveIn = pref.get("enrollModeMoveIn", false);
        if (enrollModeMoveIn) {
            setContentView(R.layout.future_activations_activity);
        } else {
            setContentView(R.layout.switch_service_on_activity);
        }
    }

    /**
     * Recomputes both bounds from the current clock, so each call resets any earlier change made
     * to minimumDate.
     */
    private void setMinAndMaxDates() {
        // Set date limits
        minimumDate = Calendar.getInstance();
        maximumDate = Calendar.getInstance();
        // The maximum is taken before minimumDate is shifted, so it stays 90 days from now however
        // far the minimum moves.
        maximumDate.add(Calendar.DAY_OF_MONTH, 90);
        // Reads the hour of day, 0 to 23, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        String time = sdf.format(minimumDate.getTime());
        todaysHour = Integer.valueOf(time);
        // From 3 PM on, the earliest start date moves to the next day
        if (todaysHour >= 15) {
            minimumDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Steps forward one day at a time until it reaches a day that is neither a Sunday nor a
        // listed holiday. For example, at 16:00 the minimum first moves to tomorrow, and if
        // tomorrow is a Sunday it moves on to Monday.
        while (isDateAHoliday(minimumDate)) {
            minimumDate.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Returns true for any Sunday, or for a day whose "M/d/yyyy" text exactly equals an entry in
     * ercotHolidaysArray. Because the match is on text, entries written in another format (such as
     * with leading zeros) do not match.
     */
    private boolean isDateAHoliday(Calendar minimumDate) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("M/d/yyyy");
        String dateStr = sdf2.format(minimumDate.getTime());
        // Sunday is detected from the calendar's day-of-week field, independent of locale.
        if (minimumDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return true;
        }
        for (String s : ercotHolidaysArray) {
            if (s.equals(dateStr)) {
                return true;
            }
        }
        return false;
    }


    /**
     * fetch(0) uses a cache expiration of zero, so Firebase asks the server each time instead of
     * serving cached values. The listener runs later on completion, after onCreate has already
     * built the picker once.
     */
    private void loadRemoteConfig(){
        App.initFirebaseRemoteConfig();
        App.mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Makes the fetched values live. If the fetch failed, the getString calls
                    // below still return whatever config was active before.
                    App.mFirebaseRemoteConfig.activateFetched();
                }
                Log.i(TAG, " FIREBASE_blackoutDates: " + App.mFirebaseRemoteConfig.getString("blackoutDates"));

                try{
                    // Only when the string is non-empty are the dates appended and the picker
                    // rebuilt, so it can include them. Any parse error is caught and the earlier
                    // picker is kept.
                    if(!App.mFirebaseRemoteConfig.getString("blackoutDates").isEmpty()){
                        addAdditionalBlackoutDays(App.mFirebaseRemoteConfig.getString("blackoutDates"));
                        setupDatePicker();
                    }
                } catch(Exception error){
                    error.printStackTrace();
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * Splits the input on commas, trims each part, parses it with GDUtils.getDateFromString and
     * reformats it with sdfForDisplayingActivationDate. The results go after the existing entries:
     * two existing entries plus "a, b" give a four-element array. Each call appends, even when a
     * date is already present.
     */
    public void addAdditionalBlackoutDays(String blackoutDates){
        String[] dateArray = blackoutDates.split(",");

        String[] outputStringArray = new String[ercotHolidaysArray.length + dateArray.length];

        for (int i = 0; i < ercotHolidaysArray.length; i++) {
            outputStringArray[i] = ercotHolidaysArray[i];
        }

        for (int i = 0; i < dateArray.length; i++) {
            Date date = GDUtils.getDateFromString(dateArray[i].trim());

            outputStringArray[ercotHolidaysArray.length + i] = GDUtils.sdfForDisplayingActivationDate.format(date);
        }


        ercotHolidaysArray = outputStringArray;
    }

    public void initUI() {
        nextButton = (Button) findViewById(R.id.btnFutureActivationNext);
        txtError = (TextView) findViewById(R.id.txtError);
        txtBlackoutDates = (TextView) findViewById(R.id.txtBlackoutDates);

        // The Next button starts enabled; a missing date is caught in onClick, not by disabling
        // the button.
        nextButton.setEnabled(true);
        nextButton.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        nextButton.setOnClickListener(this);

        edtSignInDay = (EditText) findViewById(R.id.edtSignInDay);
        edtSignInDay.setOnClickListener(this);

        // If user is at move in screen do not show switch options.
        if (!enrollModeMoveIn) {
            // These views exist only in the switch-service layout, so they are looked up and given
            // click handlers only when not in move-in mode.
            llSwitchFirstDate = (LinearLayout) findViewById(R.id.llFirstDateSelectionHolder);
            llFirstDateDetails = (LinearLayout) findViewById(R.id.llFirstDateDetails);
            llSwitchSpecificDate = (LinearLayout) findViewById(R.id.llSpecificDateSelectionHolder);
            llSpecificDateDetails = (LinearLayout) findViewById(R.id.llSpecificDateDetails);

            // Uses the same two layout ids as llSwitchFirstDate and llSwitchSpecificDate, so these
            // are the same views.
            llSpecificDateHolder = (LinearLayout) findViewById(R.id.llSpecificDateSelectionHolder);
            llFirstDateHolder = (LinearLayout) findViewById(R.id.llFirstDateSelectionHolder);

            imgSwitchFirstDate = (ImageView) findViewById(R.id.imgOvalFirstDate);
            imgSwitchSpecificDate = (ImageView) findViewById(R.id.imgOvalSpecificDate);

            llSwitchFirstDate.setOnClickListener(this);
            llSwitchSpecificDate.setOnClickListener(this);

        }

    }

    /**
     * Passes a different number to SignUpCustomToolBar depending on the enroll mode.
     */
    private void setCustomToolBar() {
        View customToolBarView = findViewById(R.id.appBarCustom);
        if (enrollModeMoveIn) {
            toolBar = new SignUpCustomToolBar(customToolBarView, context, 6);
        } else {
            toolBar = new SignUpCustomToolBar(customToolBarView, context, 16);
        }
    }

    /**
     * Runs after onCreate and on every return to this screen. It restores a start date saved
     * earlier by moveToNextScreen, keeping a display form for the field and a persistence form for
     * the request.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            String date = pref.get("requestedStartDate", "");
            if(Validation.isValid(date)){
                Date dateObj = GDUtils.getDateFromString(date);
                edtSignInDay.setText(GDUtils.sdfForDisplayingActivationDate.format(dateObj));
                requestedStartDate = GDUtils.sdfForPersistence.format(dateObj);
            }else{
                // Shows a placeholder; requestedStartDate is left as it was.
                edtSignInDay.setText("MM/DD/YYYY");
            }

        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Builds a fresh picker around the current minimum and maximum and the disabled days. It runs
     * once from onCreate and again whenever the remote blackout dates arrive.
     */
    private void setupDatePicker(){
        setMinAndMaxDates();

        // A dialog fragment left showing under the same tag, for example after the activity is
        // recreated, gets this activity as its listener again. dpd is then replaced by a new,
        // unshown instance.
        dpd = (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) getFragmentManager().findFragmentByTag("Datepickerdialog");
        if (dpd != null) {
            dpd.setOnDateSetListener(this);
        }
        Calendar calendar = Calendar.getInstance();
        // The new picker opens on today's date; the range limiter decides which days can be
        // chosen.
        dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        DefaultDateRangeLimiter defaultDateRangeLimiter = new DefaultDateRangeLimiter();
        // The limiter stores clones of these bounds, so later changes to minimumDate do not reach
        // it.
        defaultDateRangeLimiter.setMinDate(minimumDate);
        defaultDateRangeLimiter.setMaxDate(maximumDate);
        defaultDateRangeLimiter = customDaysToDisable(minimumDate, maximumDate, defaultDateRangeLimiter, ercotHolidaysArray);

        dpd.setDateRangeLimiter(defaultDateRangeLimiter);
        // customDaysToDisable counts the range by advancing minimumDate until it reaches
        // maximumDate. This call recomputes minimumDate so it holds the earliest day again.
        setMinAndMaxDates();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnFutureActivationNext:
                    // The first-available option applies only outside move-in mode. A chosen
                    // specific date must pass Validation.isValid; the first-available option skips
                    // that check.
                    Boolean useFirstAvailbleDate = firstDateSelected && !enrollModeMoveIn;
                    if (Validation.isValid(requestedStartDate) || useFirstAvailbleDate ) {
                        // For the first-available option, an empty string is sent and saved in
                        // place of a date.
                        requestedStartDate = (useFirstAvailbleDate)? "":requestedStartDate;
                        moveToNextScreen();


                        ViewCompat.setBackgroundTintList(edtSignInDay, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
                        txtError.setVisibility(View.GONE);
                    } else {
                        // Without a valid date, the field is tinted with the error color and the
                        // error text is shown; the screen does not change.
                        txtError.setVisibility(View.VISIBLE);
                        ViewCompat.setBackgroundTintList(edtSignInDay, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
                    }
                    break;
                case R.id.imgBtnBack:
                    onBackPressed();
                    break;
                case R.id.edtSignInDay:
                    showFutureActivationDialog();
                    break;
                case R.id.llFirstDateSelectionHolder:
                    selectFirstAvailableDateOption();
                    break;
                case R.id.llSpecificDateSelectionHolder:
                    selectSpecificDateOption();
                    break;

                default:
                    break;
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Marks the first-date option as selected and collapses the specific-date details. This is the
     * mirror of selectSpecificDateOption.
     */
    private void selectFirstAvailableDateOption() {
        firstDateSelected = true;
        llSwitchFirstDate.setBackground(getDrawable(R.drawable.address_list_selector));
        imgSwitchFirstDate.setBackground(getDrawable(R.drawable.oval_selected));
        llFirstDateDetails.setVisibility(View.VISIBLE);

        llSwitchSpecificDate.setBackground(getDrawable(R.drawable.address_list_background));
        imgSwitchSpecificDate.setBackground(getDrawable(R.drawable.oval));
        llSpecificDateDetails.setVisibility(View.GONE);
    }

    private void selectSpecificDateOption(){
        firstDateSelected = false;
        llSwitchSpecificDate.setBackground(getDrawable(R.drawable.address_list_selector));
        imgSwitchSpecificDate.setBackground(getDrawable(R.drawable.oval_selected));
        llSpecificDateDetails.setVisibility(View.VISIBLE);

        llSwitchFirstDate.setBackground(getDrawable(R.drawable.address_list_background));
        imgSwitchFirstDate.setBackground(getDrawable(R.drawable.oval));
        llFirstDateDetails.setVisibility(View.GONE);
    }


    /**
     * The Remote Config flag "HideFirstAvailableStartDateOption" hides the first-date option and
     * forces the specific-date option. Otherwise the first-date option is shown and selected as
     * the default.
     */
    private void checkToDisableFirstAvailableDateOption() {
        try {
            if (App.mFirebaseRemoteConfig.getBoolean("HideFirstAvailableStartDateOption")) {
                selectSpecificDateOption();
                llSwitchFirstDate.setVisibility(View.GONE);
            } else {
                llSwitchFirstDate.setVisibility(View.VISIBLE);
                selectFirstAvailableDateOption();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }

    }


    /**
     * Shows the Remote Config text "BlackoutDatesCopy" in italics across its whole length, or
     * hides the view when the text is not valid. Exceptions are swallowed silently.
     */
    private void setBlackoutDatesCopyFromFirebase(){
        try{
            String strDefaultBlackoutDatesCopy = App.mFirebaseRemoteConfig.getString("BlackoutDatesCopy") ;
            if(Validation.isValid(strDefaultBlackoutDatesCopy)){
                SpannableString mSpannableString = new SpannableString(strDefaultBlackoutDatesCopy);
                mSpannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, mSpannableString.length(), 0);
                txtBlackoutDates.setText(mSpannableString);
                txtBlackoutDates.setVisibility(View.VISIBLE);
            }else{
                txtBlackoutDates.setVisibility(View.GONE);
            }

        }catch (Exception error){

        }
    }

    private void showFutureActivationDialog() {
        try {
            // Uses the same tag that setupDatePicker searches for, so a recreated activity can
            // find this dialog again.
            dpd.show(getFragmentManager(), "Datepickerdialog");
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Counts one-day steps until fromCal is no longer before toCal, and returns 0 if either is
     * null. The steps are applied to fromCal itself, so the caller's calendar ends at or just past
     * toCal.
     */
    private int calculateDurationInDays(Calendar fromCal, Calendar toCal) {

        int diffInDays = 0;
        if (fromCal != null && toCal != null) {
            while (fromCal.before(toCal)) {
                diffInDays++;
                fromCal.add(Calendar.DATE, 1); //increment calendar
            }
        }
        return diffInDays;
    }

    /**
     * Returns the limiter unchanged if any argument is null. Otherwise it disables a series of
     * Sundays plus every date in holidays; if one holiday fails to parse, the catch skips
     * setDisabledDays, so none of these days get disabled.
     */
    public DefaultDateRangeLimiter customDaysToDisable(Calendar mindate, Calendar maxdate, DefaultDateRangeLimiter defaultDateRangeLimiter, String[] holidays) {
        if (mindate != null && maxdate != null && defaultDateRangeLimiter != null && holidays != null) {
            try {
                List<Calendar> dayList = new ArrayList<>();
                // This advances mindate to maxdate; see the matching recompute in setupDatePicker.
                int noOfdaysOfrange = calculateDurationInDays(mindate, maxdate);
                // The division is on ints, so Math.ceil gets a whole number: a 90-day span gives
                // 90 / 7 = 12.
                double totalSunDays = Math.ceil(noOfdaysOfrange / 7);

                // Disable every upcoming Sunday in the range
                for (int i = 0; i < (1 + 7 * totalSunDays); i = i + 7) {
                    Calendar sundayCalendar = Calendar.getInstance();
                    // Offset (1 - dayOfWeek) + 7 always lands on the next Sunday strictly after
                    // today: from Sunday (1) it adds 7 days, and from Saturday (7) it adds 1.
                    // Later Sundays follow every 7 days, all counted from today rather than from
                    // mindate.
                    sundayCalendar.add(Calendar.DAY_OF_YEAR,
                            (1 - sundayCalendar.get(Calendar.DAY_OF_WEEK)) + 7 + i);
                    dayList.add(sundayCalendar);
                }

                SimpleDateFormat sdfh = new SimpleDateFormat("MM/dd/yyyy");
                Date date;
                for (String day : holidays) {

                    // Holidays are parsed as "MM/dd/yyyy". A null result is skipped, but a
                    // ParseException goes to the outer catch.
                    date = sdfh.parse(day);
                    if (date != null) {
                        Calendar holiday = Calendar.getInstance();
                        holiday.setTime(date);
                        dayList.add(holiday);
                    }
                }

                Calendar[] dayArray = new Calendar[dayList.size()];
                dayArray = dayList.toArray(dayArray);

                defaultDateRangeLimiter.setDisabledDays(dayArray);

            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
        return defaultDateRangeLimiter;
    }

    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        try {
            selectedDate = Calendar.getInstance();
            selectedDate.set(year, monthOfYear, dayOfMonth);
            requestedStartDate = GDUtils.formateDobToyyyyMMddd(selectedDate.getTime());
            if (checkDate(selectedDate.getTime())) {
                Log.i(TAG, "valid move in date");
                nextButton.setEnabled(true);
                nextButton.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            } else {
                Log.i(TAG, "invalid move in date");
                App.toast(getResources().getString(R.string.error_future_activation));
            }
            edtSignInDay.setText(GDUtils.sdfForDisplayingActivationDate.format(selectedDate.getTime()));
            ViewCompat.setBackgroundTintList(edtSignInDay, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
            txtError.setVisibility(View.GONE);
        } catch (IllegalArgumentException ilegalargumentexception) {
            Log.e(TAG, ilegalargumentexception.getMessage());
            ilegalargumentexception.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns true when currDate equals the present instant or is before 91 days from now, and
     * false for null. The picker's lower bound is what keeps past days out.
     */
    private boolean checkDate(Date currDate) {
        boolean result = false;
        try {
            Calendar userCalendar = Calendar.getInstance();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, 91);
            Date minDate = userCalendar.getTime();

            if (currDate != null) {
                if (currDate.equals(minDate) || currDate.before(c.getTime())) {

                    result = true;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    private void moveToNextScreen() {
        try {
            Intent intent = new Intent(new Intent(this, SignUpUserNameActivity.class));
            // The launching intent's extra replaces the preference value read in
            // setViewBasedOnEnrollmode. It defaults to false when the extra is absent.
            enrollModeMoveIn  = getIntent().getBooleanExtra("enrollModeMoveIn", false);
                intent.putExtra("enrollModeMoveIn", enrollModeMoveIn);
                intent.putExtra("requestedStartDate", requestedStartDate);
                // Saved so that onResume can restore the same date when the user comes back.
                pref.setString("requestedStartDate", requestedStartDate);
            // CLEAR_TOP reuses an existing SignUpUserNameActivity in the task instead of stacking
            // a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Plays the reverse transition to the one used in moveToNextScreen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    /**
     * Range limiter for the picker. A day is out of range if it is disabled, before mMinDate,
     * after mMaxDate, outside the year bounds, or missing from a non-empty selectableDays set.
     * Each stored day is trimmed to midnight so that lookups match by day.
     */
    static class DefaultDateRangeLimiter implements DateRangeLimiter {
        //The default start year, as well as the default earliest selectable date
        private static final int DEFAULT_START_YEAR = 1900;
        //The default end year, as well as the default latest selectable date
        private static final int DEFAULT_END_YEAR = 2100;

        private int mMinYear = DEFAULT_START_YEAR;
        private int mMaxYear = DEFAULT_END_YEAR;
        private Calendar mMinDate;
        private Calendar mMaxDate;
        /**
         * A TreeSet ordered by Calendar's time, so first() and last() are the earliest and latest
         * selectable days. An empty set means no allow-list applies.
         */
        private TreeSet<Calendar> selectableDays = new TreeSet<>();
        /**
         * Matched through Calendar.equals and hashCode, which is why both the stored days and the
         * queried days are trimmed to midnight first.
         */
        private HashSet<Calendar> disabledDays = new HashSet<>();
        private transient DatePickerController mController;

        DefaultDateRangeLimiter() {
        }

        /**
         * Reads fields in the exact order writeToParcel writes them; changing one order without
         * the other corrupts the restored limiter.
         */
        public DefaultDateRangeLimiter(Parcel in) {
            super();
            mMinYear = in.readInt();
            mMaxYear = in.readInt();
            mMinDate = (Calendar) in.readSerializable();
            mMaxDate = (Calendar) in.readSerializable();
            selectableDays = (TreeSet<Calendar>) in.readSerializable();
            disabledDays = (HashSet<Calendar>) in.readSerializable();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mMinYear);
            dest.writeInt(mMaxYear);
            dest.writeSerializable(mMinDate);
            dest.writeSerializable(mMaxDate);
            dest.writeSerializable(selectableDays);
            dest.writeSerializable(disabledDays);
        }

        public static final Parcelable.Creator<DefaultDateRangeLimiter> CREATOR = new Parcelable.Creator<DefaultDateRangeLimiter>() {
            @Override
            public DefaultDateRangeLimiter createFromParcel(Parcel source) {
                return new DefaultDateRangeLimiter(source);
            }

            @Override
            public DefaultDateRangeLimiter[] newArray(int size) {
                return new DefaultDateRangeLimiter[size];
            }
        };

        /**
         * @param dates An array of {@link Calendar} objects corresponding to the selectable days
         */
        void setSelectableDays(Calendar[] dates) {
            // Trims the caller's Calendar objects in place, so it changes the arrays passed in.
            for (Calendar date : dates) {
                Utils.trimToMidnight(date);
            }
            selectableDays.addAll(Arrays.asList(dates));
        }


        void setDisabledDays(Calendar[] dates) {
            for (Calendar date : dates) {
                Utils.trimToMidnight(date);
            }
            disabledDays.addAll(Arrays.asList(dates));
        }


        void setMinDate(Calendar calendar) {
            // Stores a trimmed clone, so changes the caller makes later to its calendar do not
            // move the bound.
            mMinDate = Utils.trimToMidnight((Calendar) calendar.clone());
        }


        void setMaxDate(Calendar calendar) {
            mMaxDate = Utils.trimToMidnight((Calendar) calendar.clone());
        }


        void setController(DatePickerController controller) {
            mController = controller;
        }


        void setYearRange(int startYear, int endYear) {
            // Equal start and end years are allowed, which limits the picker to a single year.
            if (endYear < startYear)
                throw new IllegalArgumentException("Year end must be larger than or equal to year start");
            mMinYear = startYear;
            mMaxYear = endYear;
        }

        Calendar getMinDate() { return mMinDate; }

        Calendar getMaxDate() { return mMaxDate; }

        Calendar[] getSelectableDays() {
            // Returns null instead of an empty array when nothing is stored.
            if (selectableDays.isEmpty()) return null;
            return selectableDays.toArray(new Calendar[0]);
        }

        Calendar[] getDisabledDays() {
            if(disabledDays.isEmpty()) return null;
            return disabledDays.toArray(new Calendar[0]);
        }

        @Override
        public int getMinYear() {
            // Selectable days take precedence. Otherwise it returns the later of mMinDate's year
            // and mMinYear: a minimum date in year 2000 with the default 1900 gives 2000.
            if (!selectableDays.isEmpty()) {
                return selectableDays.first().get(Calendar.YEAR);
            }
            if (mMinDate != null && mMinDate.get(Calendar.YEAR) > mMinYear)
                return mMinDate.get(Calendar.YEAR);
            return mMinYear;
        }

        @Override
        public int getMaxYear() {
            // Mirror of getMinYear: it returns the year of the last selectable day, else the
            // earlier of mMaxDate's year and mMaxYear.
            if (!selectableDays.isEmpty()) {
                return selectableDays.last().get(Calendar.YEAR);
            }
            if (mMaxDate != null && mMaxDate.get(Calendar.YEAR) < mMaxYear)
                return mMaxDate.get(Calendar.YEAR);
            return mMaxYear;
        }

        @Override
        public Calendar getStartDate() {
            // It prefers the first selectable day, then mMinDate, both as clones. Otherwise it
            // returns January 1 of mMinYear in the controller's time zone, or the default zone
            // when there is no controller.
            if (!selectableDays.isEmpty()) {
                return (Calendar) selectableDays.first().clone();
            }
            if (mMinDate != null) {
                return (Calendar) mMinDate.clone();
            }
            Calendar output = Calendar.getInstance(mController == null ? TimeZone.getDefault() : mController.getTimeZone());
            output.set(Calendar.YEAR, mMinYear);
            output.set(Calendar.DAY_OF_MONTH, 1);
            output.set(Calendar.MONTH, Calendar.JANUARY);
            return output;
        }

        @Override
        public Calendar getEndDate() {
            // Mirror of getStartDate, falling back to December 31 of mMaxYear.
            if (!selectableDays.isEmpty()) {
                return (Calendar) selectableDays.last().clone();
            }
            if (mMaxDate != null) {
                return (Calendar) mMaxDate.clone();
            }
            Calendar output = Calendar.getInstance(mController == null ? TimeZone.getDefault() : mController.getTimeZone());
            output.set(Calendar.YEAR, mMaxYear);
            output.set(Calendar.DAY_OF_MONTH, 31);
            output.set(Calendar.MONTH, Calendar.DECEMBER);
            return output;
        }


        /**
         * @param year The full year corresponding to the day to be evaluated
         * @param month The month corresponding to the day to be evaluated
         * @param day The day of the month corresponding to the day to be evaluated
         * @return true if the date is disabled or not within range
         */
        @Override
        public boolean isOutOfRange(int year, int month, int day) {
            // The fields not set here keep the current time of day; isOutOfRange trims them to
            // midnight before checking.
            Calendar date = Calendar.getInstance();
            date.set(Calendar.YEAR, year);
            date.set(Calendar.MONTH, month);
            date.set(Calendar.DAY_OF_MONTH, day);
            return isOutOfRange(date);
        }

        /**
         * This method evaluates the given date only. It does not handle any logic to tie multiple selections of dates together at the view level
         * @param date The date to be evaluated
         * @return true if the date is disabled or not within range
         */
        private boolean isOutOfRange(Calendar date) {
            Utils.trimToMidnight(date);
            return isDisabled(date) || !isSelectable(date);
        }



        /**
         * @return true if the given {@code day} is disabled or outside the min/max range
         */
        private boolean isDisabled(Calendar day) {
            // Trims day in place, so the min and max comparisons that follow also see midnight.
            return  disabledDays.contains(Utils.trimToMidnight(day))
                    || isBeforeMin(day)
                    || isAfterMax(day);
        }

        /**
         * @return true if the given {@code day} is a valid selectable date in the range
         */
        private boolean isSelectable(Calendar day) {
            // An empty selectableDays set makes every day selectable.
            return selectableDays.isEmpty()
                    || selectableDays.contains(Utils.trimToMidnight(day));
        }

        /**
         * @return true if the given {@code day} happens before the minimum selectable date
         */
        private boolean isBeforeMin(Calendar day) {
            // True when the day is before the minimum date or falls in a year before mMinYear.
            return (mMinDate != null && day.before(mMinDate))
                    || day.get(Calendar.YEAR) < mMinYear;
        }

        /**
         * @return true if the given {@code day} happens after the maximum selectable date
         */
        private boolean isAfterMax(Calendar day) {
            // True when the day is after the maximum date or falls in a year after mMaxYear.
            return (mMaxDate != null && day.after(mMaxDate))
                    || day.get(Calendar.YEAR) > mMaxYear;
        }

        /**
         * @param day Calendar object set to the date you want to check
         * @return the same day, if valid, or the day closest to it
         */
        @Override
        public Calendar setToNearestDate(Calendar day) {
            // With selectable days, it takes the nearest one at or above the day and the nearest
            // one below it. If only one exists, that one is used. If both exist, the closer one
            // wins and a tie goes to the upper one.
            if (!selectableDays.isEmpty()) {
                Calendar output = null;
                Calendar trimmedDay = day;
                Calendar upperCal = selectableDays.ceiling(trimmedDay);
                Calendar lowerCal = selectableDays.lower(trimmedDay);
                if (upperCal == null && lowerCal != null) {
                    output = lowerCal;
                } else if (lowerCal == null && upperCal != null) {
                    output = upperCal;
                }
                if (output == null && upperCal != null) {
                    // Return whichever of lower and upper is closer to the given day
                    long upperDiff = Math.abs(upperCal.getTimeInMillis() - trimmedDay.getTimeInMillis());
                    long lowerDiff = Math.abs(trimmedDay.getTimeInMillis() - lowerCal.getTimeInMillis());
                    if (lowerDiff < upperDiff) {
                        return (Calendar) lowerCal.clone();
                    } else {
                        return (Calendar) upperCal.clone();
                    }
                }
                if(output != null) day = output;
                day.setTimeZone(mController == null ? TimeZone.getDefault() : mController.getTimeZone());
                return (Calendar) day.clone();
            } else if(!disabledDays.isEmpty()) {
                // With disabled days, both cursors start at the day, or at the start and end dates
                // when the day lies outside the range. They move toward each other one day at a
                // time until one lands on an enabled day. For a disabled Sunday inside the range,
                // the cursors go to Monday and Saturday, and Saturday wins if it is enabled.
                Calendar before = (!isBeforeMin(day)) ? (Calendar) day.clone() : getStartDate();
                Calendar after = (!isAfterMax(day)) ? (Calendar) day.clone() : getEndDate();

                while (isDisabled(before) && isDisabled(after)) {
                    before.add(Calendar.DAY_OF_MONTH, 1);
                    after.add(Calendar.DAY_OF_MONTH, -1);
                }

                // When both cursors land on enabled days in the same step, the later-in-range
                // cursor, after, is preferred.
                if(!isDisabled(after)) {
                    return after;
                } else if (!isDisabled(before)) {
                    return before;
                }
            } else if (mMinDate != null && isBeforeMin(day)) {
                return (Calendar) mMinDate.clone();
            } else if (mMaxDate != null && isAfterMax(day)) {
                return (Calendar) mMaxDate.clone();
            }
            return day;
        }
    }
}
