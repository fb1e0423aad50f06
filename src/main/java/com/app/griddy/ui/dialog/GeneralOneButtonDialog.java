/*
 * Shows a message with an optional header and a single confirm button whose text the caller
 * supplies, and reports the press through onYesClick. The texts and the listener are stored by
 * either setClickDialogListener overload or by setData. They are copied into the views only in
 * onCreate, so they must be set before the dialog is first shown.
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
import android.widget.TextView;

import com.app.griddy.R;

public class GeneralOneButtonDialog extends Dialog implements View.OnClickListener {

    private ClickDialogListener clickDialogListener;
    String header;
    String detail;
    String confirm;
    private Button mBtnOk;
    private TextView mTxtHeader;
    private TextView mTxtDetail;
    private Context context;

    public GeneralOneButtonDialog(Context context) {
        super(context);

        this.context = context;
    }


    public GeneralOneButtonDialog setClickDialogListener(ClickDialogListener listener, String header, String detail, String confirm) {
        clickDialogListener = listener;
        this.header = header;
        this.detail = detail;
        this.confirm = confirm;
        return this;
    }

    /**
     * Leaves header as it is, so unless it was set earlier it stays null and onCreate hides the
     * header view.
     */
    public GeneralOneButtonDialog setClickDialogListener(ClickDialogListener listener, String detail, String confirm) {
        clickDialogListener = listener;
        this.detail = detail;
        this.confirm = confirm;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_general_one_button);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mBtnOk = (Button) findViewById(R.id.btnOk);
        mBtnOk.setOnClickListener(this);

        mTxtHeader = (TextView) findViewById(R.id.txtHeader);
        mTxtDetail = (TextView) findViewById(R.id.txtDetail);

        // GONE rather than INVISIBLE, so a missing header takes no space in the layout.
        if (header == null) {
            mTxtHeader.setVisibility(View.GONE);
        } else {
            mTxtHeader.setText(header);
        }

        mTxtDetail.setText(detail);
        mBtnOk.setText(confirm);
    }


    /**
     * Changes only the stored fields. The views are filled once in onCreate, so calling this after
     * the dialog has been created does not change what is shown.
     */
    public void setData(String header, String detail) {
        this.header = header;
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {

        // Only btnOk is registered. The dialog does not dismiss itself, so the listener decides
        // whether to close it.
        switch (v.getId()) {
            case R.id.btnOk:
                if (clickDialogListener != null) {
                    clickDialogListener.onYesClick();
                }
                break;
        }

    }

    public interface ClickDialogListener {
        /**
         * Called when the yes button is clicked in the dialog.
         */
        void onYesClick();
    }

}
