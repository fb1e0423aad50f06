/*
 * Lets the user pick when service for a new meter should start, either the first available date or
 * a specific date from a date picker, and hands that choice to the next screen of the add-meter
 * flow. onCreate picks a layout from the saved move-in flag and wires the views. It then starts an
 * asynchronous remote-config fetch and builds the picker, whose DefaultDateRangeLimiter allows
 * today (or tomorrow from 18:00 on) up to 90 days ahead and disables Sundays and the dates in
 * ercotHolidaysArray. If the fetch returns extra blackout dates, they are appended to that array
 * and the picker is rebuilt. onDateSet and the Next button share requestedStartDate, which
 * moveToNextScreen passes on and saves so onResume can show it again.
 */
package com.app.griddy.ui.accounts.addMeter;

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
import com.app.griddy.ui.accounts.signUp.SignUpCustomToolBar;
import com.app.griddy.ui.shared.BaseActivity;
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

public class StartDateActivity extends BaseActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {

    private String TAG = "SignUpFutureActivation";

    private SignUpCustomToolBar toolBar;

    private ImageView imageViewCalendarIcon = null;

    private TextView textViewErrorPleaseSelectMoveinDate = null;

    private Context context;

    /**
     * Last selectable day, 90 days after the moment setMinAndMaxDates runs; recomputed on every
     * picker rebuild.
     */
    private Calendar maximumDate = null;

    /**
     * First selectable day: today, moved to tomorrow from 18:00 on, then moved past any Sunday or
     * listed date.
     */
    private Calendar minimumDate = null;

    /**
     * Picker shown by showFutureActivationDialog; setupDatePicker replaces it with a new instance
     * each time it runs, so the next show uses the latest limits.
     */
    private DatePickerDialog dpd = null;

    private Dialog pd;

    private EditText edtSignInDay;
    private Button nextButton;
    private TextView txtError, txtBlackoutDates;;
    /**
     * Start date as produced by GDUtils, set by onDateSet or restored in onResume; forced to an
     * empty string when the first-available option is confirmed.
     */
    private String requestedStartDate;
    /**
     * Read once from preferences in setViewBasedOnEnrollmode; decides the layout and whether the
     * date switch views are looked up, and is passed on as an extra.
     */
    private boolean enrollModeMoveIn = false;
    private APrefs pref = new APrefs();

    //Switch Utilities
    private LinearLayout llSwitchFirstDate,llSpecificDateDetails,llFirstDateDetails,llSpecificDateHolder,llFirstDateHolder, llSwitchSpecificDate;

    private ImageView imgSwitchFirstDate,imgSwitchSpecificDate;

    private TextView toolbarTitle;

    /**
     * Static, so it is shared across every instance of this activity; holds the last date chosen
     * in the picker.
     */
    public static Calendar selectedDate;
    //Default true we will recommend the first available start date
    boolean firstDateSelected = true;
    /**
     * Hour of day (0-23) captured by setMinAndMaxDates to decide whether today can still be the
     * minimum date.
     */
    private int todaysHour;

    private TextView toolbarCancel;

       /**
        * Blocked dates as M/d/yyyy strings without leading zeros. isDateAHoliday compares against
        * them as text, and customDaysToDisable parses them into disabled picker days.
        * addAdditionalBlackoutDays replaces this array with a longer one.
        */
       private String[] ercotHolidaysArray ={

        // 2017
       "7/4/2017",
       "9/4/2017",

       // 2017
       "11/22/2017",
       "11/23/2017",
       "11/24/2017",
       "11/25/2017",

       //2017
       "12/25/2017",
       "12/26/2017",

       //2018
       "1/1/2018",

       //2018
       "5/28/2018",

       //2018
       "7/4/2018",

       //2018
       "9/3/2018",

       //2018
       "11/22/2018",
       "11/23/2018",

       //2018
       "12/25/2018",
       "12/26/2018",

       //2019
       "1/1/2019",

       //2019
       "5/27/2019",

       //2019
       "7/4/2019",

       //2019
       "9/2/2019",

       //2019
       "11/28/2019",
       "11/29/2019",

       //2019
       "12/24/2019",
       "12/25/2019",

       };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            // The layout must be set before initUI and the remote-config reads, since those look
            // views up with findViewById.
            setViewBasedOnEnrollmode();
            // initUI uses context to resolve colors, so it is assigned before that call.
            context = this;
            pd = AUtils.getProgressDialog(context, false);
            setActionBar();
            showCancelToolBarAndHideCustomToolBar();
            initUI();
            // The fetch completes asynchronously; its callback may rebuild the picker after
            // setupDatePicker below has already built one.
            loadRemoteConfig();
            setupDatePicker();
            // Reads the remote-config values active right now, not the ones being fetched. In
            // move-in mode the switch views are not looked up, and the exception this causes is
            // caught inside that method.
            checkToDisableFirstAvailableDateOption();

