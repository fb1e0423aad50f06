/*
 * Shows the forgot-password success layout with an email button and a return button, and forwards
 * each press to a SuccessDialogListener. The listener is attached with the chained
 * setSuccessDialogListener. The callbacks carry no arguments, so a listener that wants to dismiss
 * the dialog has to keep its own reference to it. No click here dismisses the dialog.
 */
package com.app.griddy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.app.griddy.R;

/**
 * The selection dialog
 */
public class ForgotPasswordSuccessDialog extends Dialog implements View.OnClickListener {

    private SuccessDialogListener successDialogListener;
    private Context context;

    public ForgotPasswordSuccessDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ForgotPasswordSuccessDialog setSuccessDialogListener(SuccessDialogListener successDialogListener) {
        this.successDialogListener = successDialogListener;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_forgot_password_success);
        // Set after setContentView, with wrap content on both axes, so the window fits the
        // inflated layout instead of spanning the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        findViewById(R.id.btnEmail).setOnClickListener(this);
        findViewById(R.id.btnReturn).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Ids other than the two buttons are ignored. With no listener set, both buttons do
        // nothing.
        switch (v.getId()){
            case R.id.btnEmail:
                if(successDialogListener != null){
                    successDialogListener.onEmailClick();
                }
                break;

            case R.id.btnReturn:
                if(successDialogListener != null){
                    successDialogListener.onReturnClick();
                }
                break;
        }
    }

    /**
     * The interface definition for a callback to be invoked when a choice is
     * made in the dialog.
     */
    public interface SuccessDialogListener {

        /**
         * Called when the email button is clicked in the dialog.
         */
        void onEmailClick();


        /**
         * Called when the return button is clicked in the dialog.
         */
        void onReturnClick();
    }


}
