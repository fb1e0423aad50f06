/*
 * Collects a new service address and a change date, then returns the picked location and zip code
 * to the caller. Tapping the address area opens ChangeAddressNewAddress. Its OK result stores the
 * zip and the PlacesModel, shows the address on two lines and reveals the meter and ESI fields,
 * while its cancel result cancels this screen too. The date field opens a picker and writes the
 * formatted choice into the field. Both paths call validate, which enables the update button only
 * when an address was entered and the date field holds text. Pressing it finishes with RESULT_OK
 * and the two extras that AccountSettings reads.
 */
package com.app.griddy.ui.accounts.settings.accountSettings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.model.pojos.PlacesModel;
import com.app.griddy.ui.dialog.BirthdayPickerDialog;
import com.app.griddy.ui.dialog.GeneralOneButtonDialog;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.AUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChangeAddress extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the new-address picker, checked in onActivityResult. It is scoped to this
     * activity, so it only has to be unique here.
     */
    public static final int REQUEST_CODE_ADDRESS = 9025;
    Dialog pd;
    Button mBtnUpdate;
    private TextView mToolbarTitle;
    private TextView mCancel;
    private TextView mTxtNewAddressHint, mTxtTop, mTxtBottom;
    private View mRtlAddress, mLlNewMeterHint, mLlNewMeterHeader, mLlEsiHeader,
            mLlEsiHint, mTxtDateOfChangeHint, mTxtDateOfChangeHeader, mTxtNewAddressHeader;
    private EditText mEdtDateChange, mEdtNewEsiNumber, mEdtNewMeter;
    /**
     * mLocation and mZipCode stay null until the picker returns OK. btnUpdate passes them back as
     * extras.
     */
    private PlacesModel mLocation;
    private String mZipCode;
    private Date mDate;
    private Context context;
    /**
     * Set only in setScreenForAddress. validate requires it, together with date text, before
     * enabling the update button.
     */
    private boolean isAddressEntered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address);
        context = this;
        pd = AUtils.getProgressDialog(context, false);
        setActionBar();
        // The up arrow is hidden, so the Cancel action is the on-screen way out, and it reports
        // RESULT_CANCELED.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        initUi();
    }

    private void initUi() {
        mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        mToolbarTitle.setText("Change My Address");

        mCancel = (TextView) findViewById(R.id.actionCancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit RESULT_CANCELED makes AccountSettings skip this result, because it
                // acts only on RESULT_OK.
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });
        mTxtNewAddressHint = (TextView) findViewById(R.id.txtNewAddressHint);
        mTxtNewAddressHint.setOnClickListener(this);
        mBtnUpdate = (Button) findViewById(R.id.btnUpdate);
        mBtnUpdate.setOnClickListener(this);
        mTxtNewAddressHint = (TextView) findViewById(R.id.txtNewAddressHint);
        mTxtNewAddressHeader = findViewById(R.id.txtNewAddressHeader);
        mRtlAddress = findViewById(R.id.rtlAddress);
        mRtlAddress.setOnClickListener(this);
        mTxtTop = (TextView) findViewById(R.id.txtTop);
        mTxtBottom = (TextView) findViewById(R.id.txtBottom);
        mLlNewMeterHint = findViewById(R.id.llNewMeterHint);

        mEdtNewMeter = (EditText) findViewById(R.id.edtNewMeter);
        mLlNewMeterHeader = findViewById(R.id.llNewMeterHeader);
        mLlEsiHint = findViewById(R.id.llEsiHint);
        mEdtNewEsiNumber = (EditText) findViewById(R.id.edtNewEsiNumber);
        mLlEsiHeader = findViewById(R.id.llEsiHeader);
        mEdtDateChange = (EditText) findViewById(R.id.edtDateChange);
        mEdtDateChange.setOnClickListener(this);
        mTxtDateOfChangeHint = findViewById(R.id.txtDateOfChangeHint);
        mTxtDateOfChangeHeader = findViewById(R.id.txtDateOfChangeHeader);
        findViewById(R.id.imgEsiInfoHint).setOnClickListener(this);
        findViewById(R.id.imgEsiInfoHeader).setOnClickListener(this);
        findViewById(R.id.imgNewMeterInfoHint).setOnClickListener(this);
        findViewById(R.id.imgNewMeterInfoHeader).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The hint text and the filled address row open the same picker, so the user can pick
            // the address again after one is chosen.
            case R.id.txtNewAddressHint:
            case R.id.rtlAddress:
                intent = new Intent(this, ChangeAddressNewAddress.class);
                startActivityForResult(intent, REQUEST_CODE_ADDRESS);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.imgNewMeterInfoHeader:
            case R.id.imgNewMeterInfoHint:
                showNewMeterDialog();
                break;
            case R.id.imgEsiInfoHeader:
            case R.id.imgEsiInfoHint:
                showEsiDialog();
                break;
            case R.id.edtDateChange:
                showDateDialog();
                break;
            case R.id.btnUpdate:
                // The keys "zip_code_obj" and "Location_obj" must match the ones AccountSettings
                // checks with hasExtra. The button is enabled only after validate passes, which
                // needs an address to have been set first.
                intent = new Intent();
                intent.putExtra("zip_code_obj", mZipCode);
                intent.putExtra("Location_obj", mLocation);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Both info dialogs are one-button dialogs whose listener only dismisses them when they are
     * still showing.
     */
    private void showNewMeterDialog() {
        final GeneralOneButtonDialog oneButtonDialog = new GeneralOneButtonDialog(context);
        oneButtonDialog.setClickDialogListener(new GeneralOneButtonDialog.ClickDialogListener() {
            @Override
            public void onYesClick() {
                if (oneButtonDialog.isShowing())
                    oneButtonDialog.dismiss();

            }

        }, getString(R.string.dialog_new_meter_header), getString(R.string.dialog_esi_detail), getString(R.string.btn_got_it));
        oneButtonDialog.show();
    }

    private void showEsiDialog() {
        final GeneralOneButtonDialog oneButtonDialog = new GeneralOneButtonDialog(context);
        oneButtonDialog.setClickDialogListener(new GeneralOneButtonDialog.ClickDialogListener() {
            @Override
            public void onYesClick() {
                if (oneButtonDialog.isShowing())
                    oneButtonDialog.dismiss();

            }

        }, getString(R.string.dialog_esi_header), getString(R.string.dialog_esi_detail), getString(R.string.btn_got_it));
        oneButtonDialog.show();
    }

    private void showDateDialog() {
        BirthdayPickerDialog birthdayPickerDialog = new BirthdayPickerDialog(this);
        birthdayPickerDialog.setBirthdayDialogListener(new BirthdayPickerDialog.BirthdayDialogListener() {
            @Override
            public void onDoneClick(BirthdayPickerDialog pickerDialog, Date date) {
                pickerDialog.dismiss();
                mDate = date;
                // Pattern of a three-letter month, two-digit day and four-digit year.
                // SimpleDateFormat built this way uses the device's default locale for the month
                // name.
                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
                mEdtDateChange.setText(formatter.format(date));
                // Once a date exists, the header replaces the hint, and validate runs so the
                // button can enable if an address is already set.
                mTxtDateOfChangeHint.setVisibility(View.GONE);
                mTxtDateOfChangeHeader.setVisibility(View.VISIBLE);
                validate();
            }

            @Override
            public void onCancelClick(BirthdayPickerDialog pickerDialog) {
                pickerDialog.dismiss();
            }
        }, null, getString(R.string.date_dialog_header)).show();
    }

    @Override
    public Context getChildContext() {
        return this;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for REQUEST_CODE_ADDRESS are handled. OK stores the picked values.
        // RESULT_CANCELED passes the cancel on and closes this screen, so backing out of the
        // picker also leaves this one. Any other result code is ignored.
        if (requestCode == REQUEST_CODE_ADDRESS) {
            if (resultCode == RESULT_OK) {
                mZipCode = data.getStringExtra("zip_code_obj");
                mLocation = data.getParcelableExtra("Location_obj");
                setScreenForAddress();
            } else if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void setScreenForAddress() {
        // Meter and ESI numbers are filled with fixed placeholder values
        mTxtNewAddressHint.setVisibility(View.GONE);
        mTxtNewAddressHeader.setVisibility(View.VISIBLE);
        // The description is split on commas. With three or more parts, the top line is part one
        // and the bottom line is parts two and three, and any later parts are dropped. For
        // example, "A, B, C, D" gives top "A" and bottom " B,  C", because split does not trim
        // spaces. With fewer than three parts, the two lines keep their earlier text.
        String[] address = mLocation.getDescription().split(",");
        if (address.length > 2) {
            mTxtTop.setText(address[0]);
            mTxtBottom.setText(address[1] + ", " + address[2]);
        }
        mRtlAddress.setVisibility(View.VISIBLE);
        mLlNewMeterHint.setVisibility(View.GONE);
        mEdtNewMeter.setText("1234567890");
        mLlNewMeterHeader.setVisibility(View.VISIBLE);
        mLlEsiHint.setVisibility(View.GONE);
        mEdtNewEsiNumber.setText("121231231231");
        mLlEsiHeader.setVisibility(View.VISIBLE);
        // The flag is set before validate, so the button enables right away if a date was already
        // chosen.
        isAddressEntered = true;
        validate();
    }

    private void validate() {
        // Checks the date through the field's text rather than mDate. trim makes a field holding
        // only whitespace count as empty.
        if (mEdtDateChange.getText().toString().trim().length() > 0 && isAddressEntered) {
            mBtnUpdate.setEnabled(true);
            // The text colour follows the enabled state: white when the button can be pressed,
            // grey when it cannot.
            mBtnUpdate.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        } else {
            mBtnUpdate.setEnabled(false);
            mBtnUpdate.setTextColor(ContextCompat.getColor(context, R.color.colorGrey));
        }
    }
}
