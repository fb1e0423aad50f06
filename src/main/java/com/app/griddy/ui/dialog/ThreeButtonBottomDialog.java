/*
 * Shows a full-width dialog with two action buttons and a cancel button. Each tap is forwarded to
 * a DialogListener together with this dialog, so the caller can dismiss it. One setDialogListener
 * overload also supplies labels for the two action buttons. onCreate applies those labels only
 * once, so they must be set before the first show.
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

public class ThreeButtonBottomDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private DialogListener clickListener;
    private Button mBtnTop, mBtnSecond;
    /**
     * Labels for the top and second buttons; null keeps the layout's own text.
     */
    private String topButtonText, SecondButtonText;

    public interface DialogListener {
        void onTopButtonClick(ThreeButtonBottomDialog threeButtonBottomDialog);

        void onSecondButtonClick(ThreeButtonBottomDialog threeButtonBottomDialog);

        void onCancelClick(ThreeButtonBottomDialog threeButtonBottomDialog);
    }

    public ThreeButtonBottomDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Keeps any labels set earlier, so the layout's default text remains unless the three-argument
     * overload has run.
     */
    public ThreeButtonBottomDialog setDialogListener(DialogListener clickDialogListener) {
        this.clickListener = clickDialogListener;
        return this;
    }

    public ThreeButtonBottomDialog setDialogListener(DialogListener clickDialogListener, String topButtonText, String SecondButtonText) {
        this.clickListener = clickDialogListener;
        this.topButtonText = topButtonText;
        this.SecondButtonText = SecondButtonText;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_exit_demo);

        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The top and second buttons are the layout's btnSignUp and btnExitDemo. onClick maps
        // these ids to onTopButtonClick and onSecondButtonClick.
        mBtnTop = (Button) findViewById(R.id.btnSignUp);
        mBtnTop.setOnClickListener(this);
        mBtnSecond = (Button) findViewById(R.id.btnExitDemo);
        mBtnSecond.setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        // Both labels must be non-null for either to be applied. If only one is given, both
        // buttons keep the layout's text.
        if (topButtonText != null && SecondButtonText != null) {
            mBtnTop.setText(topButtonText);
            mBtnSecond.setText(SecondButtonText);
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the three ids maps to one callback. With no listener, taps do nothing and the
        // dialog stays open.
        switch (v.getId()) {
            case R.id.btnSignUp:
                if (clickListener != null)
                    clickListener.onTopButtonClick(ThreeButtonBottomDialog.this);
                break;

            case R.id.btnExitDemo:
                if (clickListener != null)
                    clickListener.onSecondButtonClick(ThreeButtonBottomDialog.this);
                break;

            case R.id.btnCancel:
                if (clickListener != null)
                    clickListener.onCancelClick(ThreeButtonBottomDialog.this);
                break;
        }
    }
}
