/*
 * Collects the first and last name for sign-up and saves them onto the shared
 * APrefs.registeringUser, which is persisted through APrefs. Each field is checked when it loses
 * focus, and both are checked again when Next or the keyboard's Done action is used. Only a pass
 * on both persists the trimmed names and opens the birthday step. onPause saves the fields and
 * onResume refills them from prefs, so names survive leaving the screen.
 */
package com.app.griddy.ui.accounts.signUp;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.model.pojos.RegisteringUser;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpUserNameActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "SignUpUserNameActivity";
    private Context context;
    EditText edtFirstName;
    private EditText edtLastName;
    private Button btnNext;
    private TextView txtErrorFirstName;
    private TextView txtErrorLastName;
    private APrefs prefs = new APrefs();
    SignUpCustomToolBar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_user_name);
        context = this;
        setCustomToolBar();
        initUi();
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            // Saves trimmed names on every pause, whether or not they are valid, so the fields can
            // be restored later.
            APrefs.registeringUser.setFirstName(edtFirstName.getText().toString().trim());
            APrefs.registeringUser.setLastName(edtLastName.getText().toString().trim());
            prefs.putRegisteringUser(APrefs.registeringUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            Analytics.getInstance().trackPageView(getString(R.string.track_full_name), this);
            // Refills from the persisted copy, which onPause keeps current, rather than from the
            // in-memory static.
            RegisteringUser registeringUser = prefs.getRegisteringUserFromAppPresAndReturn();
            edtFirstName.setText(registeringUser.getFirstName());
            edtLastName.setText(registeringUser.getLastName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Context getChildContext() {
        return SignUpUserNameActivity.this;
    }

    private void initUi() {
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        edtFirstName = (EditText) findViewById(R.id.edtFirstName);
        edtLastName = (EditText) findViewById(R.id.edtLastName);
        txtErrorFirstName = (TextView) findViewById(R.id.txtErrorFirstName);
        txtErrorLastName = (TextView) findViewById(R.id.txtErrorLastName);
        edtFirstName.requestFocus();
        // Validates on blur, so an error appears as soon as the user leaves a field.
        edtFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkFirstNameInput();
                }
            }
        });
        edtLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkLastNameInput();
                }
            }
        });


        edtLastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done on the last-name keyboard behaves like tapping Next.
                    onClick(btnNext);
                    return true;
                }
                return false;
            }
        });

    }

    private void setCustomToolBar() {
        View appBarCustom = findViewById(R.id.appBarCustom);
        toolBar = new SignUpCustomToolBar(appBarCustom, context, 1);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.imgBtnBack:
                    onBackPressed();
                    break;
                case R.id.btnNext:
                    if(validate()) {
                        // Names are trimmed before storing, but validation ran on the untrimmed
                        // text.
                        APrefs.registeringUser.setFirstName(edtFirstName.getText().toString().trim());
                        APrefs.registeringUser.setLastName(edtLastName.getText().toString().trim());
                        prefs.putRegisteringUser(APrefs.registeringUser);
                        Intent dobIntent = new Intent(this, SignUpUserBirthdayActivity.class);
                        Intent intent = new Intent(dobIntent);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            prefs.putRegisteringUser(APrefs.registeringUser);
        }
    }

    @Override
    public void onBackPressed() {
        // Persists before super.onBackPressed() finishes the screen.
        prefs.putRegisteringUser(APrefs.registeringUser);
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    private Boolean checkFirstNameInput() {
        String inputString = edtFirstName.getText().toString();
        //hasSpecial will be true if inputString contains anything other than letters, apostrophes or hyphens
        Pattern pattern = Pattern.compile("[^A-Za-z'-]");
        Matcher matcher = pattern.matcher(inputString);
        // The pattern is matched against the untrimmed text, so spaces count as special: "Mary
        // Ann" and "Anne " both fail, as does any letter outside A–Z such as "é".
        boolean hasSpecial = matcher.find();

        boolean isValid = true;
        if (inputString.trim().length() < 1 || hasSpecial) {
            isValid = false;
        }
        // An empty or all-space entry takes precedence over the special-character message; "   "
        // shows the first-name-required text.
        if (inputString.trim().length() <= 0) {
            txtErrorFirstName.setText(getString(R.string.error_signup_first_name));
            txtErrorFirstName.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(edtFirstName, 
                    ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
        } else if (hasSpecial) {
            txtErrorFirstName.setText(getString(R.string.error_signup_name));
            txtErrorFirstName.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(edtFirstName, 
                    ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
        } else {
            txtErrorFirstName.setVisibility(View.GONE);
            ViewCompat.setBackgroundTintList(edtFirstName, 
                    ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
        }
        return isValid;
    }

    private Boolean checkLastNameInput() {
        String inputString = edtLastName.getText().toString();
        //hasSpecial will be true if inputString contains anything other than letters, apostrophes or hyphens
        Pattern pattern = Pattern.compile("[^A-Za-z'-]");
        Matcher matcher = pattern.matcher(inputString);
        // Same rule as for the first name: the untrimmed text must contain only ASCII letters,
        // apostrophes and hyphens.
        boolean hasSpecial = matcher.find();

        boolean isValid = true;
        if (inputString.trim().length() < 1 || hasSpecial) {
            isValid = false;
        }
        // Blank input gets the last-name-required message instead of the general name error.
        if (inputString.trim().length() <= 0) {
            txtErrorLastName.setText(getString(R.string.error_signup_last_name));
            txtErrorLastName.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(edtLastName, 
                    ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
        } else if (hasSpecial) {
            txtErrorLastName.setText(getString(R.string.error_signup_name));
            txtErrorLastName.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(edtLastName, 
                    ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
        } else {
            txtErrorLastName.setVisibility(View.GONE);
            ViewCompat.setBackgroundTintList(edtLastName, 
                    ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
        }
        return isValid;
    }

    private void checkNextButton() {
        String firstName = edtFirstName.getText().toString();
        String lastName = edtLastName.getText().toString();

        // Uses untrimmed lengths, so a field holding only spaces still enables the button here.
        if (firstName.length() > 0 && lastName.length() > 0) {
            btnNext.setEnabled(true);
            btnNext.setTextColor(ContextCompat.getColor
                    (context, R.color.colorWhite));
        } else {
            btnNext.setEnabled(false);
            btnNext.setTextColor(ContextCompat.getColor(context, R.color.colorGrey));
        }
    }

    private boolean validate(){
        // Both checks are assigned before testing, so each field's error is updated even when the
        // other one fails.
        Boolean last = checkLastNameInput();
        Boolean first = checkFirstNameInput();
        if(first && last){
            return true;
        }else{
            return false;
        }
    }
}
