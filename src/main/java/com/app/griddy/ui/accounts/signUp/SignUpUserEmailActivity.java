/*
 * Collects a new member's email and password, checks both as the user types, and sends a sign-up
 * request built from them. The static APrefs.registeringUser is the state shared across steps:
 * focus loss, pause, back and Next all write the email into it and persist it, and onResume reads
 * it back into the field. Pressing Next sets nextPressed and runs validation. If validation
 * passes, the email, agreement and device language go into _inputGDUser and signUpUser is called.
 * A successful sign-up leads either to guest enrolment and HomeActivity or to SignUpUserAddress.
 * An "already exists" failure leads into tryLogin and loginController, which use the account's
 * status, members and payment cards to choose between an already-registered error and a dialog
 * that opens GuestSignUp.
 */
package com.app.griddy.ui.accounts.signUp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.data.GDParser;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.ui.accounts.ForgotPasswordActivity;
import com.app.griddy.ui.accounts.LoginActivity;
import com.app.griddy.ui.accounts.MemberAgreementDetailActivity;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.Validation;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpUserEmailActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "SignUpUserEmail";
    SignUpCustomToolBar toolBar;

    private EditText edtEmail, edtPassword;
    private TextView txtError, txtMemberAgreement, txtErrorMemberAgreement, txtErrorAlreadyRegistered;
    private CheckBox checkBoxMemberAgreement;
    private Button btnNext;
    private TextView txtUpperCaseCheck;
    private ImageView imgUpperCaseCheck;
    private ImageButton imgVisibility;
    private TextView txtLowerCaseCheck;
    private ImageView imgLowerCaseCheck;
    private TextView txtNumberCheck;
    private ImageView imgNumberCheck;
    private TextView txtLengthCheck;
    private ImageView imgCharacterCheck;
    private Context context;
    private boolean isPasswordVisible = false;
    /**
     * Set to true on the first Next press and never reset here. Once true, validatePassword shows
     * unmet rules as red "incorrect" marks instead of neutral "inactive" ones.
     */
    private Boolean nextPressed = false;
    /**
     * Built on each Next press that passes validation, then reused by tryLogin. It is null until
     * then, and in that case tryLogin only shows the already-registered error.
     */
    private GDUser _inputGDUser;

    private APrefs prefs = new APrefs();

    @Override
    public Context getChildContext() {
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Any exception here is printed and swallowed, so the activity stays open with whatever
        // views were set up before the failure.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_sign_up_user_email);
            // context must be assigned before setCustomToolBar, which passes it on, and before
            // initUi, whose checks read colours and drawables through it.
            context = this;
            setCustomToolBar();
            initUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the trimmed email so the onResume round trip gives the user back what they typed.
        APrefs.registeringUser.setEmail(edtEmail.getText().toString().trim());
        prefs.putRegisteringUser(APrefs.registeringUser);
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();

            // The page name tracked depends on guest mode, so the same screen is reported under
            // two different names.
            Analytics.getInstance().trackPageView(App.isUserAGuest() ? getString(R.string.be_our_guest) : getString(R.string.track_become_member), this);
            Analytics.getInstance().trackFbEvent("fb_mobile_initiated_checkout");

            // Replaces the field's text with the stored email on every resume, including the
            // first, so a value saved on an earlier visit is shown again.
            String email = prefs.getRegisteringUserFromAppPresAndReturn().getEmail();
            edtEmail.setText(email);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void setCustomToolBar() {
        View toolbar = findViewById(R.id.appBarCustom);
        toolBar = new SignUpCustomToolBar(toolbar, context, 2, APrefs.registeringUser.getFirstName());
    }

    private void initUi() {
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        txtError = (TextView) findViewById(R.id.txtError);
        txtMemberAgreement = (TextView) findViewById(R.id.txtMemberAgreement);
        checkBoxMemberAgreement = (CheckBox) findViewById(R.id.checkBoxMemberAgreement);
        txtErrorMemberAgreement = (TextView) findViewById(R.id.txtErrorCheckboxMemberAgreement);
        txtErrorAlreadyRegistered = (TextView) findViewById(R.id.txtErrorAlreadyRegistered);
        txtUpperCaseCheck = (TextView) findViewById(R.id.txtUpperCaseCheck);
        txtLowerCaseCheck = (TextView) findViewById(R.id.txtLowerCaseCheck);
        txtNumberCheck = (TextView) findViewById(R.id.txtNumberCheck);
        txtLengthCheck = (TextView) findViewById(R.id.txtCharacterCheck);
        edtEmail.requestFocus();
        // Pre-checked, so the agreement check in validate passes unless the user unticks the box.
        checkBoxMemberAgreement.setChecked(true);
        edtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs only when the email field loses focus. The trimmed text is written back
                // into the field and checked, and it is persisted even when invalid, so a later
                // resume restores it as typed.
                if (!b) {
                    edtEmail.setText(edtEmail.getText().toString().trim());
                    checkEmail();
                    String email = edtEmail.getText().toString();
                    APrefs.registeringUser.setEmail(email);
                    prefs.putRegisteringUser(APrefs.registeringUser);
                }
            }
        });

        edtPassword = (EditText) findViewById(R.id.edtPassword);
        imgVisibility = (ImageButton) findViewById(R.id.imgVisibility);
        imgVisibility.setOnClickListener(this);
        imgCharacterCheck = (ImageView) findViewById(R.id.imgCharacterCheck);
        imgUpperCaseCheck = (ImageView) findViewById(R.id.imgUpperCaseCheck);
        imgLowerCaseCheck = (ImageView) findViewById(R.id.imgLowerCaseCheck);
        imgNumberCheck = (ImageView) findViewById(R.id.imgNumberCheck);

        // Live rule indicators: every edit re-runs validatePassword. Before Next is pressed, unmet
        // rules stay neutral rather than red.
        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validatePassword();
            }
        });

        // The password starts masked.
        edtPassword.setTransformationMethod(new PasswordTransformationMethod());

        setupLinks();

        // The keyboard's Done action goes through the same path as tapping Next, including
        // validation and sign-up.
        edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(btnNext);
                    return true;
                }
                return false;
            }
        });

        // Guests see an "explore the app" label; everyone else sees "next". The click handling is
        // the same for both.
        btnNext.setText(App.isUserAGuest() ? R.string.explore_the_app : R.string.next);
    }

    /**
     * Makes fixed English phrases inside two string resources tappable. Each phrase must appear
     * verbatim in its string: if it does not, indexOf returns -1 and setSpan is given a negative
     * start, which SpannableString rejects with an exception.
     */
    public void setupLinks() {
        Spannable linkSpannable = new SpannableString(getString(R.string.checkbox_member_agreement));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour from the default drawing but removes the underline.
                ds.setUnderlineText(false);
            }

            public void onClick(View widget) {
                Intent agreementActivity = new Intent(SignUpUserEmailActivity.this, MemberAgreementDetailActivity.class);
                startActivity(agreementActivity);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        };

        int start = getString(R.string.checkbox_member_agreement).indexOf("member agreement");
        int end = start + "member agreement".length();
        linkSpannable.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpan.
        txtMemberAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        txtMemberAgreement.setText(linkSpannable);

        //ErrorAlreadyRegistered
        Spannable linkSpannable2 = new SpannableString(getString(R.string.error_signup_already_registered));

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            public void onClick(View widget) {
                // Passes a flag, the simple class name of SignUpUserAddress and the email
                // currently in the field as extras. How they are used is up to LoginActivity.
                Intent newIntent = new Intent (new Intent(SignUpUserEmailActivity.this, LoginActivity.class));
                newIntent.putExtra("UserExistsAuthenticateAndRoute", true);
                newIntent.putExtra("RouteToActivity", SignUpUserAddress.class.getSimpleName());
                newIntent.putExtra("email", edtEmail.getText().toString());
                startActivity(newIntent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        };

        ClickableSpan fpSpan2 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            public void onClick(View widget) {
                // Sends ForgotPasswordActivity the same three extras as the login link, including
                // the live email text.
                Intent newIntent = new Intent (new Intent(SignUpUserEmailActivity.this, ForgotPasswordActivity.class));
                newIntent.putExtra("UserExistsAuthenticateAndRoute", true);
                newIntent.putExtra("RouteToActivity", SignUpUserAddress.class.getSimpleName());
                newIntent.putExtra("email", edtEmail.getText().toString());
                startActivity(newIntent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        };

        String loginText = "login";
        String forgotPasswordTxt = "recover your password";
        // Both phrases are located in the same resource string, so each span's offsets line up
        // with linkSpannable2.
        int lis = getString(R.string.error_signup_already_registered).indexOf(loginText);
        int lie = lis + loginText.length();
        linkSpannable2.setSpan(clickableSpan2, lis, lie, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int fps = getString(R.string.error_signup_already_registered).indexOf(forgotPasswordTxt);
        int fpe = fps + forgotPasswordTxt.length();
        linkSpannable2.setSpan(fpSpan2, fps, fpe, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtErrorAlreadyRegistered.setMovementMethod(LinkMovementMethod.getInstance());
        txtErrorAlreadyRegistered.setText(linkSpannable2);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnNext:
                    // Set before validate so that validatePassword already shows failing rules in
                    // red on this press.
                    nextPressed = true;
                    if (validate()) {
                        String email = edtEmail.getText().toString().trim();
                        APrefs.registeringUser.setEmail(email);
                        // Storing true is correct only because validate has just required the
                        // checkbox to be ticked.
                        APrefs.registeringUser.setAgreed(true);
                        prefs.putRegisteringUser(APrefs.registeringUser);
                        // The password is stored separately through prefs and is not placed on
                        // _inputGDUser here.
                        prefs.saveFirstTimePassword(edtPassword.getText().toString());
                        //signUp start
                        _inputGDUser = new GDUser();
                        _inputGDUser.setAgreed(APrefs.registeringUser.isAgreed());
                        _inputGDUser.setEmailAddress(APrefs.registeringUser.getEmail());
                        // This is the default locale's language code, for example "en", not the
                        // full locale.
                        String language = Locale.getDefault().getLanguage();
                        _inputGDUser.setLanguage(language);
                        if (prefs != null) {
                            prefs.putMember(_inputGDUser);
                        }
                        // The request may finish later through a callback, so the guest analytics
                        // event below fires as soon as the request is issued, whatever its
                        // outcome.
                        signUpUser();

                        if (App.isUserAGuest()) {
                            Analytics.getInstance().trackFbEvent("StartTrial", APrefs.registeringUser.getEmail());
                        }
                    }
                    break;
                case R.id.imgBtnBack:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            prefs.putRegisteringUser(APrefs.registeringUser);
        }

    }

    @Override
    public void onBackPressed() {
        // The back transition is applied after leaving the screen, and the shared state is saved
        // again on the way out.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        prefs.putRegisteringUser(APrefs.registeringUser);
    }

    /**
     * Uses Android's EMAIL_ADDRESS pattern on the trimmed text, so an empty field fails. Failure
     * turns the field red and shows txtError. Success restores the normal tint and the gray
     * background drawable and hides the error.
     */
    private boolean checkEmail() {
        boolean isValidEmail = true;
        String email = edtEmail.getText().toString().trim();
        isValidEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches();

        if (!isValidEmail) {
            ViewCompat.setBackgroundTintList(edtEmail, (ColorStateList.valueOf(getResources().getColor(
                    R.color.cherry))));
            txtError.setVisibility(View.VISIBLE);
        } else {
            ViewCompat.setBackgroundTintList(edtEmail, (ColorStateList.valueOf(getResources().getColor(
                    R.color.edit_text_background_tint))));
            edtEmail.setBackground(ContextCompat.getDrawable(context,R.drawable.textfield_gray));
            txtError.setVisibility(View.GONE);
        }

        return isValidEmail;

    }

    private void checkNextButton() {
        if (edtEmail.getText().toString().length() > 0) {
            btnNext.setEnabled(true);
            btnNext.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        } else {
            btnNext.setEnabled(false);
            btnNext.setTextColor(ContextCompat.getColor(context, R.color.colorGrey));
        }
    }

    /**
     * All three checks affect the result. validatePassword runs before the && chain so its
     * indicators refresh even when the email check fails. checkEmail is the first operand, so it
     * always runs and updates its error view.
     */
    private boolean validate() {
        boolean isNoError = true;

        if (!checkBoxMemberAgreement.isChecked()) {
            txtErrorMemberAgreement.setVisibility(View.VISIBLE);
        } else {
            txtErrorMemberAgreement.setVisibility(View.INVISIBLE);
        }

        boolean isPasswordOk = validatePassword();

        isNoError = checkEmail() && checkBoxMemberAgreement.isChecked() && isPasswordOk;

        return isNoError;
    }

    /**
     * Returns true only when the trimmed length is between 8 and 20 inclusive, the text has both
     * an upper- and a lower-case letter, and it contains at least one digit. Example: "Abcdefg1"
     * passes. "abcdefg1" fails because it equals its own lower-case form. "Ab1" fails on length
     * alone.
     */
    private boolean validatePassword() {
        String password = edtPassword.getText().toString();

        boolean characterCheck = false;
        boolean upperLowerCheck = false;
        boolean numberCheck = false;

        //length check
        if (password.trim().length() >= 8 && password.trim().length() <= 20) {
            characterCheck = true;
        }

        //letters check
        boolean hasUpper = !password.equals(password.toLowerCase());
        boolean hasLower = !password.equals(password.toUpperCase());
        if (hasUpper && hasLower) {
            upperLowerCheck = true;
        }

        //number check
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(password);
        boolean b = m.find();
        if (b == true) {
            numberCheck = true;
        }

        // Each rule has three states: met (good icon, neutral text), unmet after Next (incorrect
        // icon, red text), or unmet before Next (inactive icon, neutral text).
        if (characterCheck) {
            imgCharacterCheck.setImageResource(R.drawable.password_good);
            txtLengthCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.
                    neutral02)));
        } else {
            if (nextPressed) {
                imgCharacterCheck.setImageResource(R.drawable.password_incorrect);
                txtLengthCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.
                        cherry)));
            } else {
                imgCharacterCheck.setImageResource(R.drawable.password_inactive);
                txtLengthCheck.
                        setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.
                                neutral02)));
            }

        }
        // Upper and lower case each get their own indicator, but the return value combines them
        // through upperLowerCheck.
        if (hasUpper) {
            imgUpperCaseCheck.setImageResource(R.drawable.password_good);
            txtUpperCaseCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.
                    neutral02)));
        } else {
            if (nextPressed) {
                imgUpperCaseCheck.setImageResource(R.drawable.password_incorrect);
                txtUpperCaseCheck.
                        setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.
                                cherry)));
            } else {
                imgUpperCaseCheck.setImageResource(R.drawable.password_inactive);
                txtUpperCaseCheck.
                        setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.
                                neutral02)));
            }

        }
        if (hasLower) {
            imgLowerCaseCheck.setImageResource(R.drawable.password_good);
            txtLowerCaseCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.
                    neutral02)));
        } else {
            if (nextPressed) {
                imgLowerCaseCheck.setImageResource(R.drawable.password_incorrect);
                txtLowerCaseCheck.
                        setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.
                                cherry)));
            } else {
                imgLowerCaseCheck.setImageResource(R.drawable.password_inactive);
                txtLowerCaseCheck.
                        setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.
                                neutral02)));
            }
        }
        if (numberCheck) {
            imgNumberCheck.setImageResource(R.drawable.password_good);
            txtNumberCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.
                    neutral02)));
        } else {
            if (nextPressed) {
                imgNumberCheck.setImageResource(R.drawable.password_incorrect);
                txtNumberCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.
                        cherry)));
            } else {
                imgNumberCheck.setImageResource(R.drawable.password_inactive);
                txtNumberCheck.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.
                        neutral02)));
            }

        }

        boolean ret = false;
        if (characterCheck && upperLowerCheck && numberCheck) {
            ret = true;
        }

        // The field itself turns red only when the password fails after Next has been pressed.
        // Otherwise its normal tint is restored on every check.
        if (!ret && nextPressed) {
            ViewCompat.setBackgroundTintList(edtPassword, (ColorStateList.valueOf(getResources().getColor(
                    R.color.cherry))));
        } else {
            ViewCompat.setBackgroundTintList(edtPassword, (ColorStateList.valueOf(getResources().getColor(
                    R.color.edit_text_background_tint))));
        }

        return ret;

    }

    /**
     * Shows the progress dialog and submits _inputGDUser. On code 0, success also requires
     * APrefs.registeringUser to hold a valid user id by then; the result's data is not read. With
     * no id, only a general error toast is shown.
     */
    private void signUpUser() {
        try {
            App.showProgressDialog(this);
            GDDataManager.get().userSignUp(_inputGDUser, new DataCallBack() {
                @Override
                public void update(DataUpdate result) {
                    if (result.code == 0)// SUCCESS
                    {
                        App.dismissProgressDialog();
                        if (Validation.isValid(APrefs.registeringUser.getUserId())) {
                            Analytics.getInstance().trackEventCreateUser(APrefs.registeringUser, true, null);
                            prefs.putRegisteringUser(APrefs.registeringUser);

                            // A guest gets a guest member created and goes straight to Home. A
                            // non-guest continues to the address step.
                            if (App.isUserAGuest()) {
                                enrollAsGuest();
                            } else
                                moveToNextScreen();
                        } else {
                            App.toast(getResources().getString(R.string.error_general));
                        }
                    } else {
                        Analytics.getInstance().trackEventCreateUser(APrefs.registeringUser, false, result.message);
                        // Any non-zero code is recorded as a failed creation together with the
                        // server message before it is routed.
                        navigationHelperForNonSuccessCodes(result);

                    }
                }
            });

        } catch (Exception e) {
            // A synchronous failure while issuing the request dismisses the progress dialog here.
            // The finally block runs as soon as userSignUp returns, which can be before the
            // callback.
            App.dismissProgressDialog();
            e.printStackTrace();
        } finally {
            if (prefs != null)
                prefs.putRegisteringUser(APrefs.registeringUser);
        }
    }

    /**
     * Routes a failed sign-up by its code and message. Code 1 with a message that contains
     * "email", "phone" and "6" goes to tryLogin, and the progress dialog stays up for it to
     * dismiss. Any other message containing "error" gets a generic toast. Everything else shows
     * the server message as it is.
     */
    public void navigationHelperForNonSuccessCodes(DataUpdate result) {
        int errorCode = result.code;
        String errorMessage = result.message;
        if (errorCode == 1 && errorMessage.contains("email") && errorMessage.contains("phone") && errorMessage.contains("6"))
        {
            tryLogin();
        } else if (errorMessage.contains("error")) {
            Toast.makeText(getApplicationContext(), R.string.general_server_error_message, Toast.LENGTH_LONG).show();
            App.dismissProgressDialog();
        } else {
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            App.dismissProgressDialog();
        }
    }

    /**
     * Reveals the login and recover links and marks the email field red. It does not dismiss the
     * progress dialog, so callers do that themselves.
     */
    public void showAlreadyRegisteredError() {
        txtErrorAlreadyRegistered.setVisibility(View.VISIBLE);
        ViewCompat.setBackgroundTintList(edtEmail, (ColorStateList.valueOf(getResources().getColor(
                R.color.cherry))));
    }

    /**
     * Tries to log in with the same GDUser that was just rejected at sign-up, to find out what
     * state the existing account is in.
     */
    private void tryLogin() {
        try {
            if (_inputGDUser != null) {
                GDDataManager.get().login(_inputGDUser, new DataCallBack() {
                    @Override
                    public void update(DataUpdate result) {
                        if (result.code == 0)// SUCCESS
                        {
                            GDUser gdUser = (GDUser) result.data;
                            // Status "active", "unavailable" or "converted" means the account is
                            // complete, so the error is shown. A guest on an "available" account
                            // is enrolled through GuestSignUp. Any other status goes on to
                            // loginController.
                            if (gdUser.getGgStatus().equals("active") || gdUser.getGgStatus().equals("unavailable") || gdUser.getGgStatus().equals("converted")) {
                                App.dismissProgressDialog();
                                showAlreadyRegisteredError();
                            } else if (App.isUserAGuest() && gdUser.getGgStatus().equals("available")) {
                                GuestSignUp.enrollAsGuest(gdUser.getUserId(), SignUpUserEmailActivity.this);
                            } else {
                                loginController(gdUser);
                            }
                        } else {
                            // A failed login is reported the same way as an existing account.
                            App.dismissProgressDialog();
                            showAlreadyRegisteredError();
                        }

                    }
                });
            } else {
                App.dismissProgressDialog();
                showAlreadyRegisteredError();
            }

        } catch (Exception e) {
            App.dismissProgressDialog();
            showAlreadyRegisteredError();
            e.printStackTrace();
        }
    }

    /**
     * Loads the members of the logged-in user. The first member, if any, becomes the selected
     * "Meter 1" and is stored as the current member. The payment card lookup then decides what
     * happens: code 0 means registration is complete, code 1 means it is unfinished. With no
     * members, or member code 1, the complete-registration dialog is shown. Other codes show a
     * server error toast.
     */
    private void loginController(GDUser signupUser) {
        try {
            GDDataManager.get().getAllMembers(signupUser.userId, App.isUserAGuest(), new DataCallBack() {
                @Override
                public void update(DataUpdate result) {
                    if (result.code == 0)// SUCCESS
                    {
                        JsonObject jsonObject = (JsonObject) result.data;
                        // parsing the object
                        ArrayList<Member> membersArrayList = GDParser.parseGetAllMembersResponse(jsonObject);
                        if (membersArrayList.size() > 0) {
                            // Only the first member is marked selected and named. The whole list
                            // is still stored through putAllMembers.
                            membersArrayList.get(0).setSelected(true);
                            membersArrayList.get(0).setMeterName("Meter 1");
                            prefs.putCurrentMember(membersArrayList.get(0));
                            prefs.putAllMembers(membersArrayList);
                            //check payment
                            final GDUser member = App.getUserFromMember(membersArrayList.get(0));
                            GDDataManager.get().getPaymentCardsList(member.getMemberId(), new DataCallBack() {
                                @Override
                                public void update(DataUpdate result) {
                                    if (result.code == 0)// SUCCESS
                                    {
                                        showAlreadyRegisteredError();
                                    } else if (result.code == 1) {
                                        // Code 1 for cards leads to the completion dialog, after
                                        // the registering user is filled in from this member.
                                        prefs.populateRegisteringUserFromMember(member);
                                        getUserPhone(member.getUserId());
                                        showCompleteRegistrationDialog();
                                    } else {
                                        App.toast(getString(R.string.general_server_error_message));
                                    }

                                }
                            });
                        } else {
                            prefs.populateRegisteringUserFromMember(signupUser);
                            showCompleteRegistrationDialog();
                        }
                    } else if (result.code == 1) {
                        // Code 1 for members marks the enrolment as incomplete app-wide before the
                        // user fields are filled in from signupUser.
                        App.isInCompleteEnrollment = true;
                        prefs.populateUserFeildsFromMember(signupUser);
                        showCompleteRegistrationDialog();
                    } else {
                        App.toast(getString(R.string.general_server_error_message));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs when getAllMembers returns, which can be before its callbacks run. Later
            // outcomes therefore neither show nor dismiss the progress dialog.
            App.dismissProgressDialog();
        }
    }

    private void getUserPhone(String userId) {
        GDDataManager.get().getUser(userId, new DataCallBack() {
            @Override
            public void update(DataUpdate response) {

            }
        });
    }

    private void resumeFromGuestSignUpScreen() {
        Intent i = new Intent(getApplicationContext(), GuestSignUp.class);
        // NEW_TASK is needed because the intent is started from the application context. CLEAR_TOP
        // removes any activities above an existing GuestSignUp in its task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    private void moveToNextScreen() {
        // Records that user creation finished before opening the address step. This activity is
        // not finished, so back returns here.
        prefs.setBoolean("REGISTERING_USER_CREATION_COMPLETED", true);
        Intent i = new Intent(new Intent(SignUpUserEmailActivity.this, SignUpUserAddress.class));
        startActivity(i);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    /**
     * The dialog uses the Material light dialog theme on API 21 and later. It cannot be cancelled,
     * so OK, which opens GuestSignUp, is the only way to close it.
     */
    private void showCompleteRegistrationDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        AlertDialog helpDialog = builder.setMessage(getString(R.string.complete_registration_msg))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resumeFromGuestSignUpScreen();
                    }
                })
                .create();
        helpDialog.setCancelable(false);
        helpDialog.show();
        App.setDefaulDialogStyle(helpDialog, this);
    }

    private void enrollAsGuest() {
        // Creates a guest member for the id saved on the shared registering user. It counts as a
        // success only when the code is 0 and data is present.
        GDDataManager.get().createGuestMember(APrefs.registeringUser.getUserId(), new DataCallBack() {
            @Override
            public void update(DataUpdate result) {
                if (result.code == 0 && result.data != null) {
                    Member member = (Member) result.data;
                    // A minimal GDUser holding just the user id and the new member id is stored as
                    // the member, and guest mode is switched on before Home opens.
                    GDUser oUser = new GDUser();
                    oUser.setUserId(APrefs.registeringUser.getUserId());
                    oUser.setMemberId(member.getMemberID());
                    App.setGuestMode(true);
                    prefs.putCurrentMember(member);
                    prefs.putMember(oUser);
                    Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                } else {
                    App.toast(getResources().getString(R.string.error_general));
                }
            }
        });
    }

}
