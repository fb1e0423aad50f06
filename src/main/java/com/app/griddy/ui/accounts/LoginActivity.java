/*
 * Signs a member in with email and password, then sends them to the home screen, into guest mode
 * or back into sign-up, depending on what the server returns. onCreate clears the stored tokens,
 * builds the toolbar and form, and fills in the email from the launch extras. The Log In button,
 * or the keyboard Done action, runs validate and then tryLogin. On success, loginController loads
 * the members. For a non-"active" status, a getMeter call then chooses between callMeterData,
 * which stores the meter and goes home, and the complete-registration dialog. One progress dialog,
 * shown in tryLogin, stays up across these chained callbacks. It is closed by the error branches
 * that call App.dismissProgressDialog, and by onPause.
 */
package com.app.griddy.ui.accounts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.data.GDInsightItem.Meter;
import com.app.griddy.data.GDInsightItem.MeterModel;
import com.app.griddy.data.GDInsightItem.SingleMeterPerAccountPolicy;
import com.app.griddy.data.GDParser;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.ui.accounts.signUp.GuestSignUp;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.Validation;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Acts as its own click listener, so the Log In button and the forgot-password link both go
 * through onClick and are told apart by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = LoginActivity.class.getSimpleName();

    private TextView mToolbarTitle;
    private EditText edtEmail, edtPassword;
    private TextView txtErrorEmail, txtErrorPwd,txtForgotPassword;
    private Button btnLogIn;
    private Context context;
    /**
     * The single preferences helper for this screen. The login callbacks read and write the
     * member, the password, the member list and the meter through it.
     */
    private APrefs pref = new APrefs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is only printed, and the activity stays up with whatever was
        // built before the exception.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);
            context = this;

            //put blank Tokens here when login with creds
            APrefs aPrefs = new APrefs();
            // The token and the refresh token are cleared together, so a token pair stored before
            // this screen is not carried into the credential login.
            aPrefs.putNMToken(null);
            aPrefs.putNMRefreshToken(null);

            setActionBar();
            initUi();

            // An "email" extra fills the field. When it is non-empty, focus moves to the password,
            // so the user only has to type that.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String email = bundle.getString("email");
                edtEmail.setText(email);
                edtEmail.setSelection(email.length());
                if (!email.isEmpty()) {
                    edtPassword.requestFocus();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setActionBar() {
        // The title is a custom TextView inside the toolbar, which is why the built-in title is
        // switched off below; otherwise two titles would show. The Up arrow is replaced with the
        // app's back_arrow drawable.
        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appBar);
        Toolbar toolbar = (Toolbar) appBar.findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.login_label));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.back_arrow));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the dialog shown by tryLogin when the activity leaves the foreground, even if a
        // login callback is still pending.
        App.dismissProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the "Login" page view on every resume, including the return from the
        // forgot-password screen.
        Analytics.getInstance().trackPageView("Login", this);
    }

    private void initUi() {
        mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);

        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        btnLogIn = (Button) findViewById(R.id.btnLogIn);
        txtErrorEmail = (TextView) findViewById(R.id.txtErrorEmail);
        txtErrorPwd = (TextView) findViewById(R.id.txtErrorPwd);
        txtForgotPassword = (TextView) findViewById(R.id.txtForgotPwd);

        btnLogIn.setOnClickListener(this);
        txtForgotPassword.setOnClickListener(this);

        // The email field takes focus first, and the password field is masked from the start.
        edtEmail.requestFocus();
        edtPassword.setTransformationMethod(new PasswordTransformationMethod());

        // Checks each field as soon as it loses focus, so its error shows or clears before the
        // button is pressed.
        edtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateEmail();
                }
            }
        });

        edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validatePwd();
                }
            }
        });

        // Done on the password keyboard follows the same path as tapping Log In. Returning true
        // consumes the action; any other action returns false and gets the default handling.
        edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(btnLogIn);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);

    }

    @Override
    public void onClick(View view) {
        // Only btnLogIn and txtForgotPwd register this listener in initUi, so no other ids reach
        // this switch.
        switch (view.getId()) {
            case R.id.btnLogIn:
                if (validate()) {
                    tryLogin();
                }
                break;
            case R.id.txtForgotPwd:
                Intent forgotIntent = new Intent(this, ForgotPasswordActivity.class);
                startActivity(forgotIntent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
        }


    }

    /**
     * The typed email goes into a fresh GDUser and is saved as the member. The password is not set
     * on gdUser; it is kept with saveFirstTimePassword and cleared again on failure. On success
     * the callback reads the member back from prefs instead of using gdUser.
     */
    private void tryLogin() {

        try {

            GDUser gdUser = new GDUser();
            gdUser.setEmailAddress(edtEmail.getText().toString());
            pref.putMember(gdUser);
            pref.saveFirstTimePassword(edtPassword.getText().toString());
            App.showProgressDialog(LoginActivity.this);
            GDDataManager.get().login(gdUser, new DataCallBack() {
                @Override
                public void update(DataUpdate dataUpdate) {
                    // Code 0 is the success path. Any other code is handled in the else branch as
                    // a failed login.
                    if (dataUpdate.code == 0) {

                        GDUser userObj = pref.getMember();

                        /**
                         * Report status to analytics
                         */
                        Analytics.getInstance().updateMixpanelSuperPropAndPeopleProp("ggStatus",userObj.getGgStatus());

                        // Guest mode is switched on before loginController runs, and
                        // loginController passes App.isUserAGuest() to getAllMembers.
                        if(userObj.getGgStatus().equals("active")){
                            /**
                             * Guest Login mode
                             */
                            App.setGuestMode(true);
                        }
                        loginController(userObj);

                    } else {

                        // On failure the dialog is closed and the saved password is wiped, and
                        // then the server message is sorted by substring. If the message is null,
                        // contains throws; the catch below then shows the same generic toast as an
                        // unknown error.
                        App.dismissProgressDialog();
                        pref.clearSavedPassword();
                        try {
                             // The match needs this exact text, including the space after the
                             // colon. For example, a message with "code":7 and no space falls
                             // through to the generic toast.
                             if (dataUpdate.message.contains("\"code\": 7")) {
                                showPwdMismactchError();
                            } else if (dataUpdate.message.contains("\"code\": 5")) {
                                 showNoAccountError();
                            } else {
                                 App.toast(getString(R.string.general_server_error_message));
                             }
                        } catch (Exception e) {
                            App.toast(getString(R.string.general_server_error_message));
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts home without clearing the task, unlike passLoggedInUserToHomeScreen, so Login stays
     * behind it on the back stack.
     */
    private void loginAsGuest() {
        App.setGuestMode(true);
        Intent in = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(in);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    private boolean validateEmail() {
        String email = edtEmail.getText().toString();
        // Uses the platform email pattern. An empty field does not match, so an empty email shows
        // the error too.
        boolean isValidEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches() ? true : false;


        // An error is shown by making its text visible and tinting the field underline cherry. A
        // valid value hides the text and restores the default tint.
        if (!isValidEmail) {
            txtErrorEmail.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(edtEmail, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
        } else {
            txtErrorEmail.setVisibility(View.GONE);
            ViewCompat.setBackgroundTintList(edtEmail, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
        }


        return isValidEmail;
    }

    private boolean validatePwd() {

        // Only checks that something was typed; a single character passes.
        boolean isPwd = edtPassword.getText().toString().length() > 0 ? true : false;

        if (!isPwd) {
            txtErrorPwd.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(edtPassword, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
        } else {
            txtErrorPwd.setVisibility(View.GONE);
            ViewCompat.setBackgroundTintList(edtPassword, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));

        }

        return isPwd;
    }

    /**
     * Server errors tint both fields because the reply does not say which one is wrong. The
     * message replaces txtErrorPwd's text, and validatePwd later only changes its visibility, not
     * its text.
     */
    private void showNoAccountError() {
        txtErrorPwd.setText(getString(R.string.error_login_no_account));
        txtErrorPwd.setVisibility(View.VISIBLE);
        ViewCompat.setBackgroundTintList(edtEmail, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
        ViewCompat.setBackgroundTintList(edtPassword, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
    }

    private void showPwdMismactchError() {
        txtErrorPwd.setText(getString(R.string.error_login_match));
        txtErrorPwd.setVisibility(View.VISIBLE);
        ViewCompat.setBackgroundTintList(edtEmail, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
        ViewCompat.setBackgroundTintList(edtPassword, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
    }

    /**
     * Both checks run before they are combined. If they were written inline with &&, a failed
     * password check would skip the email check, and only one error would show.
     */
    private boolean validate() {

        boolean isPwd = validatePwd();
        boolean isEmail = validateEmail();

        return isPwd && isEmail;
    }

    /**
     * Loads every member for the user and takes the first as the current one, naming it "Meter 1".
     * The current member and the full list are both stored. An empty list, or code 1, is treated
     * as incomplete enrollment. "active" users go straight to guest mode. Other users are checked
     * with getMeter: code 0 continues to callMeterData, code 1 shows the complete-registration
     * dialog, and any other code ends with the generic error.
     */
    private void loginController(final GDUser userObj) {
        try {
            GDDataManager.get().getAllMembers(userObj.getUserId(), App.isUserAGuest(), new DataCallBack() {
                @Override
                public void update(DataUpdate dataUpdate) {
                    if (dataUpdate.code == 0) {
                        ArrayList<Member> members = GDParser.parseGetAllMembersResponse((JsonObject) dataUpdate.data);

                        if (members.size() > 0) {
                            /**
                             * Setting the current member and saving it to local file
                             */
                            members.get(0).setSelected(true);//Selecting one by default
                            members.get(0).setMeterName("Meter 1");
                            pref.putCurrentMember(members.get(0));
                            pref.putAllMembers(members);
                         
                        } else {
                            userIsNotMember(userObj);
                            return;
                        }

                        Analytics.getInstance().mixpanelIdentify(userObj.getUserId());
                        if(userObj.getGgStatus().equals("active")){
                            App.getUserFromMember(members.get(0));
                            pref.populateUserFeildsFromMember(userObj);
                            loginAsGuest();
                            App.dismissProgressDialog();
                        }else {

                            final GDUser user = App.getUserFromMember(members.get(0));
                            // This request only decides between enrolled (code 0) and meter not
                            // found (code 1). The meter data itself is fetched again in
                            // callMeterData.
                            GDDataManager.get().getMeter(user.getMemberId(), new DataCallBack() {
                                @Override
                                public void update(DataUpdate dataUpdate) {
                                    if (dataUpdate.code == 0) {

                                        //user is set, not reg process in incomplete
                                        App.isInCompleteEnrollment = false;
                                        // The login flag is set and the saved password is cleared
                                        // right after callMeterData starts its request. Both
                                        // happen before that request's callback runs.
                                        pref.setIsLogin(true);
                                        callMeterData(user);
                                        pref.clearSavedPassword();
                                    }
                                    /**
                                     * User is not complete enrollment
                                     */
                                    else if (dataUpdate.code == 1) {
                                        /**
                                         * Meter not found
                                         */
                                        pref.populateRegisteringUserFromMember(user);
                                        getUserPhone(user.getUserId());
                                        showCompleteRegistrationDialog();

                                    } else {
                                        App.dismissProgressDialog();
                                        pref.clearSavedPassword();
                                        App.toast(getString(R.string.general_server_error_message));
                                    }
                                }
                            });

                        }
                    } else if (dataUpdate.code == 1) {
                        /**
                         * User is not complete enrollment
                         */
                        userIsNotMember(userObj);
                    } else {
                        App.dismissProgressDialog();
                        pref.clearSavedPassword();
                        App.toast(getString(R.string.general_server_error_message));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Marks the enrollment as incomplete, copies the member fields into prefs, and shows the
     * dialog that leads to sign-up. MemberAgreementActivity reads this flag to reuse the stored
     * member's user id.
     */
    private void userIsNotMember(GDUser userObj) {
        App.isInCompleteEnrollment = true;
        pref.populateUserFeildsFromMember(userObj);
        showCompleteRegistrationDialog();
    }

    private void getUserPhone(String userId) {
        GDDataManager.get().getUser(userId, new DataCallBack() {
            @Override
            public void update(DataUpdate dataUpdate) {
            }
        });
    }

    /**
     * TaskStackBuilder starts the home intent as the root of a cleared task, so Login and the
     * earlier screens are not left behind it.
     */
    private void passLoggedInUserToHomeScreen() {
        Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        TaskStackBuilder.create(this)
                .addNextIntent(homeIntent)
                .startActivities();
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    /**
     * Opens sign-up with CLEAR_TOP and NEW_TASK through a plain startActivity. This activity is
     * not finished here.
     */
    private void resumeFromGuestSignUpScreen() {
        Intent in = new Intent(getApplicationContext(), GuestSignUp.class);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    /**
     * Makes no request when the user is null or the member id fails Validation.isValid. Otherwise
     * it fetches the meters, picks one with SingleMeterPerAccountPolicy, stores it on its own and
     * on the current member, and then goes home.
     */
    private void callMeterData(GDUser user) {

        try {
            if (user != null)
            if (Validation.isValid(user.getMemberId())) {
                GDDataManager.get().getMeter(user.getMemberId(), new DataCallBack() {
                    @Override
                    public void update(DataUpdate dataUpdate) {
                        if (dataUpdate.code == 0) {
                            JsonObject object = (JsonObject) dataUpdate.data;
                            MeterModel model = GDParser.parseAndGetMeterModel(object);

                            if (model != null && model.getMeters() != null && model.getMeters().size() > 0) {
                                Meter meter = SingleMeterPerAccountPolicy.getCorrectMeterForAccount(model);
                                if (meter != null) {

                                    //save meter object in to shared prefs
                                    pref.putMeter(meter);

                                    //Copy this object to current member
                                    Member currentMember = pref.getCurrentMember();
                                    if (currentMember != null) {

                                        // The current member is written back after the meter is
                                        // attached, so the stored current member carries it too.
                                        currentMember.setMeter(meter);
                                        pref.putCurrentMember(currentMember);
                                    }

                                    passLoggedInUserToHomeScreen();
                                    // Returning skips the error toast below. The progress dialog
                                    // is not closed on this path; onPause closes it when home
                                    // takes over.
                                    return;
                                }
                            }
                            // Reached when the model is null, the meter list is empty, or the
                            // policy returns no meter. A non-zero code only closes the dialog and
                            // shows no message.
                            App.dismissProgressDialog();
                            App.toast(getString(R.string.general_server_error_message));
                        } else {
                            App.dismissProgressDialog();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showCompleteRegistrationDialog() {

        AlertDialog dialog;
        // On Lollipop and later the dialog uses the Material light dialog theme; older versions
        // use the default builder theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(LoginActivity.this, android.R.style.Theme_Material_Light_Dialog)
                    .setMessage(getString(R.string.complete_registration_msg))

                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            resumeFromGuestSignUpScreen();
                        }
                    })
                    .create();

        } else {
            dialog = new AlertDialog.Builder(LoginActivity.this)
                    .setMessage(getString(R.string.complete_registration_msg))

                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            resumeFromGuestSignUpScreen();
                        }
                    })
                    .create();

        }

        // The dialog cannot be cancelled, so OK, which opens GuestSignUp, is the only way out. The
        // style is applied after show().
        dialog.setCancelable(false);
        dialog.show();
        App.setDefaulDialogStyle(dialog, LoginActivity.this);

    }

    @Override
    public Context getChildContext() {
        return this;
    }

}
