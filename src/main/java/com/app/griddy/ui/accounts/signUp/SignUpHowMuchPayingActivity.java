/*
 * Shows the payment-summary step of sign-up, where the user picks a recharge amount and must tick
 * a checkbox before going on to add a card. onCreate loads the user from the incoming intent,
 * builds the toolbar at step 7 and binds the views. The picker dialog writes the chosen amount
 * into both labels and the user. The next button saves the user to preferences and passes it on to
 * AddCreditCardActivity. Exceptions during setup are logged, and any fields not yet assigned stay
 * null.
 */
package com.app.griddy.ui.accounts.signUp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.accounts.AddCreditCardActivity;
import com.app.griddy.ui.dialog.AmountPickerDialog;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;

public class SignUpHowMuchPayingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Default recharge amount in dollars. It is applied to an incoming user and shown in the
     * picker when the amount label is empty.
     */
    public static final int INITIAL_BALANCE = 49;

    private TextView txtDefaultAmount;
    private TextView txtTotalAmount;
    private Button btnAddPayment;
    private CheckBox checkboxRep;
    private TextView txtErrorCheckboxRep;


    SignUpCustomToolBar toolBar;
    private Context context;

    // data
    private APrefs prefs = new APrefs();
    private String TAG = "SignUpHowMuchPayingAct";
    private Dialog pd;
    GDUser user;

    //************************* on create **************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_sign_up_how_much_paying);
            context = this;
            pd = AUtils.getProgressDialog(context, false);

            loadUser();
            setCustomToolBar();
            initUi();

            Analytics.getInstance().trackPageView(getString(R.string.track_payment_summary), this);
            Analytics.getInstance().trackFirebaseScreenName(getString(R.string.track_payment_summary), this);

        }catch (Exception e){
            Log.e(TAG,"exception msg: "+e.getMessage());
            e.printStackTrace();
        }
    }

    // disable back button
    @Override
    public void onBackPressed() {

    }

    /**
     * With no userObject extra, a fresh GDUser is used and INITIAL_BALANCE is not applied to it.
     */
    private void loadUser(){
        try {
            if (getIntent().hasExtra("userObject")) {
                user = getIntent().getParcelableExtra("userObject");
                // Overwrites any amount carried in from the previous screen.
                user.setRechargeDollars(String.valueOf(INITIAL_BALANCE));
            } else {
                user = new GDUser();
            }
        }catch (Exception e){
            Log.e(TAG,"exception msg: "+e.getMessage());
            e.printStackTrace();
        }
    }

    // set up custom toolBar
    private void setCustomToolBar() {
        View view = findViewById(R.id.appBarCustom);
        // Step 7 sets the payment-summary title and fills the bar to 100 of 120. Passing this
        // activity as the Context makes its onClick handle the toolbar's back button.
        toolBar = new SignUpCustomToolBar(view, context, 7);
    }

    // initialise @ui
    private void initUi() {
        try {
            btnAddPayment = (Button) findViewById(R.id.btnNext);
            btnAddPayment.setOnClickListener(this);
            checkboxRep = (CheckBox) findViewById(R.id.checkBoxRep);
            txtErrorCheckboxRep = (TextView) findViewById(R.id.txtErrorRep);
            txtTotalAmount = (TextView) findViewById(R.id.txtTotalAmount);
            txtDefaultAmount = (TextView) findViewById(R.id.txtDefaultAmount);
            txtDefaultAmount.setOnClickListener(this);
        }catch (Exception e){
            Log.e(TAG,"exception msg: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Shows the error text when the box is unchecked and hides it when checked. It returns the
     * checked state so the caller can block navigation.
     */
    private boolean checkForRepCheckbox() {
        txtErrorCheckboxRep.setVisibility(checkboxRep.isChecked() ? View.GONE : View.VISIBLE);
        return checkboxRep.isChecked();
    }

    // listen touch for activated views
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtDefaultAmount:
                showDialog();
                break;

            case R.id.btnNext:
                if (checkForRepCheckbox()) {
                    // The user is stored in preferences before leaving and is also attached to the
                    // outgoing intent.
                    prefs.putMember(user);
                    Intent intent = new Intent(new Intent(this, AddCreditCardActivity.class));
                    intent.putExtra("userObject", user);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                }
                break;

            // Reached through the toolbar's back button, the only way back, since onBackPressed
            // does nothing.
            case R.id.imgBtnBack:
                finish();
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                break;
        }
    }

    /**
     * The picker starts from the label's text, or from "$" plus INITIAL_BALANCE ("$49") when the
     * label is empty. On done, dollar signs are stripped: a pick of "$75" sets both labels and the
     * user's recharge amount to "75".
     */
    private void showDialog() {

        String currentAmount = txtDefaultAmount.getText().toString().trim();
        if (currentAmount.isEmpty()) {
            currentAmount = "$" + String.valueOf(INITIAL_BALANCE);
        }

        AmountPickerDialog weightDialog = new AmountPickerDialog(SignUpHowMuchPayingActivity.this, currentAmount);
        weightDialog.setWeightDialogListener(new AmountPickerDialog.WeightDialogListener() {
            @Override
            public void onDoneClick(AmountPickerDialog d, String amount) {
                d.dismiss();
                amount = amount.replace("$", "");
                txtDefaultAmount.setText(amount);
                txtTotalAmount.setText(amount);
                user.setRechargeDollars(amount);
            }

            @Override
            public void onCancelClick(AmountPickerDialog d) {
                d.dismiss();
            }
        }, currentAmount).show();
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
