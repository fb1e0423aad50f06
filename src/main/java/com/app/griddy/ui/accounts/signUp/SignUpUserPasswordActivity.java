/*
 * Runs the password step of sign-up. Each edit re-runs validate(), which repaints four rule icons
 * (length, uppercase, lowercase, digit). Once every rule passes, the Next button stores the
 * password and submits the user held in APrefs.registeringUser. That user is copied into a GDUser,
 * saved with putMember and sent through GDDataManager, whose callback either opens the address
 * step or reports the failure by code and message. The nextPressed flag is shared between the two
 * paths: before the first Next press unmet rules show as inactive, and after it as incorrect.
 * onPause saves the registering user so its data is kept when the screen is left.
 */
package com.app.griddy.ui.accounts.signUp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.griddy.R;
import com.app.griddy.app.App;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.accounts.LoginActivity;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;
import com.app.griddy.utils.Validation;

import java.util.regex.Pattern;

public class SignUpUserPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Button btnNext;

    private EditText edtPassword;

    private ImageButton imgVisibility;

    /**
     * Tracks which transformation the password field currently uses; onClick flips it together
     * with the field's transformation and the eye icon.
     */
    private boolean isPasswordVisible = false;

    private ImageView imgCharacterCheck, imgUpperCaseCheck, imgLowerCaseCheck, imgNumberCheck, imgCheck;

    private static final String TAG = "SignUpUserPassword";
    private Context context;
    /**
     * Created once in onCreate, shown while signUpUser runs and dismissed in its finally block.
     */
    private Dialog pd;
    private APrefs prefs = new APrefs();

    /**
     * Only ever set to true, on the first Next press, so from then on every unmet rule is drawn as
     * incorrect rather than inactive.
     */
    private Boolean nextPressed = false;

    SignUpCustomToolBar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_user_password);
        // context must be set before the dialog and the toolbar are built, since both receive it.
        context = this;
        pd = AUtils.getProgressDialog(context, false);

        setCustomToolBar();
        initUi();
    }

    @Override
    protected void onPause() {
        try{
            super.onPause();
            // super.onPause runs first and any exception from saving is only printed, so pausing
            // cannot crash the activity.
            prefs.putRegisteringUser(APrefs.registeringUser);
        }catch (Exception e){e.printStackTrace();}
    }


    private void initUi() {
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        edtPassword = (EditText) findViewById(R.id.edtPassword);

        imgVisibility = (ImageButton) findViewById(R.id.imgVisibility);
        imgVisibility.setOnClickListener(this);

        imgCheck = (ImageView) findViewById(R.id.imgCheck);
        imgCharacterCheck = (ImageView) findViewById(R.id.imgCharacterCheck);
        imgUpperCaseCheck = (ImageView) findViewById(R.id.imgUpperCaseCheck);
        imgLowerCaseCheck = (ImageView) findViewById(R.id.imgLowerCaseCheck);
        imgNumberCheck = (ImageView) findViewById(R.id.imgNumberCheck);

        edtPassword.requestFocus();

        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, so the icons update live; the returned result is
                // ignored here and only matters on the Next press.
                validate();
            }
        });
    }

    private void setCustomToolBar() {
        View toolBarContainer = findViewById(R.id.appBarCustom);
        toolBar = new SignUpCustomToolBar(toolBarContainer, context, 3);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.imgVisibility:
                if (isPasswordVisible) {
                    isPasswordVisible = false;
                    // The caret position is read before the transformation changes and restored
                    // after it, so showing or hiding the text leaves the cursor where it was.
                    int start = edtPassword.getSelectionStart();
                    edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imgVisibility.setImageResource(R.drawable.view_password_icon);
                    edtPassword.setSelection(start);
                } else {
                    isPasswordVisible = true;
                    int start = edtPassword.getSelectionStart();
                    edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imgVisibility.setImageResource(R.drawable.hide_password_icon);
                    edtPassword.setSelection(start);
                }
                break;

            case R.id.btnNext:
                // Set before validate so that rules still unmet on this press switch from inactive
                // to incorrect icons.
                nextPressed = true;
                if (validate()) {
                    // The password is saved before submission, so it is stored even if the sign-up
                    // call later fails.
                    prefs.saveFirstTimePassword(edtPassword.getText().toString());
                    signUpUser();
                }
                break;


            case R.id.imgBtnBack:
                onBackPressed();
                break;

            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    private boolean validate() {
        String password = edtPassword.getText().toString();
        // Length is measured on the trimmed text and must be 8 to 20 inclusive; "  abcdefgh "
        // trims to 8 characters and passes, while the other checks still see the untrimmed text.
        int lengthValid = password.trim().length() >= 8 && password.trim().length() <= 20 ? 1 : 0;
        // The text differs from its lowercase form only if it holds a letter that lowercasing
        // changes: "abc1" equals its lowercase form and fails, "aBc1" passes; the lowercase check
        // on the next line mirrors this.
        int upperCaseValid = (!password.equals(password.toLowerCase()) ? 1 : 0);
        int lowerCaseValid = (!password.equals(password.toUpperCase()) ? 1 : 0);
        // Both case checks are merged here because the result needs both, while the icons still
        // show each one on its own.
        int caseValid = (lowerCaseValid == 1) && (upperCaseValid == 1) ? 1 : 0;
        // find() accepts a digit anywhere, so "abc9def" passes.
        boolean numberValid = Pattern.compile("\\d+").matcher(password).find();

        // we have 4 checks to perform and each case we update the check
        
        //Character Check
        if (lengthValid != 0) {
            imgCharacterCheck.setImageResource(R.drawable.password_good);
        } else {
            if (nextPressed)
                imgCharacterCheck.setImageResource(R.drawable.password_incorrect);
            else
                imgCharacterCheck.setImageResource(R.drawable.password_inactive);
        }
        
        //Uppercase Check
        if (upperCaseValid !=0){
            imgUpperCaseCheck.setImageResource(R.drawable.password_good);
        } else {
            if (nextPressed)
                imgUpperCaseCheck.setImageResource(R.drawable.password_incorrect);
            else
                imgUpperCaseCheck.setImageResource(R.drawable.password_inactive);
        }
        
        //Lower Case Check
        if (lowerCaseValid != 0) {
            imgLowerCaseCheck.setImageResource(R.drawable.password_good);
        } else {
            if (nextPressed)
                imgLowerCaseCheck.setImageResource(R.drawable.password_incorrect);
            else
                imgLowerCaseCheck.setImageResource(R.drawable.password_inactive);
        }
        
        //Number Check
        if (numberValid) {
            imgNumberCheck.setImageResource(R.drawable.password_good);
        } else {
            if (nextPressed)
                imgNumberCheck.setImageResource(R.drawable.password_incorrect);
            else
                imgNumberCheck.setImageResource(R.drawable.password_inactive);
        }
        
        // For example "Abcdefg1" passes all four checks and returns true; "abcdefg1" fails only
        // the uppercase check and returns false.
        return ( lengthValid != 0 && caseValid != 0 && numberValid );
    }

    private void signUpUser() {
        try {
            if (pd != null) pd.show();

            Log.i(TAG, "RegisteredUser: " + APrefs.registeringUser);

            // The new user is built field by field from the registering user and saved with
            // putMember before it is sent.
            GDUser user = new GDUser();
            user.setAgreed(APrefs.registeringUser.isAgreed());
            user.setEmailAddress(APrefs.registeringUser.getEmail());
            user.setFirstName(APrefs.registeringUser.getFirstName());
            user.setLastName(APrefs.registeringUser.getLastName());
            user.setPhoneNumber(APrefs.registeringUser.getPhone());
            user.setDateOfBirth(APrefs.registeringUser.getBirthday());
            if(prefs !=null) {
                prefs.putMember(user);
            }

            Log.i(TAG, "re-attempted signup: " + App.isInCompleteEnrollment);

            GDDataManager.get().userSignUp(user, new DataCallBack() {
                @Override
                public void update(DataUpdate response) {
                    // Code 0 alone is not enough: the registering user must also carry a valid
                    // user id, otherwise a general error toast is shown and the screen stays.
                    if (response.code == 0) {
                        if (Validation.isValid(APrefs.registeringUser.getUserId())) {
                            moveToNextScreen();
                        } else {
                            App.toast(getResources().getString(R.string.error_general));
                            Log.e(TAG, "signUpUser(), User sign missing userId");
                        }
                    } else {
                        // Any non-zero code is passed to the helper, and Next is then given white
                        // text and enabled so the user can retry.
                        navigationHelperForNonSuccessCodes(response);
                        if(btnNext !=null) {
                            btnNext.setEnabled(true);
                            btnNext.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                        }
                    }
                }
            });
        } catch (IllegalStateException e){
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "exception msg:" + e.getMessage());
            e.printStackTrace();
            if(prefs !=null){
                prefs.putRegisteringUser(APrefs.registeringUser);
            }
        } finally {
            // The dialog is dismissed here whenever it is still showing, whether the call returned
            // or threw.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    public void navigationHelperForNonSuccessCodes(DataUpdate dataUpdate) {
        int dataStatusCode = dataUpdate.code;
        String dataMessage = dataUpdate.message;

        // Only code 1 whose message contains all of "email", "phone" and "6" counts as an existing
        // account. The user is sent to LoginActivity with extras asking it to authenticate and
        // then route to SignUpUserAddress, and this screen finishes.
        if ((dataStatusCode == 1) && (dataMessage.contains("email") && (dataMessage.contains("phone") && (dataMessage.contains("6"))))) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_user_already_exists), Toast.LENGTH_LONG).show();
            Intent loginIntent = new Intent(new Intent(this, LoginActivity.class));
            loginIntent.putExtra("UserExistsAuthenticateAndRoute", true);
            loginIntent.putExtra("RouteToActivity", SignUpUserAddress.class.getSimpleName());
            startActivity(loginIntent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            finish();
        }else if(dataMessage.contains("error")){
            Toast.makeText(getApplicationContext(), R.string.general_server_error_message, Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(getApplicationContext(), dataMessage, Toast.LENGTH_LONG).show();
        }
    }


    public void moveToNextScreen(){
        // This activity is not finished here, so going back from the address step returns to the
        // password screen.
        Intent intent = new Intent(new Intent(SignUpUserPasswordActivity.this, SignUpUserAddress.class));
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
