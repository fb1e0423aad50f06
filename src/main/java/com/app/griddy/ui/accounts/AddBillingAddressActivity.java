/*
 * Lets the user enter a billing address in four fields (street, zip, city and state) and hands it
 * back to the calling activity as string extras with RESULT_OK. On creation the fields are
 * prefilled from the member stored in APrefs, and each field's text watcher reruns validate, so
 * Save is enabled only when all four hold text. Tapping the state row opens a picker dialog whose
 * choice is written into the state field, which in turn fires that field's watcher. Back finishes
 * with no result set here.
 */
package com.app.griddy.ui.accounts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.model.GDAddress;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.dialog.StatePickerDialog;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.Validation;

public class AddBillingAddressActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "AddBillingAddressAct";

    private Context context;
    private GDUser user;
    private TextView mToolbarTitle;
    private EditText edtBillingAddress;
    private EditText edtBillingZip;
    private EditText edtCity;
    private EditText edtState;
    private Button btnSave;
    GDAddress address;
    private String streetAddress;
    private String postalCode;
    private String city;
    private String state;
    private String country;
    private Dialog pd;
    private APrefs pref = new APrefs();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_billing_address);

        context = this;
        pd = AUtils.getProgressDialog(context, false);

        setActionBar();

        // May be null when no member is stored; initUi checks for that before prefilling.
        user = getMe();

        mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        edtBillingAddress = (EditText)findViewById(R.id.edtBillingAddress);
        edtBillingZip = (EditText)findViewById(R.id.edtBillingZip);
        edtCity = (EditText)findViewById(R.id.edtCity);
        edtState = (EditText)findViewById(R.id.edtState);

        btnSave = (Button)findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        // Taps on the row around the state field open the state picker in onClick.
        findViewById(R.id.stateHolder).setOnClickListener(this);

        // Runs once, so the stored address does not overwrite edits when the screen returns to
        // the front.
        initUi();
    }



    @Override
    protected void onResume() {
        super.onResume();
    }


    private void setData(GDAddress address) {
        // The fields are filled only when line one is present. In that case city, state and postal
        // code are trimmed with no null check, so they must be non-null whenever line one is.
        if (address.getLineOne() != null) {

            streetAddress = address.getLineOne().trim();
            edtBillingAddress.setText(streetAddress);


            if (address.getLineTwo() != null) {
                // Line two is joined after a space, so "12 Main St" and "Apt 4" become "12
                // Main St Apt 4".
                streetAddress = streetAddress + " " + address.getLineTwo().trim();
                edtBillingAddress.setText(streetAddress);
            }


            city = address.getCity().trim();
            edtCity.setText(city);

            state = address.getState().trim();
            edtState.setText(state);

            postalCode = address.getPostalCode().trim();
            edtBillingZip.setText(postalCode);



        }
    }


    /**
     * Reads the stored member from a new APrefs on each call; nothing is cached apart from the
     * user field set in onCreate.
     */
    public GDUser getMe() {
        APrefs prefs = new APrefs();
        return prefs.getMember();
    }


    private void initUi() {

        mToolbarTitle.setText("New Billing Address");


        if(user != null){
            // The member's address object goes straight to setData, which calls getLineOne on it,
            // so a stored member must carry a non-null address.
            setData(user.getAddress());
        }



        // Each watcher runs validate after every change, including text set by code such as the
        // state picker, so the button tracks all four fields.
        edtBillingAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validate();
            }
        });
        edtBillingZip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validate();
            }
        });
        edtCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validate();
            }
        });
        edtState.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validate();
            }
        });

    }


    /**
     * Save is enabled only when all four fields hold at least one non-space character. In
     * onCreate setData runs before the watchers exist, so until the first edit the button
     * keeps its state from the layout.
     */
    private void validate() {

        // Trimming before the length check means a field of only spaces counts as empty. For
        // example, street "12 Main St", zip "   ", city "Springfield" and state "TX" leave Save
        // disabled.
        boolean streetAddress = (edtBillingAddress.getText().toString().trim().length() >= 1);
        boolean zip = (edtBillingZip.getText().toString().trim().length() >= 1);
        boolean city = (edtCity.getText().toString().trim().length() >= 1);
        boolean state = (edtState.getText().toString().trim().length() >= 1);




       if (streetAddress && zip && city && state) {
            btnSave.setEnabled(true);
            btnSave.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        } else {
            btnSave.setEnabled(false);
            btnSave.setTextColor(ContextCompat.getColor(context, R.color.colorGrey));
        }
    }


    @Override
    public void onBackPressed() {
        // The slide-back animation is set after super.onBackPressed has finished the activity,
        // replacing the default exit transition.
        super.onBackPressed();

        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.stateHolder:
                String state = edtState.getText().toString().trim();
                // With no state entered yet, the dialog is given NY instead of an empty string;
                // otherwise it gets the current trimmed text.
                if(state.isEmpty()) {
                    state = "NY";
                }
                new StatePickerDialog(this).setWeightDialogListener(new StatePickerDialog.WeightDialogListener(){
                    // The picked value arrives as weight and is written into the state field,
                    // which fires that field's watcher and so reruns validate.
                    @Override
                    public void onDoneClick(StatePickerDialog dialog,String weight) {
                        dialog.dismiss();
                        edtState.setText(weight);
                    }

                    @Override
                    public void onCancelClick(StatePickerDialog dialog) {
                        dialog.dismiss();
                    }
                }, state).show();
                break;

            case R.id.btnSave:


                // Checks untrimmed text, while validate trims. A field of only spaces passes this
                // check, but the edit that left it that way has already made validate disable
                // Save.
                if(!edtBillingAddress.getText().toString().isEmpty() && !edtCity.getText().toString().isEmpty() &&!edtState.getText().toString().isEmpty() && !edtBillingZip.getText().toString().isEmpty() ){

                    try {

                        Intent data = new Intent();

                        // Each extra is added only when its trimmed text passes
                        // Validation.isValid, so the caller must cope with any of the four keys
                        // being absent.
                        if (Validation.isValid(edtBillingAddress.getText().toString().trim()))
                            data.putExtra("street_address", edtBillingAddress.getText().toString().trim());

                        if (Validation.isValid(edtBillingZip.getText().toString().trim()))
                            data.putExtra("postal_code", edtBillingZip.getText().toString().trim());

                        if (Validation.isValid(edtCity.getText().toString().trim()))
                            data.putExtra("city", edtCity.getText().toString().trim());

                        if (Validation.isValid(edtState.getText().toString().trim()))
                            data.putExtra("state", edtState.getText().toString().trim());

                        // The result must be set before finish so the caller receives RESULT_OK
                        // and these extras.
                        setResult(RESULT_OK, data);
                        AddBillingAddressActivity.this.finish();

                    } catch (Exception e) {
                        // On an exception the error is logged, and the activity stays open with no
                        // result set.
                        Log.e(TAG, "updateMember(), exception msg: " + e.getMessage());
                        e.printStackTrace();
                    }


                }

                break;

        }
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
