package com.app.griddy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.ui.accounts.signUp.SignUpUserBirthdayActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The future activation date picker dialog
 */
public class FutureActivationDatePickerDialog extends Dialog implements View.OnClickListener {

    /**
     * Listener for future activation date choices
     */
    private FutureActivationListener futureActivationListener;

    /**
     * Future activation date picker
     */
    private DatePicker futureActivationBirthday;

    /**
     * Looked up only when a header was supplied.
     */
    private TextView mTxtHeader;

    /**
     * Initial date to show; when null, today is shown.
     */
    private Calendar selectedDate;
    private Context context;
    String header;


    public FutureActivationDatePickerDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Assigns the date listener to the date picker dialog
     *
     * @param futureActivationListener the listener of the date choices
     */
    public FutureActivationDatePickerDialog setFutureActivationDatePickerDialog(FutureActivationListener futureActivationListener,
                                                                                Calendar selectedDate) {
        this.futureActivationListener = futureActivationListener;
        this.selectedDate = selectedDate;
        return this;
    }

    /**
     * Same as the two-argument form, but also replaces the header text.
     */
    public FutureActivationDatePickerDialog setFutureActivationDatePickerDialog(FutureActivationListener futureActivationListener,
                                                                                Calendar selectedDate, String header) {
        this.futureActivationListener = futureActivationListener;
        this.selectedDate = selectedDate;
        this.header = header;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Set properties for the dialog (title, layout, animation, etc.)
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_future_activation);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        //Find and assign layout components
        futureActivationBirthday = (DatePicker) findViewById(R.id.futureActivationBirthday);
        findViewById(R.id.ibDone).setOnClickListener(this);
        findViewById(R.id.ibCancel).setOnClickListener(this);

        //Limit the selectable dates to between today and 90 days from now
        Locale locale;
        // Configuration.getLocales() exists from API 24; older versions only have the single
        // locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        final Calendar maxDay = Calendar.getInstance(locale);
        // Calendar.add rolls over months and years, e.g. 15 November plus 90 days is 13 February.
        maxDay.add(Calendar.DATE, 90);
        futureActivationBirthday.setMaxDate(maxDay.getTimeInMillis());

        final Calendar today = Calendar.getInstance(locale);
        // Today is both the lower bound and the default selection below.
        futureActivationBirthday.setMinDate(today.getTimeInMillis());

        //Calculate the selected date
        final int day;
        final int month;
        final int year;

        // Calendar months are zero-based, matching what DatePicker.init expects.
        if (selectedDate != null) {

            year = selectedDate.get(Calendar.YEAR);
            month = selectedDate.get(Calendar.MONTH);
            day = selectedDate.get(Calendar.DAY_OF_MONTH);

        } else {

            year = today.get(Calendar.YEAR);
            month = today.get(Calendar.MONTH);
            day = today.get(Calendar.DAY_OF_MONTH);
        }

        //Show the selected date
        futureActivationBirthday.init(year, month, day, null);

        // With no header, the layout's own header text is left as is.
        if (header != null) {
            mTxtHeader = (TextView) findViewById(R.id.txtHeader);
            mTxtHeader.setText(header);
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ibDone:

                if (futureActivationListener != null) {

                    //Calculate the selected date
                    final int day = futureActivationBirthday.getDayOfMonth();
                    final int month = futureActivationBirthday.getMonth();
                    final int year = futureActivationBirthday.getYear();

                    // Only the date fields are set; hour, minute and second keep the current time.
                    final Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day);
                    // Writes the same static field the birthday dialog writes, so whichever Done
                    // ran last decides its value.
                    SignUpUserBirthdayActivity.selectedDate = calendar;

                    final Date date = calendar.getTime();

                    //Return the selected date to the listener
                    futureActivationListener.onDoneClick(this, date);
                }

                break;
            case R.id.ibCancel:

                if (futureActivationListener != null) {

                    //Return nothing to the listener
                    futureActivationListener.onCancelClick(this);
                }

                break;
        }
    }

    /**
     * The interface definition for a callback to be invoked when a choice is
     * made in the dialog.
     */
    public interface FutureActivationListener {

        /**
         * Called when a date is selected in the dialog
         *
         * @param futureActivation the future activation date dialog
         * @param selectedDate   the selected future activation date
         */
        void onDoneClick(FutureActivationDatePickerDialog futureActivation, Date selectedDate);

        /**
         * Called when cancel is clicked in the screen
         *
         * @param futureActivation the future activation date dialog
         */
        void onCancelClick(FutureActivationDatePickerDialog futureActivation);
    }
}
