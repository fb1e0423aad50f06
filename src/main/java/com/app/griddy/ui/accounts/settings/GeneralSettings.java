/*
 * Lets the member view and change their automatic recharge amount. On create it shows a progress
 * dialog, fetches the member record for the signed-in user, and then fills the field with the
 * cached recharge dollars as "$" plus comma-grouped digits. A text watcher reformats the field on
 * every edit. Save validates the amount against a 49 to 25000 range and asks for confirmation in a
 * dialog that cannot be dismissed by tapping outside it. Confirming sends the amount to the
 * server; on success preferences, the cached user and analytics are updated before the screen
 * closes with the back animation.
 */
package com.app.griddy.ui.accounts.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.ui.home.AccountFragment;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.Validation;

import java.util.HashMap;

public class GeneralSettings extends BaseActivity implements View.OnClickListener {

    private TextView mToolbarTitle;
    private TextView txtError;
    private EditText edtTextRecharge;
    private APrefs prefs = new APrefs();
    private Button btnSaveChanges;
    /**
     * Holds the last text this activity wrote into the field; the watcher compares the field
     * against it to tell its own setText calls from user edits.
     */
    private String rechargeAmount;
    private Member currentMember;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);
        this.context = this;
        setActionBar();
        initUi();
        getData();
        mToolbarTitle.setText(getString(R.string.settings_recharge_header));
        Analytics.getInstance().trackPageView(getString(R.string.track_recharge_settings), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().trackPageView("Recharge",this);

    }

    private void initUi() {
        mToolbarTitle =  findViewById(R.id.toolbarTitle);
        edtTextRecharge =  findViewById(R.id.edtRechargeAmount);
        txtError =  findViewById(R.id.txtError);
        btnSaveChanges = findViewById(R.id.btnSave);
        btnSaveChanges.setOnClickListener(this);
        // Used only to put the meter name into the confirmation message when the account has more
        // than one meter.
        currentMember = prefs.getCurrentMember();
        edtTextRecharge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The setText below fires onTextChanged again; that nested call sees text equal to
                // rechargeAmount and is skipped, which stops the watcher from reformatting
                // endlessly.
                if (!s.toString().equals(rechargeAmount)) {
                    // The whole field text, including any "$" and commas already present, is
                    // passed to formatNumberWithCommas and given a fresh "$" prefix.
                    rechargeAmount = "$" + AUtils.formatNumberWithCommas(s.toString());
                    if(rechargeAmount.length() < 1){
                        rechargeAmount = "$";
                    }
                    edtTextRecharge.setText(rechargeAmount);
                    // Moves the cursor to the end so that typing continues after the last
                    // character instead of jumping to the start after setText.
                    edtTextRecharge.setSelection(edtTextRecharge.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Parses the text returned by formatToNumbersOnly as an int and accepts 49 through 25000
     * inclusive: 1500 passes, while 48 and 25001 fail and show the error text.
     */
    private boolean ValidateAmount() {
        try {
            int rechargeAmount = Integer.parseInt(AUtils.formatToNumbersOnly(edtTextRecharge.getText().toString()));
            if (rechargeAmount <= 25000 && rechargeAmount >= 49) {
                txtError.setVisibility(View.GONE);
                return true;
            } else {
                txtError.setVisibility(View.VISIBLE);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            txtError.setVisibility(View.VISIBLE);
            return false;
        }

    }

    private void getData() {
        App.showProgressDialog(context);
        GDUser currentUser = GDDataManager.get().getMe();
        // The member request is made only when a user with a valid member id is cached.
        if (currentUser != null && Validation.isValid(currentUser.getMemberId())) {
            GDDataManager.get().getMemberByMemberId(currentUser.getMemberId(), new DataCallBack() {
                @Override
                public void update(DataUpdate up) {
                    App.dismissProgressDialog();
                    // A code of 0 takes the success path; any other code shows an error toast, and
                    // the field stays unfilled.
                    if (up.code == 0) {
                        setData();
                    } else {
                        App.toast(getResources().getString(R.string.error_unable_to_get_user_info));
                    }
                }
            });
        }
    }

    private void setData() {
        // Reads the amount from the cached user, not from the callback. Setting rechargeAmount
        // before setText makes the watcher treat this update as its own and skip reformatting it.
        rechargeAmount = "$"+ AUtils.formatNumberWithCommas(GDDataManager.get().getMe().getRechargeDollars());
        edtTextRecharge.setText(rechargeAmount);
        edtTextRecharge.setSelection(edtTextRecharge.getText().toString().length());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSave) {
            if(ValidateAmount()){
                showConfirmationDialog();
            }
        }
    }

    private void showConfirmationDialog() {

        String msg = getString(R.string.dialog_confirm_recharge_details);
        // For multi-meter accounts, the message names the current meter before the amount.
        if (AccountFragment.oneMeterOnly == false && currentMember != null){
            msg = getString(R.string.dialog_confirm_recharge_details_mm) + currentMember.getMeterName() + " " + getString(R.string.will_be);
        }

        AlertDialog.Builder builder;
        // From API 21 on, the dialog uses the Material light dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        // The message ends with the formatted field text and a period, for example "...$1,500.".
        builder.setTitle(getString(R.string.dialog_confirm_recharge_titile))
                .setMessage(msg + edtTextRecharge.getText().toString() + ".")
                .setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The value from formatToNumbersOnly, not the displayed text, is what gets
                        // sent and cached.
                        updateRechargeDollars(AUtils.formatToNumbersOnly(edtTextRecharge.getText().toString()));
                    }
                })
                .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        // The dialog cannot be dismissed by tapping outside it, so it closes only through Confirm
        // or Cancel.
        alertDialog.setCancelable(false);
        alertDialog.show();
        // The default style is applied after show(), once the dialog's views exist.
        App.setDefaulDialogStyle(alertDialog, this);
    }


    private void updateRechargeDollars(final String balance) {

        App.showProgressDialog(context);
        HashMap<String, Object> hashParam = new HashMap<>();
        hashParam.put("memberID", GDDataManager.get().getMe().getMemberId());
        hashParam.put("recharge_dollars", balance);

        GDDataManager.get().updateMember(hashParam, new DataCallBack() {
            @Override
            public void update(DataUpdate up) {
                App.dismissProgressDialog();
                if (up.code == 0) {
                    // The new value is saved to preferences and to the cached user, so setData and
                    // other screens read the amount the server just accepted.
                    new APrefs().putRechargeDollars(balance);
                    GDDataManager.get().getMe().setRechargeDollars(balance);
                    Analytics.getInstance().updateMixpanelSuperPropAndPeopleProp("rechargeAmount",balance);
                    Analytics.getInstance().trackEvent("updateRecharge");
                    // Closes the screen through onBackPressed, which applies the back animation.
                    onRechargeSuccess();
                } else {
                    App.toast(getResources().getString(R.string.error_recharge));
                }
            }
        });
    }


    private void onRechargeSuccess() {
        onBackPressed();
    }

    @Override
    public void finish() {
        // Overriding finish gives the back animation to every way this screen closes, not only to
        // the back button.
        super.finish();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);

    }

    @Override
    public Context getChildContext() {
        return this;
    }

}
