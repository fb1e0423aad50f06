package com.app.griddy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.app.griddy.R;
import com.app.griddy.utils.Validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The selection dialog
 */
public class AmountPickerDialog extends Dialog implements View.OnClickListener {

    /**
     * Log tag for the search result logged in onCreate.
     */
    private static final String TAG = "AmountPickerDialog";
    /**
     * Listener for selection choices
     */
    private WeightDialogListener weightListener;

    /**
     * Amount Picker
     */
    private NumberPicker npWeight;

    /**
     * Selected amount, prefixed with "$"
     */
    private String selectedWeight;

    /**
     * Picker amounts in ascending order: 49, then 55 to 500 in steps of 5, plus the current amount
     * if it is not one of them.
     */
    private List<Integer> rechargeIncrements = new ArrayList<>();
    /**
     * Picker labels, kept index-aligned with rechargeIncrements; the picker value is an index into
     * both.
     */
    private String[] rechargeIncrementsArray;
    private int amountPosition;
    /**
     * Raw amount string from the caller; it is parsed in onCreate and may be null.
     */
    private String CurrentRechargeAmount = null;

    private Context context;
    Integer CurrentRechargeAmountInteger = null;

    public AmountPickerDialog(Context context) {
        super(context);
        this.context = context;
    }

    public AmountPickerDialog(Context context, String CurrentRechargeAmount) {
        super(context);
        this.context = context;
        this.CurrentRechargeAmount = CurrentRechargeAmount;
    }

    /**
     * Assigns the selection listener to the dialog
     *
     * @param weightListener the listener of the selection choices
     */
    public AmountPickerDialog setWeightDialogListener(WeightDialogListener weightListener,
                                                      String selectedWeight) {
        this.weightListener = weightListener;
        // Stored with a "$" prefix, e.g. "25" becomes "$25".
        this.selectedWeight = "$" + selectedWeight;

        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            //Set properties for the dialog (title, layout, animation, etc.)
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            setContentView(R.layout.dialog_amount);
            getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            //Find and assign layout components
            npWeight = (NumberPicker) findViewById(R.id.npWeight);
            findViewById(R.id.ibDone).setOnClickListener(this);
            findViewById(R.id.ibCancel).setOnClickListener(this);

            //AMOUNT
            //Construct the list of possible recharge amounts
            int tempAmount = 49;
            // 91 entries: 49, 55, 60, ... 500 (55 + 5 * 89).
            for (int i = 0; i < 91; i++) {

                rechargeIncrements.add(tempAmount);

                // Only the first step is 6, so every entry after 49 is a multiple of 5.
                if (tempAmount == 49) {
                    tempAmount = tempAmount + 6;
                } else {
                    tempAmount = tempAmount + 5;
                }
            }
            if (Validation.isValid(CurrentRechargeAmount)) {
                // A non-numeric string throws NumberFormatException, which is turned into a toast
                // here so the picker is still built.
                try {
                    CurrentRechargeAmountInteger = Integer.valueOf(CurrentRechargeAmount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(context,  R.string.incorrect_rechahrge_amount_format, Toast.LENGTH_SHORT).show();
                }
            }
            if (CurrentRechargeAmountInteger != null) {
                //for binarySearch to work it needs to be sorted to begin with
                Collections.sort(rechargeIncrements);
                int foundRecharge = Collections.binarySearch(rechargeIncrements, CurrentRechargeAmountInteger);

                amountPosition=foundRecharge;
                Log.i(TAG, "foundRecharge:" + foundRecharge);
                if (foundRecharge < 0) {
                    //add the item, resort the order and continue
                    rechargeIncrements.add(CurrentRechargeAmountInteger);
                    // Re-sort so the appended amount sits in order, keeping labels ascending.
                    Collections.sort(rechargeIncrements);
                }

            }
            //Construct the array of amount displays
            rechargeIncrementsArray = new String[rechargeIncrements.size()];
            for (int i = 0; i < rechargeIncrements.size(); i++) {

                // Each label is the amount with a "$" prefix, e.g. 60 becomes "$60"; onClick
                // passes this label, not the number.
                rechargeIncrementsArray[i] = String.valueOf("$" + String.valueOf(rechargeIncrements.get(i)));
            }

            // Stops the picker's text field from taking focus, so the soft keyboard does not open.
            npWeight.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // Labels are set before the max so the label array already covers every index the
            // range allows.
            npWeight.setDisplayedValues(rechargeIncrementsArray);
            // Range is 0..size-1, e.g. 0..90 for the 91 built amounts, or 0..91 if the current
            // amount was added.
            npWeight.setMaxValue(rechargeIncrementsArray.length - 1);
            npWeight.setMinValue(0);

            npWeight.setValue(amountPosition);

            // Called after min/max, which re-evaluate wrapping when they change.
            npWeight.setWrapSelectorWheel(false);
            npWeight.setWrapSelectorWheel(false);
        }  catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

       // Registered outside the try, so it is set even when setup above threw.
       setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    if (CurrentRechargeAmountInteger == null) {
                        return;
                    }
                    Collections.sort(rechargeIncrements);
                    // Searched again here so an amount added in onCreate resolves to its position
                    // in the sorted list. With no current amount there is nothing to search for.
                    int foundRecharge = Collections.binarySearch(rechargeIncrements, CurrentRechargeAmountInteger);

                    amountPosition = foundRecharge;

                    npWeight.setValue(amountPosition);
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(context,  R.string.incorrect_rechahrge_amount_format, Toast.LENGTH_SHORT).show();
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(context,  R.string.incorrect_rechahrge_amount_format, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ibDone:

                if (weightListener != null) {

                    //return the selected value
                    weightListener.onDoneClick(this, rechargeIncrementsArray[npWeight.getValue()]);
                }

                break;
            case R.id.ibCancel:

                if (weightListener != null) {

                    weightListener.onCancelClick(this);
                }

                break;
        }
    }

    /**
     * The interface definition for a callback to be invoked when a choice is
     * made in the dialog.
     */
    public interface WeightDialogListener {

        /**
         * Called when an amount is selected in the dialog
         *
         * @param weightPicker the amount dialog
         */
        void onDoneClick(AmountPickerDialog weightPicker, String amount);

        /**
         * Called when cancel is clicked in the dialog
         *
         * @param weightPicker the amount dialog
         */
        void onCancelClick(AmountPickerDialog weightPicker);
    }
}