            setBlackoutDatesCopyFromFirebase();

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void setViewBasedOnEnrollmode(){
        // Falls back to the switch-service layout when the preference was never saved.
        enrollModeMoveIn = pref.get("enrollModeMoveIn", false);

        if (enrollModeMoveIn){
            setContentView(R.layout.future_activations_activity);
        }else{
            setContentView(R.layout.switch_service_on_activity);

        }
    }

    /**
     * Recomputes both bounds from the current clock, then moves the minimum forward until it lands
     * on a pickable day.
     */
    private void setMinAndMaxDates() {

        //Minimum date starts from today.
        minimumDate = Calendar.getInstance();
        //Maximum date is 90 days from today.
        maximumDate = Calendar.getInstance();
        maximumDate.add(Calendar.DATE, 90);

        // Reads the hour in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        todaysHour = Integer.valueOf(sdf.format(minimumDate.getTime()));
        // Example: at 18:05, HH gives 18, which is above 17, so the minimum moves to tomorrow. At
        // 17:59, HH gives 17 and today stays.
        if (todaysHour > 17) {
            minimumDate.add(Calendar.DATE, 1);
        }
        // If the candidate is a Sunday it moves to Monday, and further while each day matches a
        // listed date, so the minimum is always pickable.
        while (isDateAHoliday(minimumDate)) {
            minimumDate.add(Calendar.DATE, 1);
        }

    }

