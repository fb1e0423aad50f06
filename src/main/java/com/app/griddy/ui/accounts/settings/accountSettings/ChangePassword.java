/*
 * Runs the change-password screen: three masked fields, a live checklist of rules for the new
 * password, and a save action that checks every field before sending the change to the data layer.
 * Each edit of the new password re-runs validateNewPassword, which redraws the checklist icons.
 * Pressing save, or Done on the keyboard in the re-enter field, sets saveChangesPressed, runs all
 * three validators and, only if all pass, calls updatePassword. The asynchronous callback then
 * closes the progress dialog and either finishes with RESULT_OK or shows a general error toast.
 */
package com.app.griddy.ui.accounts.settings.accountSettings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.ConnectivityStatus;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.AUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePassword extends BaseActivity implements View.OnClickListener {

    /**
     * Public and static, so one value is shared by every instance of this screen; set true only
     * when a connection is reported before the request, and cleared in the callback whatever the
     * outcome.
     */
    public static boolean updatingPassword = false;
    Dialog pd;

    private TextView mToolbarTitle;
    private EditText edtCurrentPassword, edtNewPassword, edtReEnterPassword;
    private Button btnSaveChanges;
    private TextView txtErrorCurrentPassword, txtErrorReEnterPassword, txtUpperCaseCheck,
            txtLowerCaseCheck, txtNumberCheck, txtLengthCheck;
    private ImageView imgCharacterCheck, imgUpperCaseCheck, imgLowerCaseCheck, imgNumberCheck;
    private ScrollView scrollview;
    private Context context;

    /**
     * Controls how unmet rules look: false shows the grey inactive icon, true shows the red
     * incorrect icon and text. Nothing in this class sets it back to false, so after the first
     * save attempt, later typing keeps the red feedback.
     */
    private Boolean saveChangesPressed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        context = this;
        // Built once here and reused by updatePassword, which shows it and lets the callback
        // dismiss it.
        pd = AUtils.getProgressDialog(context, false);

        setActionBar();
        initUi();
        Analytics.getInstance().trackPageView(getString(R.string.track_change_password), this);
    }

    private void initUi() {

        mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        edtCurrentPassword = (EditText) findViewById(R.id.edtCurrentPassword);
        edtNewPassword = (EditText) findViewById(R.id.edtNewPassword);
        edtReEnterPassword = (EditText) findViewById(R.id.edtReEnterPassword);
        txtErrorCurrentPassword = (TextView) findViewById(R.id.txtErrorCurrentPassword);
        txtErrorReEnterPassword = (TextView) findViewById(R.id.txtErrorReEnterPassword);
        txtUpperCaseCheck = (TextView) findViewById(R.id.txtUpperCaseCheck);
        txtLowerCaseCheck = (TextView) findViewById(R.id.txtLowerCaseCheck);
        txtNumberCheck = (TextView) findViewById(R.id.txtNumberCheck);
        txtLengthCheck = (TextView) findViewById(R.id.txtCharacterCheck);
        imgCharacterCheck = (ImageView) findViewById(R.id.imgCharacterCheck);
        imgUpperCaseCheck = (ImageView) findViewById(R.id.imgUpperCaseCheck);
        imgLowerCaseCheck = (ImageView) findViewById(R.id.imgLowerCaseCheck);
        imgNumberCheck = (ImageView) findViewById(R.id.imgNumberCheck);
        btnSaveChanges = (Button) findViewById(R.id.btnSaveChanges);
        scrollview = (ScrollView) findViewById(R.id.scrollView);

        // Masks all three inputs so typed characters are hidden.
        edtCurrentPassword.setTransformationMethod(new PasswordTransformationMethod());
        edtNewPassword.setTransformationMethod(new PasswordTransformationMethod());
        edtReEnterPassword.setTransformationMethod(new PasswordTransformationMethod());

        mToolbarTitle.setText(getString(R.string.title_change_password));
        btnSaveChanges.setOnClickListener(this);

        // Only afterTextChanged does work: each edit of the new password redraws the rule
        // checklist, so the icons follow the text as it is typed.
        edtNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                validateNewPassword();
            }
        });

        // Done on the keyboard in the last field is routed through onClick with the save button,
        // so it runs the same validation and submit path; returning true consumes the action.
        edtReEnterPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(btnSaveChanges);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Works out four rules for the new password (length, uppercase, lowercase, digit), styles each
     * row in the checklist, tints the field, and returns true only when all four hold.
     */
    private boolean validateNewPassword() {

        String mPassword = edtNewPassword.getText().toString();
        boolean isEightCharacters , isUpperAndLowerCase = false, hasNumber;
        boolean hasUpperCase, hasLowerCase;

        // Length is measured after trim, so leading and trailing spaces do not count: "Abcdef1 "
        // is 8 characters raw but 7 trimmed, so it fails, while any trimmed length from 8 to 20
        // inclusive passes.
        if (((mPassword.trim().length()) >= 8) && ((mPassword.trim().length() <= 20))) {
            isEightCharacters = true;
        } else {
            isEightCharacters = false;
        }

        // A string that changes when lower-cased must contain at least one uppercase letter; the
        // check below works the same way for lowercase by upper-casing. For example, "abc123"
        // stays the same when lower-cased, so hasUpperCase is false.
        if (!mPassword.equals(mPassword.toLowerCase())) {
            hasUpperCase = true;
        } else {
            hasUpperCase = false;
        }

        if (!mPassword.equals(mPassword.toUpperCase())) {
            hasLowerCase = true;
        } else {
            hasLowerCase = false;
        }

        if (hasLowerCase && hasUpperCase) {
            isUpperAndLowerCase = true;
        } else {
            isUpperAndLowerCase = false;
        }

        // find() succeeds on the first run of digits anywhere in the text: "Abcdefgh" gives false
        // and "Abcdefg1" gives true.
        Pattern letter = Pattern.compile("\\d+");
        Matcher hasNumLetter = letter.matcher(mPassword);
        hasNumber = hasNumLetter.find();


        // Each rule row has three states: met shows the good icon in neutral text; unmet shows the
        // inactive icon before any save attempt and the incorrect icon with red text after one.
        if (isEightCharacters) {
            imgCharacterCheck.setImageResource(R.drawable.password_good);
            txtLengthCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.neutral02)));
        } else {
            if (saveChangesPressed) {
                imgCharacterCheck.setImageResource(R.drawable.password_incorrect);
                txtLengthCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
            } else {
                imgCharacterCheck.setImageResource(R.drawable.password_inactive);
                txtLengthCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.neutral02)));
            }
        }

        if (hasUpperCase) {
            imgUpperCaseCheck.setImageResource(R.drawable.password_good);
            txtUpperCaseCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.neutral02)));
        } else {
            if (saveChangesPressed) {
                imgUpperCaseCheck.setImageResource(R.drawable.password_incorrect);
                txtUpperCaseCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
            } else {
                imgUpperCaseCheck.setImageResource(R.drawable.password_inactive);
                txtUpperCaseCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.neutral02)));
            }
        }

        if (hasLowerCase) {
            imgLowerCaseCheck.setImageResource(R.drawable.password_good);
            txtLowerCaseCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.neutral02)));
        } else {
            if (saveChangesPressed) {
                imgLowerCaseCheck.setImageResource(R.drawable.password_incorrect);
                txtLowerCaseCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
            } else {
                imgLowerCaseCheck.setImageResource(R.drawable.password_inactive);
                txtLowerCaseCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.neutral02)));
            }
        }

        if (hasNumber) {
            imgNumberCheck.setImageResource(R.drawable.password_good);
            txtNumberCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.neutral02)));
        } else {
            if (saveChangesPressed) {
                imgNumberCheck.setImageResource(R.drawable.password_incorrect);
                txtNumberCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
            } else {
                imgNumberCheck.setImageResource(R.drawable.password_inactive);
                txtNumberCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.neutral02)));
            }
        }

        // The field tint turns red only when a rule fails after a save attempt; otherwise it keeps
        // the normal tint. For example, "Abcdefg1" passes all four rules and keeps the normal
        // tint.
        boolean validFields = false;
        if (isEightCharacters && isUpperAndLowerCase && hasNumber) {
            validFields = true;
        }
        if (!validFields) {
            if (saveChangesPressed) {
                ViewCompat.setBackgroundTintList(edtNewPassword, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
            } else ViewCompat.setBackgroundTintList(edtNewPassword, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
    }
        else {
            ViewCompat.setBackgroundTintList(edtNewPassword, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
        }

        return (validFields);
    }

    /**
     * Applies the same trimmed 8–20 length and mixed-case rules to the current password, but no
     * digit rule. A failure shows the error label and a red tint; a pass hides the label and
     * restores the tint.
     */
    private boolean validateCurrentPassword() {

        String mPassword = edtCurrentPassword.getText().toString();
        boolean isEightCharacters = false, isUpperAndLowerCase = false;
        boolean hasUpperCase, hasLowerCase;

        if (((mPassword.trim().length()) >= 8) && ((mPassword.trim().length() <= 20))) {
            isEightCharacters = true;
        }

        if (!mPassword.equals(mPassword.toLowerCase())) {
            hasUpperCase = true;
        } else {
            hasUpperCase = false;
        }

        if (!mPassword.equals(mPassword.toUpperCase())) {
            hasLowerCase = true;
        } else {
            hasLowerCase = false;
        }

        if (hasLowerCase && hasUpperCase) {
            isUpperAndLowerCase = true;
        }

        if (!isUpperAndLowerCase || !isEightCharacters) {

            txtErrorCurrentPassword.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(edtCurrentPassword, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
        } else {
            txtErrorCurrentPassword.setVisibility(View.GONE);
            ViewCompat.setBackgroundTintList(edtCurrentPassword, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
        }
        return ((isUpperAndLowerCase) && (isEightCharacters));

    }

    /**
     * Requires the re-entered text to equal the new password exactly, with no trimming, so a
     * trailing space in either field makes them differ. Two empty fields pass this check; the
     * new-password rules reject them.
     */
    private boolean validateReEnterPassword() {

        boolean isCorrect = false;
        if (edtNewPassword.getText().toString().equals(edtReEnterPassword.getText().toString())) {
            isCorrect = true;
            txtErrorReEnterPassword.setVisibility(View.GONE);
            ViewCompat.setBackgroundTintList(edtReEnterPassword, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
        } else {
            txtErrorReEnterPassword.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(edtReEnterPassword, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
        }
        return isCorrect;

    }

    /**
     * All three validators run, with no short-circuit, before the results are combined, so every
     * field shows its error state after a single press.
     */
    private boolean validateAllFields() {

        boolean newPasswordCheck = validateNewPassword();
        boolean currentPasswordCheck = validateCurrentPassword();
        boolean isValid = false;
        boolean reEnterPasswordCheck = validateReEnterPassword();

        if (newPasswordCheck && currentPasswordCheck && reEnterPasswordCheck)
            isValid = true;

        return isValid;
    }

    /**
     * Reads the logged-in user from GDDataManager and sends the current and new passwords as
     * typed, untrimmed, since only the length checks trim.
     */
    private void updatePassword() {
        // The progress dialog and the static flag are set only when ConnectivityStatus reports
        // network and internet.
        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)){
            pd.show();
            updatingPassword = true;
        }
        GDUser me = GDDataManager.get().getMe();
        GDDataManager.get().updatePassword(me.getUserId(), edtCurrentPassword.getText().toString(), edtNewPassword.getText().toString(), new DataCallBack() {
            @Override
            public void update(DataUpdate data) {
                // Clears the flag and dismisses the dialog only if it is showing, which also
                // covers the case where it was never shown. A code of 0 counts as success; any
                // other code shows the general error toast and leaves the screen open.
                updatingPassword = false;
                if (pd.isShowing()) pd.dismiss();
                if(data.code == 0){
                    App.toastLong(getString(R.string.changes_saved));
                    setResult(Activity.RESULT_OK, null);
                    finish();
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                }else{
                    App.toast(getResources().getString(R.string.error_general));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnSaveChanges:
                // Set before validation, so the very first press already shows unmet rules in red.
                saveChangesPressed = true;
                if (validateAllFields()) updatePassword();
                break;
            default:
                break;
        }
    }

    /**
     * Every finish of this screen, including the one after a successful save, applies the back
     * transition animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public Context getChildContext() {
        return this;
    }

}
