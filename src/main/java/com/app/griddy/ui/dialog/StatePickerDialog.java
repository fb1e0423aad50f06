/*
 * Presents a single NumberPicker over a list of state names and reports the chosen name. The list
 * comes from the states resource array unless a non-empty array is passed to the constructor, or
 * any array is passed to setStates. setWeightDialogListener supplies the listener and the name to
 * preselect. onCreate reads both the list and the name only once, so they must be set before the
 * first show. onClick maps the picker's index back into the same array.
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
import android.widget.TextView;

import com.app.griddy.R;

public class StatePickerDialog extends Dialog implements View.OnClickListener {
    private NumberPicker npWeight;
    private Context context;
    private WeightDialogListener weightListener;
    private String selectedWeight;
    private TextView txtDialogTitle;
    private int weightPostion;
    /**
     * Labels for the picker; the picker's value is an index into this array.
     */
    private String[] states;

    public String[] getStates() {
        return states;
    }

    /**
     * Unlike the two-argument constructor, this does not fall back to the resource list for a null
     * or empty array.
     */
    public void setStates(String[] states) {
        this.states = states;
    }

    public interface WeightDialogListener {
        void onDoneClick(StatePickerDialog dialog, String amount);

        void onCancelClick(StatePickerDialog dialog);
    }

    public StatePickerDialog(Context context) {
        super(context);
        this.context = context;
        states = context.getResources().getStringArray(R.array.states);
    }

    public StatePickerDialog(Context context, String[] tempStates) {
        super(context);
        this.context = context;
        // A null or empty array falls back to the resource list, keeping the picker range 0 to
        // length-1 non-negative.
        if (tempStates != null && tempStates.length > 0) {
            this.states = tempStates;
        } else {
            states = context.getResources().getStringArray(R.array.states);
        }
    }

    public StatePickerDialog setWeightDialogListener(WeightDialogListener weightListener, String selectedWeight) {
        this.weightListener = weightListener;
        this.selectedWeight = selectedWeight;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Reuses the amount layout and retitles it "State".
        setContentView(R.layout.dialog_amount);
        txtDialogTitle = findViewById(R.id.txtDialogTitle);
        txtDialogTitle.setText("State");
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        npWeight = findViewById(R.id.npWeight);
        findViewById(R.id.ibDone).setOnClickListener(this);
        findViewById(R.id.ibCancel).setOnClickListener(this);
        npWeight.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The displayed values go in before the range is widened to the array length, because
        // NumberPicker requires its displayed array to cover the whole min-to-max range.
        npWeight.setDisplayedValues(states);
        npWeight.setMaxValue(states.length - 1);
        npWeight.setMinValue(0);
        // The match is case-insensitive, so a lowercase name still selects its capitalised entry.
        // With no match the index stays 0 and the first state is shown. A null selected name
        // throws NullPointerException here.
        for (int i = 0; i < states.length; i++) {
            if (states[i].toLowerCase().equals(selectedWeight.toLowerCase())) {
                weightPostion = i;
                break;
            }
        }
        npWeight.setValue(weightPostion);
        npWeight.setWrapSelectorWheel(false);

        npWeight.setWrapSelectorWheel(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibCancel:
                if (weightListener != null)

                    weightListener.onCancelClick(StatePickerDialog.this);
                break;
            case R.id.ibDone:
                if (weightListener != null)
                    weightListener.onDoneClick(StatePickerDialog.this, states[npWeight.getValue()]);
                break;
        }
    }
}
