/*
 * Asks for yes/cancel confirmation about a payment card passed to the constructor and forwards
 * each button tap to the listener. onCreate inflates the layout, wires both buttons and then calls
 * setData, which treats a missing card as an immediate cancel.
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
import android.widget.Button;

import com.app.griddy.R;
import com.app.griddy.model.GDCard;

public class SetPrimaryPaymentMethodDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private Button mBtnCancel, mBtnConfirm;
    private ClickDialogListener clickDialogListener;
    GDCard mCard;

    public SetPrimaryPaymentMethodDialog(Context context, GDCard card) {
        super(context);
        this.context = context;
        mCard = card;
    }

    /**
     * When the card may be null, this must be called before the dialog is shown, because setData
     * calls onCancelClick without checking that a listener exists.
     */
    public SetPrimaryPaymentMethodDialog setClickDialogListener(ClickDialogListener clickDialogListener) {
        this.clickDialogListener = clickDialogListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, since window features cannot be added once content is
        // set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_set_primary_method);
        this.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        mBtnCancel = (Button) findViewById(R.id.btnCancel);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm = (Button) findViewById(R.id.btnYes);
        mBtnConfirm.setOnClickListener(this);

        setData();
    }

    public interface ClickDialogListener {
        void onYesClick();

        void onCancelClick();
    }

    /**
     * Runs from onCreate, so with a null card the listener receives onCancelClick as soon as the
     * dialog appears. The dialog stays on screen unless the listener dismisses it.
     */
    public void setData() {
        if (mCard == null)
            clickDialogListener.onCancelClick();
    }

    @Override
    public void onClick(View v) {
        // Button taps are ignored while no listener is set.
        switch (v.getId()) {
            case R.id.btnYes:
                if (clickDialogListener != null)
                    clickDialogListener.onYesClick();
                break;

            case R.id.btnCancel:
                if (clickDialogListener != null)
                    clickDialogListener.onCancelClick();
                break;
        }
    }
}
