/*
 * Shows a centred confirm/cancel dialog. Its header, detail and button labels are stored in fields
 * by one of the setClickDialogListener overloads or by setData, all of which must run before the
 * dialog is first shown. onCreate copies those fields into the views only once, so calling a
 * setter later does not change a dialog that is already visible. Button taps go through onClick to
 * the listener, and onClick never dismisses the dialog, so the listener must close it.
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
import android.widget.TextView;

import com.app.griddy.R;

public class GeneralTwoButtonDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private Button mBtnCancel, mBtnConfirm;
    private ClickDialogListener clickDialogListener;
    private TextView mTxtHeader, mTxtDetail;
    String header, detail, confirm, cancel;


    /**
     * Callbacks for the confirm button (btnYes) and the cancel button (btnCancel).
     */
    public interface ClickDialogListener {
        void onYesClick();

        void onCancelClick();
    }

    public GeneralTwoButtonDialog(Context context) {
        super(context);
        this.context = context;
    }

    public GeneralTwoButtonDialog setClickDialogListener(ClickDialogListener clickDialogListener, String header, String detail, String confirm, String cancel) {
        this.clickDialogListener = clickDialogListener;
        this.header = header;
        this.detail = detail;
        this.confirm = confirm;
        this.cancel = cancel;
        return this;
    }

    /**
     * This overload leaves header unchanged. Unless setData supplied a header, it stays null and
     * onCreate hides the header view.
     */
    public GeneralTwoButtonDialog setClickDialogListener(ClickDialogListener clickDialogListener, String detail, String confirm, String cancel) {
        this.clickDialogListener = clickDialogListener;
        this.detail = detail;
        this.confirm = confirm;
        this.cancel = cancel;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must run before setContentView, because requesting a window feature after content has
        // been added throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background means only the layout's own background is visible around
        // the content.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_general_two_button);

        this.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);


        mBtnCancel = findViewById(R.id.btnCancel);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm = findViewById(R.id.btnYes);
        mBtnConfirm.setOnClickListener(this);
        mTxtHeader = findViewById(R.id.txtHeader);
        mTxtDetail = findViewById(R.id.txtDetail);
        // A null header sets the view to GONE so it takes no space. An empty string keeps the view
        // in the layout.
        if (header == null)
            mTxtHeader.setVisibility(View.GONE);
        else
            mTxtHeader.setText(header);
        mTxtDetail.setText(detail);
        mBtnConfirm.setText(confirm);
        mBtnCancel.setText(cancel);

    }

    /**
     * Sets only header and detail, leaving the button labels as they were. It only has an effect
     * before the first show, because onCreate reads these fields once.
     */
    public void setData(String header, String detail) {
        this.header = header;
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. With a null listener, both taps do nothing.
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