    /**
     * Returns true for Sundays and for dates whose M/d/yyyy text equals an array entry exactly.
     * For example, 7/4/2019 matches the entry "7/4/2019", but an entry written as 07/04/2019 would
     * not match.
     */
    private boolean isDateAHoliday(Calendar minimumDate) {

        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
        String date = sdf.format(minimumDate.getTime());
        // Sunday is detected from the calendar's day-of-week field, independent of locale.
        if (minimumDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return true;
        }
        for (String dates : ercotHolidaysArray) {
            if (dates.equals(date)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests remote config with a cache expiration of zero, so a fresh fetch is asked for each
     * time this screen is created.
     */
    private void loadRemoteConfig() {

        App.initFirebaseRemoteConfig();

        //Fetch Data
        App.mFirebaseRemoteConfig.fetch(0)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Only a successful fetch is activated; on failure the callback still runs
                        // and reads whatever values were already active.
                        if (task.isSuccessful()) {
                            App.mFirebaseRemoteConfig.activateFetched();
                        }
                        Log.i(TAG, " FIREBASE_blackoutDates: " + App.mFirebaseRemoteConfig.getString("blackoutDates"));

                        // Appends any blackout dates and rebuilds the picker so its limiter and
                        // minimum date include them. Any exception while adding them is caught
                        // below; because the array is replaced only at the end of
                        // addAdditionalBlackoutDays, the old array and picker stay in place.
                        try {
                            // An empty blackoutDates value leaves the array and the current picker
                            // unchanged.
                            if (!App.mFirebaseRemoteConfig.getString("blackoutDates").isEmpty()) {

                                //Add additional blackout days
                                addAdditionalBlackoutDays(App.mFirebaseRemoteConfig.getString("blackoutDates"));
                                //set an updated date picker dialog box.
                                setupDatePicker();
                            }
                            
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                exception.printStackTrace();

            }
        });
    }

    /**
     * Splits the comma-separated value, trims each entry, parses it with GDUtils and re-formats it
     * with the display format, then appends the results after the existing entries. Each call
     * appends to the current array, so calling it twice adds the same entries twice.
     */
    public void addAdditionalBlackoutDays(String blackoutDays) {
        String[] additionalBlackoutDays = blackoutDays.split(",");
        String[] concatArray = new String[ercotHolidaysArray.length + additionalBlackoutDays.length];
        int index = 0;
        for (int i = 0; i < ercotHolidaysArray.length; i++, index++) {
            concatArray[index] = ercotHolidaysArray[i];
        }
        for (int i = 0; i < additionalBlackoutDays.length; i++, index++) {
            String additonalDate = additionalBlackoutDays[i].trim();
            Date date = GDUtils.getDateFromString(additonalDate);
            concatArray[index] = GDUtils.sdfForDisplayingActivationDate.format(date);

        }

        // Assigned only after every entry has been converted, so an exception part-way leaves the
        // previous array in use.
        ercotHolidaysArray = concatArray;
    }

    /**
     * Assumes the layout from setViewBasedOnEnrollmode is set and context is assigned.
     */
    public void initUI(){

       nextButton =  (Button)findViewById(R.id.btnFutureActivationNext);
        txtError = (TextView) findViewById(R.id.txtError);
        txtBlackoutDates = (TextView) findViewById(R.id.txtBlackoutDates);
        // Next starts enabled; a missing date is caught on click rather than by disabling the
        // button.
        nextButton.setEnabled(true);
        nextButton.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        nextButton.setOnClickListener(this);
        edtSignInDay = (EditText) findViewById(R.id.edtSignInDay);

        edtSignInDay.setOnClickListener(this);

        toolbarTitle = (TextView)findViewById(R.id.toolbarTitle);
        toolbarCancel = (TextView)findViewById(R.id.actionCancel);
        toolbarCancel.setOnClickListener(this);

        toolbarTitle.setText(R.string.start_service_label);

        // The switch views are looked up only outside move-in mode, so they stay null when
        // enrollModeMoveIn is true.
        if (!enrollModeMoveIn){

            llSwitchFirstDate = (LinearLayout)findViewById(R.id.llFirstDateSelectionHolder);
            llFirstDateDetails = (LinearLayout)findViewById(R.id.llFirstDateDetails);
            llSwitchSpecificDate = (LinearLayout)findViewById(R.id.llSpecificDateSelectionHolder);
            llSpecificDateDetails = (LinearLayout)findViewById(R.id.llSpecificDateDetails);
            // The holder fields are looked up with the same ids as the switch fields, so each pair
            // refers to the same view.
            llSpecificDateHolder = (LinearLayout)findViewById(R.id.llSpecificDateSelectionHolder);
            llFirstDateHolder = (LinearLayout)findViewById(R.id.llFirstDateSelectionHolder);

            imgSwitchFirstDate = (ImageView)findViewById(R.id.imgOvalFirstDate);
            imgSwitchSpecificDate = (ImageView)findViewById(R.id.imgOvalSpecificDate);

            //Adding click listeners for the switch util
            llSwitchFirstDate.setOnClickListener(this);
            llSwitchSpecificDate.setOnClickListener(this);

        }

    }

    @Override
    protected void onResume() {
        // Runs after onCreate and whenever the screen returns, so a date saved by moveToNextScreen
        // is shown again.
        super.onResume();

        try {
            Analytics.getInstance().trackPageView(getString(R.string.track_mm_start_service_info), this);

            try {
                String persistedStartDate = pref.get("requestedStartDate", "");
                // A valid saved date is re-parsed and written back in two forms: display text in
                // the field and the persistence form in requestedStartDate.
                if (Validation.isValid(persistedStartDate)) {
                    //Reparse the persisted date and reformat it for display and persistence.
                    Date date = GDUtils.getDateFromString(persistedStartDate);
                    edtSignInDay.setText(GDUtils.sdfForDisplayingActivationDate.format(date));
                    requestedStartDate = GDUtils.sdfForPersistence.format(date);
                } else {
                    // Placeholder text only; requestedStartDate keeps its current value, which is
                    // null on a fresh screen.
                    edtSignInDay.setText("MM/DD/YYYY");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds a fresh picker that initially shows today, is limited to the current minimum and
     * maximum, and has Sundays and listed dates disabled.
     */
    private void setupDatePicker() {

        setMinAndMaxDates();
        // A picker restored by the fragment manager under the tag used in
        // showFutureActivationDialog gets this activity as its listener again.
        dpd = (DatePickerDialog) getFragmentManager().findFragmentByTag("Datepickerdialog");
        if (dpd != null) {
            dpd.setOnDateSetListener(StartDateActivity.this);
        }
        Calendar now = Calendar.getInstance();
        // A new instance replaces the one found above; the zero-based Calendar month is passed
        // through as the picker expects.
        dpd = DatePickerDialog.newInstance(StartDateActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        DefaultDateRangeLimiter defaultDateRangeLimiter = new DefaultDateRangeLimiter();
        defaultDateRangeLimiter.setMinDate(minimumDate);
        defaultDateRangeLimiter.setMaxDate(maximumDate);
        // customDaysToDisable advances minimumDate in place while counting days. setMinDate above
        // already stored its own clone, and the call below recomputes the field.
        defaultDateRangeLimiter = customDaysToDisable(minimumDate, maximumDate, defaultDateRangeLimiter, ercotHolidaysArray);

        dpd.setDateRangeLimiter(defaultDateRangeLimiter);

        // Recomputes minimumDate after customDaysToDisable moved it forward to or past
        // maximumDate.
        setMinAndMaxDates();
    }

    @Override
    public Context getChildContext() {
        return null;
    }

    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.actionCancel:
                    App.cancelAddMeterFlow(this);
                    break;

                case R.id.edtSignInDay:
                    showFutureActivationDialog();
                    break;
                case R.id.imgBtnBack:
                    onBackPressed();
                    break;
                case R.id.btnFutureActivationNext:

                    // True only on the switch-service layout with the first-available option
                    // chosen; in move-in mode a picked date is always required.
                    Boolean isDefaultFirstDateSelected = firstDateSelected && !enrollModeMoveIn ? true : false;

                    if (Validation.isValid(requestedStartDate) || isDefaultFirstDateSelected) {

                        // An empty requestedStartDate is what gets passed on and saved for the
                        // first-available option, replacing any date picked earlier.
                        requestedStartDate = isDefaultFirstDateSelected ? "" : requestedStartDate;
                        moveToNextScreen();
                        ViewCompat.setBackgroundTintList(edtSignInDay, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
                        txtError.setVisibility(View.GONE);
                    } else {
                        // Neither a valid date nor the default option: the error text is shown and
                        // the field is tinted with the cherry color.
                        txtError.setVisibility(View.VISIBLE);
                        ViewCompat.setBackgroundTintList(edtSignInDay, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
                    }
                    break;

                // Either holder switches the option; the chosen option is read again only when
                // Next is pressed.
                case R.id.llFirstDateSelectionHolder:

                    selectFirstAvailableDateOption();

                    break;
                case R.id.llSpecificDateSelectionHolder:

                    selectSpecificDateOption();

                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the first-available option as chosen: highlights its holder and oval, shows its
     * details, and resets the specific-date views. selectSpecificDateOption is its mirror, so the
     * two must change the same views.
     */
    private void selectFirstAvailableDateOption(){

        firstDateSelected = true;

        llSwitchFirstDate.setBackground(getDrawable(R.drawable.address_list_selector));
        imgSwitchFirstDate.setBackground(getDrawable(R.drawable.oval_selected));

        llFirstDateDetails.setVisibility(View.VISIBLE);

        llSwitchSpecificDate.setBackground(getDrawable(R.drawable.address_list_background));
        imgSwitchSpecificDate.setBackground(getDrawable(R.drawable.oval));

        llSpecificDateDetails.setVisibility(View.GONE);

    }

    private void selectSpecificDateOption(){
        // With firstDateSelected false, Next requires requestedStartDate to be valid.
        firstDateSelected = false;

        llSwitchSpecificDate.setBackground(getDrawable(R.drawable.address_list_selector));
        imgSwitchSpecificDate.setBackground(getDrawable(R.drawable.oval_selected));

        llSpecificDateDetails.setVisibility(View.VISIBLE);

        llSwitchFirstDate.setBackground(getDrawable(R.drawable.address_list_background));
        imgSwitchFirstDate.setBackground(getDrawable(R.drawable.oval));

        llFirstDateDetails.setVisibility(View.GONE);
    }

    //Below method checks in firebase if we must hide the first available start date option on this screen.
    private void checkToDisableFirstAvailableDateOption() {
        try {
            // The flag is read once here from the values active at creation; the fetch started in
            // loadRemoteConfig does not re-run this check.
            if(App.mFirebaseRemoteConfig.getBoolean("HideFirstAvailableStartDateOption")){

                // Hiding the first-date option also selects the specific-date option, so Next
                // requires a picked date.
                selectSpecificDateOption();

                llSwitchFirstDate.setVisibility(View.GONE);

            }else {
                llSwitchFirstDate.setVisibility(View.VISIBLE);
                selectFirstAvailableDateOption();

            }


        }catch (Exception ex){

            ex.printStackTrace();
        }
    }

    /**
     * Shows the remote BlackoutDatesCopy text in italics over its whole length, or hides the view
     * when the text is not valid. Like the flag above, it reads the values active at creation, and
     * any exception is ignored.
     */
    private void setBlackoutDatesCopyFromFirebase() {
        try {
            String blackoutDatesCopy = App.mFirebaseRemoteConfig.getString("BlackoutDatesCopy");

            if (Validation.isValid(blackoutDatesCopy)){

                SpannableString dates = new SpannableString(blackoutDatesCopy);
                dates.setSpan(new StyleSpan(Typeface.ITALIC), 0, dates.length(), 0);

                txtBlackoutDates.setText(dates);
                txtBlackoutDates.setVisibility(View.VISIBLE);
            }else {
                txtBlackoutDates.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }

    }

    private void showFutureActivationDialog() {
        try {
            // Uses the tag setupDatePicker looks for, so a restored dialog can be found again.
            dpd.show(getFragmentManager(), "Datepickerdialog");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts how many one-day steps take startDate to or past endDate, moving startDate itself.
     * Example: Monday 10:00 to Thursday 09:00 steps to Tue, Wed and Thu 10:00, giving 3, so a
     * partial day counts as a full one. Null input gives 0.
     */
    private int calculateDurationInDays(Calendar startDate, Calendar endDate) {
        int count = 0;
        if (startDate == null || endDate == null) {
            return count;
        }
        while (startDate.before(endDate)) {
            startDate.add(Calendar.DATE, 1);
            count++;
        }
        return count;
    }

    /**
     * Fills the limiter's disabled days with a run of upcoming Sundays plus every entry of the
     * given array, and returns the same limiter. Any null argument returns it unchanged. An
     * exception is logged and leaves the limiter without disabled days, since setDisabledDays runs
     * only after every entry parses.
     */
    public DefaultDateRangeLimiter customDaysToDisable(Calendar startDate, Calendar endDate, DefaultDateRangeLimiter defaultDateRangeLimiter, String[] ercotHolidaysArray) {
        try {
            if (startDate == null || endDate == null || defaultDateRangeLimiter == null || ercotHolidaysArray == null) {
                return defaultDateRangeLimiter;
            } else {
                List<Calendar> disabledDaysList = new ArrayList<>();
                // Moves startDate forward; see calculateDurationInDays.
                int totalDaysBetween = calculateDurationInDays(startDate, endDate);
                // Example: 90 days gives 90 / 7 = 12 in integer arithmetic, so numOfWeeks is 12.0
                // and the loop below runs for i = 0, 7, ..., 84, adding 13 Sundays.
                double numOfWeeks = Math.ceil(totalDaysBetween / 7);

                //Disable every upcoming Sunday in the range
                for (int i = 0; i < ((numOfWeeks * 7) + 1); i += 7) {
                    Calendar cal = Calendar.getInstance();
                    // Offset to the next Sunday after today, plus i days. Calendar.SUNDAY is 1, so
                    // on a Wednesday (4) the offset is 1 - 4 + 7 = 4, and on a Sunday it is 7, the
                    // following Sunday.
                    cal.add(Calendar.DAY_OF_YEAR, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK) + 7 + i);

                    disabledDaysList.add(cal);
                }

                // Parsing with MM/dd also accepts the single-digit M/d entries, since the fields
                // are separated by slashes.
                SimpleDateFormat formattedDate = new SimpleDateFormat("MM/dd/yyyy");

                for (String s : ercotHolidaysArray) {
                    Date date = formattedDate.parse(s);
                    if (date != null) {
                        Calendar disabledDate = Calendar.getInstance();
                        disabledDate.setTime(date);
                        disabledDaysList.add(disabledDate);
                    }


                }
                int size = disabledDaysList.size();
                Calendar[] _disabledDays = disabledDaysList.toArray(new Calendar[size]);
                // setDisabledDays trims these Calendars to midnight so they match the trimmed
                // dates the picker checks.
                defaultDateRangeLimiter.setDisabledDays(_disabledDays);
            }
        } catch (Exception ex) {
            Log.i(TAG, ex.getMessage());
            ex.printStackTrace();
        }

        return defaultDateRangeLimiter;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        try {
            selectedDate = Calendar.getInstance();
            // The picker reports monthOfYear zero-based, which Calendar.set takes directly.
            // selectedDate keeps the current time of day; only year, month and day are replaced.
            selectedDate.set(year, monthOfYear, dayOfMonth);
            // Stored before the range check, so the date is kept even when checkDate rejects it;
            // only the toast tells the user.
            requestedStartDate = GDUtils.formateDobToyyyyMMddd(selectedDate.getTime());

            if (checkDate(selectedDate.getTime())) {
                Log.i(TAG, "valid move in date");
                nextButton.setEnabled(true);
                nextButton.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            } else {
                Log.i(TAG, "invalid move in date");
                App.toast(getResources().getString(R.string.error_future_activation));
            }
            // Either way, the field shows the date and its error styling is cleared.
            edtSignInDay.setText(GDUtils.sdfForDisplayingActivationDate.format(selectedDate.getTime()));
            ViewCompat.setBackgroundTintList(edtSignInDay, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
            txtError.setVisibility(View.GONE);

        } catch (IllegalArgumentException iae) {
            Log.e(TAG, iae.getMessage());
            iae.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the date is before the moment 91 days from now, or equals the current
     * instant. It has no lower bound; the picker's minimum supplies that. Example: a date 90 days
     * ahead passes, one 92 days ahead fails. Null gives false.
     */
    private boolean checkDate(Date date) {
        boolean status = false;
        try {
            Calendar signInDate = Calendar.getInstance();
            Calendar moveInDate = Calendar.getInstance();
            moveInDate.add(Calendar.DATE, 91);
            if (date != null) {
                if (date.equals(signInDate.getTime()) || date.before(moveInDate.getTime())) {
                    status = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Date limits handed to the picker: optional minimum and maximum dates, a year range, an
     * optional set of selectable days and a set of disabled days, all looked up on Calendars
     * trimmed to midnight. An empty selectable set means every day inside the limits is allowed.
     */
    static class DefaultDateRangeLimiter implements DateRangeLimiter {

        private static final int DEFAULT_START_YEAR = 1900;
        private static final int DEFAULT_END_YEAR = 2100;
        private transient DatePickerController mController;
        private int mMinYear = DEFAULT_START_YEAR;
        private int mMaxYear = DEFAULT_END_YEAR;
        private Calendar mMinDate;
        private Calendar mMaxDate;
        /**
         * Sorted, so first() and last() give the earliest and latest selectable day.
         */
        private TreeSet<Calendar> selectableDays = new TreeSet<>();
        /**
         * Membership uses Calendar equality, so stored and tested days must both be trimmed to
         * midnight in the same time zone.
         */
        private HashSet<Calendar> disabledDays = new HashSet<>();

        /**
         * Set a list of days that should be selectable
         *
         * @param days Array of Calendar days to set selectable.
         */
        void setSelectableDays(Calendar[] days) {
            for (Calendar c : days) {
                Utils.trimToMidnight(c);
            }
            this.selectableDays.addAll(Arrays.asList(days));
        }

        /**
         * Trims the caller's Calendar objects themselves before storing them, and adds to any days
         * already present rather than replacing them.
         */
        void setDisabledDays(Calendar[] days) {
            for (Calendar c : days) {
                Utils.trimToMidnight(c);
            }
            this.disabledDays.addAll(Arrays.asList(days));
        }

        /**
         * Set a minimum date for the picker
         *
         * @param minDate Date to set minimum
         */
        void setMinDate(Calendar minDate) {
            // Stores a trimmed clone, so later changes to the caller's Calendar do not move the
            // limit.
            this.mMinDate = Utils.trimToMidnight((Calendar)minDate.clone());
        }

        /**
         * Set a maximum date for the picker
         *
         * @param maxDate Date to set maximum
         */
        void setMaxDate(Calendar maxDate) {
            this.mMaxDate = Utils.trimToMidnight((Calendar)maxDate.clone());
        }

        /**
         * Set the DatePickerController used to retrieve the current TimeZone
         *
         * @param controller DatePickerController to retrieve most recent TimeZone
         */
        void setController(DatePickerController controller) {
            this.mController = controller;
        }

        /**
         * Set the minimum and maximum seletable year, inclusive.
         *
         * @param startYear - The year to begin on
         * @param endYear   - The last year, inclusive
         */
        void setYearRange(int startYear, int endYear) {
            if (endYear < startYear) {
                throw new IllegalArgumentException("Year end must be larger than or equal to year start");
            }
            mMinYear = startYear;
            mMaxYear = endYear;
        }

        /**
         * Rebuilds a limiter from a parcel through the Parcel constructor.
         */
        public static final Parcelable.Creator<DefaultDateRangeLimiter> CREATOR
                = new Parcelable.Creator<DefaultDateRangeLimiter>() {
            public DefaultDateRangeLimiter createFromParcel(Parcel in) {
                return new DefaultDateRangeLimiter(in);
            }

            public DefaultDateRangeLimiter[] newArray(int size) {
                return new DefaultDateRangeLimiter[size];
            }
        };

        /**
         * Reads fields in exactly the order writeToParcel writes them, so the two must change
         * together. The controller is not parcelled and stays null.
         */
        public DefaultDateRangeLimiter(Parcel in) {
            mMinYear = in.readInt();
            mMaxYear = in.readInt();
            mMinDate = (Calendar) in.readSerializable();
            mMaxDate = (Calendar) in.readSerializable();
            selectableDays = (TreeSet<Calendar>) in.readSerializable();
            disabledDays = (HashSet<Calendar>) in.readSerializable();
        }

        DefaultDateRangeLimiter() {}

        Calendar getMinDate() {
            return mMinDate;
        }

        Calendar getMaxDate() {
            return mMaxDate;
        }

        Calendar[] getSelectableDays() {
            // Returns null rather than an empty array when no days are set.
            return selectableDays.isEmpty() ? null : selectableDays.toArray(new Calendar[0]);
        }

        Calendar[] getDisabledDays() {
            return disabledDays.isEmpty() ? null : disabledDays.toArray(new Calendar[0]);
        }

        /**
         * Always returns 0
         */
        public int describeContents() {
            return 0;
        }

        /**
         * Write the minimum year, maximum year, minimum and maximum dates, selectable and disabled days to the parcel
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mMinYear);
            dest.writeInt(mMaxYear);
            dest.writeSerializable(mMinDate);
            dest.writeSerializable(mMaxDate);
            dest.writeSerializable(selectableDays);
            dest.writeSerializable(disabledDays);
        }

        @Override
        public int getMinYear() {
            // A non-empty selectable set alone decides the year. Otherwise the later of the
            // minimum date's year and mMinYear is used; for example, a minimum in 2019 with the
            // default 1900 gives 2019.
            if (!selectableDays.isEmpty()) {
                return selectableDays.first().get(Calendar.YEAR);
            }
            return (mMinDate != null && mMinDate.get(Calendar.YEAR) > mMinYear)
                    ? mMinDate.get(Calendar.YEAR) : mMinYear;
        }

        @Override
        public int getMaxYear() {
            if (!selectableDays.isEmpty()) {
                return selectableDays.last().get(Calendar.YEAR);
            }
            return (mMaxDate != null && mMaxDate.get(Calendar.YEAR) < mMaxYear)
                    ? mMaxDate.get(Calendar.YEAR) : mMaxYear;
        }

        @Override
        public Calendar getStartDate() {
            // Returns clones so callers cannot move the stored limits. With neither selectable
            // days nor a minimum, it falls back to January 1 of mMinYear in the controller's time
            // zone, or the default zone without a controller.
            if (!selectableDays.isEmpty()) {
                return (Calendar) selectableDays.first().clone();
            }
            if (mMinDate != null) {
                return (Calendar) mMinDate.clone();
            }
            Calendar output = Calendar.getInstance(mController == null
                    ? TimeZone.getDefault() : mController.getTimeZone());
            output.set(Calendar.YEAR, mMinYear);
            output.set(Calendar.DAY_OF_MONTH, 1);
            output.set(Calendar.MONTH, Calendar.JANUARY);
            return output;
        }

        @Override
        public Calendar getEndDate() {
            if (!selectableDays.isEmpty()) {
                return (Calendar) selectableDays.last().clone();
            }
            if (mMaxDate != null) {
                return (Calendar) mMaxDate.clone();
            }
            Calendar output = Calendar.getInstance(mController == null
                    ? TimeZone.getDefault() : mController.getTimeZone());
            output.set(Calendar.YEAR, mMaxYear);
            output.set(Calendar.DAY_OF_MONTH, 31);
            output.set(Calendar.MONTH, Calendar.DECEMBER);
            return output;
        }

        @Override
        public boolean isOutOfRange(int year, int month, int day) {
            // month is zero-based as in Calendar; time fields keep the current values until
            // isOutOfRange trims them to midnight.
            Calendar target = Calendar.getInstance();
            target.set(Calendar.YEAR, year);
            target.set(Calendar.MONTH, month);
            target.set(Calendar.DAY_OF_MONTH, day);
            return isOutOfRange(target);
        }

        private boolean isOutOfRange(Calendar target) {
            Utils.trimToMidnight(target);
            // A day is out of range when it is disabled, outside the min/max limits, or missing
            // from a non-empty selectable set.
            return isDisabled(target) || !isSelectable(target);
        }

        private boolean isDisabled(Calendar target) {
            return disabledDays.contains(Utils.trimToMidnight(target))
                    || isBeforeMin(target)
                    || isAfterMax(target);
        }

        private boolean isSelectable(Calendar target) {
            return selectableDays.isEmpty() || selectableDays.contains(Utils.trimToMidnight(target));
        }

        private boolean isBeforeMin(Calendar target) {
            // Checks the exact minimum date and, separately, the year floor.
            return (mMinDate != null && (target.before(mMinDate))
                    || target.get(Calendar.YEAR) < mMinYear);
        }

        private boolean isAfterMax(Calendar target) {
            return (mMaxDate != null && target.after(mMaxDate))
                    || target.get(Calendar.YEAR) > mMaxYear;
        }

        @Override
        public Calendar setToNearestDate(Calendar day) {
            if (!selectableDays.isEmpty()) {
                Calendar output = null;
                Calendar ceiling = selectableDays.ceiling(day);
                Calendar flooring = selectableDays.lower(day);

                if (ceiling == null && flooring != null) {
                    output = flooring;
                } else if (flooring == null && ceiling != null) {
                    output = ceiling;
                }
                if (output == null && ceiling != null) {
                    long ceilingDistance = Math.abs(ceiling.getTimeInMillis() - day.getTimeInMillis());
                    long flooringDistance = Math.abs(day.getTimeInMillis() - flooring.getTimeInMillis());
                    if (flooringDistance < ceilingDistance) {
                        return (Calendar) flooring.clone();
                    }
                    return (Calendar) ceiling.clone();
                }
                if (output != null) {
                    day = output;
                }
                day.setTimeZone(mController == null ? TimeZone.getDefault() : mController.getTimeZone());
                return (Calendar) day.clone();
            } else if (!disabledDays.isEmpty()) {
                // A day before the minimum starts the forward walk at the start date; a day after
                // the maximum starts the backward walk at the end date.
                Calendar beforeDay = isBeforeMin(day) ? getStartDate() : (Calendar) day.clone();
                Calendar afterDay = isAfterMax(day) ? getEndDate() : (Calendar) day.clone();
                while (isDisabled(beforeDay) && isDisabled(afterDay)) {
                    beforeDay.add(Calendar.DAY_OF_MONTH, 1);
                    afterDay.add(Calendar.DAY_OF_MONTH, -1);
                }
                if (!isDisabled(afterDay)) {
                    return afterDay;
                }
                if (!isDisabled(beforeDay)) {
                    return beforeDay;
                }
            }
            if (mMinDate != null && isBeforeMin(day)) {
                return (Calendar) mMinDate.clone();
            }
            if (mMaxDate != null && isAfterMax(day)) {
                return (Calendar) mMaxDate.clone();
            }
            return day;
        }
    }

    /**
     * Chooses the next screen from the premise of the meter being added, passes enrollModeMoveIn
     * and requestedStartDate, and saves the date so onResume can restore it when the user comes
     * back.
     */
    private void moveToNextScreen() {
        try {
            Intent intent;
            // Only the premise value premise_small_non_residential leads to the business meter
            // screen; every other value goes to the payment summary.
            if (pref.getGDUserForAddingMeter().getMeter().getPremise().equals("premise_small_non_residential")) {
                intent = new Intent(new Intent(this, BusinessMeterActivity.class));
            } else {
                intent = new Intent(new Intent(this, PaymentSummaryActivity.class));
            }
            intent.putExtra("enrollModeMoveIn", enrollModeMoveIn);
            intent.putExtra("requestedStartDate", requestedStartDate);
            pref.setString("requestedStartDate", requestedStartDate);
            // CLEAR_TOP brings an existing instance of the target forward and closes the
            // activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse transition after the default back handling.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }
}
