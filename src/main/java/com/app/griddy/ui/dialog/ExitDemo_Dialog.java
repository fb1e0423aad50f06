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
public class ExitDemo_Dialog extends Dialog implements View.OnClickListener {

    /**
     * May stay null; clicks are then ignored and the dialog stays open.
     */
    private DialogListener clickListener;
    private Context context;

    public ExitDemo_Dialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns this so it can be chained on the constructor call.
     */
    public ExitDemo_Dialog setDialogListener(DialogListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_exit_demo);
        // Full screen width, height fitted to the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        findViewById(R.id.btnSignUp).setOnClickListener(this);
        findViewById(R.id.btnExitDemo).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // No button dismisses the dialog itself; each callback receives the dialog so the listener
        // can close it.
        switch (v.getId()){
            case R.id.btnSignUp:
                if(clickListener != null){
                    clickListener.onSignUpClick(this);
                }
                break;

            case R.id.btnExitDemo:
                if(clickListener != null){
                    clickListener.onExitDemoClick(this);
                }
                break;

            case R.id.btnCancel:
                if(clickListener != null){
                    clickListener.onCancelClick(this);
                }
                break;
        }
    }

    /**
     * The interface definition for a callback to be invoked when a choice is
     * made in the dialog.
     */
    public interface DialogListener {

        /**
         * Called when the sign up button is clicked in the dialog.
         */
        void onSignUpClick(ExitDemo_Dialog dialog);


        /**
         * Called when the exit demo button is clicked in the dialog.
         */
        void onExitDemoClick(ExitDemo_Dialog dialog);

        /**
         * Called when the cancel button is clicked in the dialog.
         */
        void onCancelClick(ExitDemo_Dialog dialog);
    }


}
