/*
 * Confirms a new phone number by comparing the code the user types with the code passed in by the
 * caller. Both the code and the number come from intent extras and are read once in onCreate. A
 * match returns RESULT_OK with the number under "PHONE_UPDATED". A mismatch shows an error and
 * disables the verify button until the text changes. Cancel returns RESULT_CANCELED, and both
 * exits go through the overridden finish, which applies the back animation.
 */
package com.app.griddy.ui.accounts.settings.accountSettings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.AUtils;

public class VerifyNumber extends BaseActivity implements View.OnClickListener {

    Dialog pd;
    private TextView mToolbarTitle, mCancel;
    TextView txtError, txtNewPhone, txtNotRecieved;
    Button btnVerify;
    EditText edtCode;
    private Context context;
    private String smsCode, newPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_number);

        // Expected code and the number to confirm; both must be present, since the number is
        // displayed and the code is compared on each verify.
        smsCode = getIntent().getStringExtra("CODE");
        newPhone = getIntent().getStringExtra("NEW_PHONE");
        context = this;
        pd = AUtils.getProgressDialog(context, false);

        setActionBar();
        // With the back icon hidden, the toolbar Cancel label and a successful verify are this
        // screen's own ways out.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false); // remove back icon
        initUi();
        setData();
    }

    private void initUi() {
        mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        mToolbarTitle.setText("Verify Phone Number");
        mCancel = (TextView) findViewById(R.id.actionCancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED, null);
                finish();
            }
        });

        txtNewPhone = (TextView) findViewById(R.id.lblNewPhone);
        txtError = (TextView) findViewById(R.id.txtError);
        txtNotRecieved = (TextView) findViewById(R.id.lblNotRecieved);
        btnVerify = (Button) findViewById(R.id.btnVerify);
        edtCode = (EditText) findViewById(R.id.edtVerificationCode);

        txtError.setVisibility(View.GONE);

        btnVerify.setOnClickListener(this);
        txtNotRecieved.setOnClickListener(this);

        edtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                btnVerify.setEnabled(true);
                btnVerify.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                edtCode.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                txtError.setVisibility(View.GONE);
            }
        });
    }

    private void setData(){
        txtNewPhone.setText(newPhone);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnVerify:
                // On a match, the cross icon is cleared and the number goes back to the caller.
                if (isCodeMatched()) {
                    edtCode.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    Intent intent = new Intent();
                    intent.putExtra("PHONE_UPDATED", newPhone);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else {
                    // On a mismatch, the button stays disabled and grey until the watcher above
                    // sees a new edit.
                    txtError.setVisibility(View.VISIBLE);
                    btnVerify.setEnabled(false);
                    btnVerify.setTextColor(ContextCompat.getColor(context, R.color.colorGrey));
                    edtCode.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            ContextCompat.getDrawable(context, R.drawable.cross_icon), null);
                }
        }
    }

    private boolean isCodeMatched() {
        // Exact string comparison with no trim, so "1234 " does not match a code of "1234".
        if (smsCode.equals(edtCode.getText().toString())) {
            return true;
        }
        return false;
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
