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
 * The birthday picker dialog
 */
public class BirthdayPickerDialog extends Dialog implements View.OnClickListener {

    /**
     * Listener for birthday choices
     */
    private BirthdayDialogListener birthdayDialogListener;

    /**
     * Birthday date picker
     */
    private DatePicker mDpBirthday;

    /**
     * Looked up only when a header was supplied.
     */
    private TextView mTxtHeader;

    /**
     * Initial date to show; when null, onCreate shows a date 20 years back.
     */
    private Calendar selectedDate;
    private Context context;
    String header;


    public BirthdayPickerDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Assigns the date listener to the date picker dialog
     *
     * @param birthdayDialogListener the listener of the date choices
     */
    public BirthdayPickerDialog setBirthdayDialogListener(BirthdayDialogListener birthdayDialogListener,
                                                          Calendar selectedDate) {
        this.birthdayDialogListener = birthdayDialogListener;
        this.selectedDate = selectedDate;
        return this;
    }

    /**
     * Same as the two-argument form, but also replaces the header text.
     */
    public BirthdayPickerDialog setBirthdayDialogListener(BirthdayDialogListener birthdayDialogListener,
                                                          Calendar selectedDate, String header) {
        this.birthdayDialogListener = birthdayDialogListener;
        this.selectedDate = selectedDate;
        this.header = header;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Set properties for the dialog (title, layout, animation, etc.)
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_birthday);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        //Find and assign layout components
        mDpBirthday = (DatePicker) findViewById(R.id.dpBirthday);
        findViewById(R.id.ibDone).setOnClickListener(this);
        findViewById(R.id.ibCancel).setOnClickListener(this);

        //Set the maximum selectable date to today
        Locale locale;
        // Configuration.getLocales() exists from API 24; older versions only have the single
        // locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        final Calendar today = Calendar.getInstance(locale);
        // Blocks choosing a birthday in the future.
        mDpBirthday.setMaxDate(today.getTimeInMillis());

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

            // Default birthday is this date 20 years ago, e.g. a date in 2024 defaults to the same
            // day in 2004.
            year = today.get(Calendar.YEAR) - 20;
            month = today.get(Calendar.MONTH);
            day = today.get(Calendar.DAY_OF_MONTH);
        }

        //Show the selected date
        mDpBirthday.init(year, month, day, null);

        // With no header, the layout's own header text is left as is.
        if(header != null){
            mTxtHeader = (TextView) findViewById(R.id.txtHeader);
            mTxtHeader.setText(header);
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ibDone:

                if (birthdayDialogListener != null) {

                    //Calculate the selected date
                    final int day = mDpBirthday.getDayOfMonth();
                    final int month = mDpBirthday.getMonth();
                    final int year = mDpBirthday.getYear();

                    // Only the date fields are set; hour, minute and second keep the current time.
                    final Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day);
                    // Stored in the shared static field before the listener runs, so the listener
                    // can read it there.
                    SignUpUserBirthdayActivity.selectedDate = calendar;

                    final Date birthday = calendar.getTime();

                    //Return the selected date to the listener
                    birthdayDialogListener.onDoneClick(this, birthday);
                }

                break;
            case R.id.ibCancel:

                if (birthdayDialogListener != null) {

                    //Return nothing to the listener
                    birthdayDialogListener.onCancelClick(this);
                }

                break;
        }
    }

    /**
     * The interface definition for a callback to be invoked when a choice is
     * made in the dialog.
     */
    public interface BirthdayDialogListener {

        /**
         * Called when a date is selected in the dialog
         *
         * @param birthdayPicker the birthday dialog
         * @param selectedDate   the selected birthday date
         */
        void onDoneClick(BirthdayPickerDialog birthdayPicker, Date selectedDate);

        /**
         * Called when cancel is clicked in the screen
         *
         * @param birthdayPicker the birthday dialog
         */
        void onCancelClick(BirthdayPickerDialog birthdayPicker);
    }
}
