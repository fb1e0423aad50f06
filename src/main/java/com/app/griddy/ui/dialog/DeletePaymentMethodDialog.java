/*
 * Asks the user to confirm an action on a payment card through a layout with a cancel button and a
 * yes button, passing each press to a ClickDialogListener with no arguments. The card and a second
 * card are given to the constructor. setData runs at the end of onCreate, reads only the first
 * card, and reports a cancel at once when it is null. The listener is attached with the chained
 * setClickDialogListener and must be in place before the dialog is shown.
 */
package com.app.griddy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.app.griddy.R;
import com.app.griddy.model.GDCard;

/**
 * The selection dialog
 */
public class DeletePaymentMethodDialog extends Dialog implements View.OnClickListener {

    private ClickDialogListener clickDialogListener;
    GDCard mCard;
    GDCard nextPrimaryCard;
    private Context context;



    private Button mBtnCancel, mBtnConfirm;

    public DeletePaymentMethodDialog(Context context, GDCard card, GDCard nextPrimaryCard) {
        super(context);
        this.context = context;
        this.mCard = card;
        this.nextPrimaryCard = nextPrimaryCard;
    }

    /**
     * Returns this so the call can be chained, e.g. new DeletePaymentMethodDialog(ctx, card,
     * next).setClickDialogListener(l).show().
     */
    public DeletePaymentMethodDialog setClickDialogListener(ClickDialogListener clickDialogListener) {
        this.clickDialogListener = clickDialogListener;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set properties for the dialog (title, layout, animation, etc.)
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_delete_payment_method);
        // Wrap content on both axes, so the layout decides the dialog's size instead of it
        // spanning the screen width.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mBtnCancel = (Button) findViewById(R.id.btnCancel);
        mBtnCancel.setOnClickListener(this);

        mBtnConfirm = (Button) findViewById(R.id.btnYes);
        mBtnConfirm.setOnClickListener(this);

        //Init data to display
        setData();
    }

    public void setData() {

        // With a null card the listener gets onCancelClick before the user sees anything. This
        // path calls the listener directly, so one must already be set when onCreate runs.
        if(mCard == null){
            clickDialogListener.onCancelClick();
        }

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btnCancel:
                if(clickDialogListener != null){
                    clickDialogListener.onCancelClick();
                }
                break;

            case R.id.btnYes:
                if(clickDialogListener != null){
                    clickDialogListener.onYesClick();
                }
                break;
        }
    }

    public interface ClickDialogListener {
        void onCancelClick();
        void onYesClick();
    }

}
