/*
 * Lets the user pick a month and a year on two NumberPickers and returns both as strings. The
 * caller passes a listener and a preselected date through setWeightDialogListener before showing
 * the dialog. onCreate builds the year list (the current year plus the next nineteen) and the
 * month list (01 to 12), then finds the preselected entries by parsing the date string. Done
 * reports the labels at the pickers' indices from the same arrays the pickers display. Cancel only
 * notifies the listener.
 */
package com.app.griddy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.app.griddy.R;

import java.text.DecimalFormat;
import java.util.Calendar;

public class MonthYearPickerDialog extends Dialog implements View.OnClickListener {
    private NumberPicker npMonth, npYear;
    private Context context;
    private WeightDialogListener weightListener;
    private String selectedDate;
    /**
     * Index into years found from selectedDate. It stays 0, the current year, when no entry
     * matches.
     */
    private int weightPostion;
    private int monthPostion;

    public interface WeightDialogListener {
        void onDoneClick(MonthYearPickerDialog dialog, String year, String month);

        void onCancelClick(MonthYearPickerDialog dialog);
    }

    /**
     * Label arrays shown by the pickers. A picker's value is an index into its array, and onClick
     * relies on that.
     */
    String[] years = new String[20];
    String[] months = new String[12];


    public MonthYearPickerDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MonthYearPickerDialog setWeightDialogListener(WeightDialogListener weightListener, String selectedDate) {
        this.weightListener = weightListener;
        this.selectedDate = selectedDate;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_month_year);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        npMonth = findViewById(R.id.npMonth);
        npYear = findViewById(R.id.npYear);
        findViewById(R.id.ibDone).setOnClickListener(this);
        findViewById(R.id.ibCancel).setOnClickListener(this);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);

        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(i + thisYear);
        }
        npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The displayed values are set while the picker's range is still the default and only then
        // widened to the array length. NumberPicker requires the displayed array to cover the
        // whole min-to-max range.
        npYear.setDisplayedValues(years);
        npYear.setMaxValue(years.length - 1);
        npYear.setMinValue(0);



        for (int i = 0; i < months.length; i++) {
            // The pattern 00 zero-pads, so month 1 becomes 01 and 12 stays 12.
            DecimalFormat mFormat = new DecimalFormat("00");
            String mon = mFormat.format(i + 1);

            months[i] = String.valueOf(mon);
        }

        npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npMonth.setDisplayedValues(months);
        npMonth.setMaxValue(months.length - 1);
        npMonth.setMinValue(0);


        // selectedDate is read as a two-digit month at indices 0-1 and a two-digit year at indices
        // 3-4, skipping the character at index 2. Each year label's last two digits are compared
        // with that year. A string shorter than five characters throws
        // StringIndexOutOfBoundsException, and null throws NullPointerException.
        for (int i = 0; i < years.length; i++) {

            String dateFormList = years[i].substring(2);
            String dateFormSlectedMonth = selectedDate.substring(3, 5);

            if (dateFormList.equals(dateFormSlectedMonth)) {
                weightPostion = i;
                break;
            }

        }

        // The month text must match a zero-padded label exactly. So 04 selects index 3, but a
        // single digit 4 matches nothing and leaves index 0 (01).
        String selectMonth = selectedDate.substring(0, 2);
        for (int i = 0; i < months.length; i++) {

            if (months[i].toLowerCase().equals(selectMonth)) {
                monthPostion = i;
                break;
            }
        }


        npYear.setValue(weightPostion);
        npMonth.setValue(monthPostion);
        // With wrapping off, the year wheel stops at its first and last entries instead of cycling
        // around.
        npYear.setWrapSelectorWheel(false);

        npYear.setWrapSelectorWheel(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibCancel:
                if (weightListener != null)

                    weightListener.onCancelClick(MonthYearPickerDialog.this);
                break;
            case R.id.ibDone:
                // Passes the four-digit year label and the zero-padded month label; for example,
                // month index 3 gives 04.
                if (weightListener != null)
                    weightListener.onDoneClick(MonthYearPickerDialog.this, years[npYear.getValue()], months[npMonth.getValue()]);
                break;
        }
    }
}
