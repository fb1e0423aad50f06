/*
 * Lets a user request a password reset for an email address. The field is checked against the
 * platform email pattern whenever it loses focus and again on Send; only a valid address triggers
 * the API call, which runs behind a progress dialog. Success shows a non-cancelable dialog that
 * leads to login. An error whose message contains a code-5 marker shows an inline message with a
 * tappable support address, and other errors show a toast. An email passed in the launching intent
 * prefills the field.
 */
package com.app.griddy.ui.accounts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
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
import com.app.griddy.ui.accounts.signUp.SignUpUserAddress;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.AUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgot password screen
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Button btnSend;
    private Context context;
    private EditText edtEmail;
    private Dialog pd;
    private TextView txtError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        context = this;
        pd = AUtils.getProgressDialog(context, false);
        setActionBar();
        initUi();

        // The "email" extra prefills the field, and the cursor is moved to the end of the text; a
        // missing extra leaves the field unchanged.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String email = extras.getString("email");
            edtEmail.setText(email);
            if (email != null) {
                edtEmail.setSelection(email.length());
            }
        }
    }

    private void initUi() {
        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtEmail.requestFocus();
        txtError = (TextView) findViewById(R.id.txtError);
        // Validating when focus leaves the field shows the tint and error text before the user
        // taps Send.
        edtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validate();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:

                // The request and the analytics event, which includes the entered email, are sent
                // only when validate passes; the event is tracked before the response arrives, so
                // it is logged whatever the outcome.
                if (validate()) {
                    tryForgotPassword();
                    String email = edtEmail.getText().toString();
                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("email", email);
                        Analytics.getInstance().trackEvent("forgot password", extra);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void setActionBar() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        Toolbar toolbar = (Toolbar) appBarLayout.findViewById(R.id.toolbar);

        TextView toolBarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        toolBarTitle.setText(getString(R.string.forgot_password_title));

        setSupportActionBar(toolbar);
        // Shows the custom back-arrow icon and hides the default title, because the toolbarTitle
        // view already shows it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.back_arrow));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    private void tryForgotPassword() {

        pd.show();
        String email = edtEmail.getText().toString();
        GDDataManager.get().forgotPassword(email, new DataCallBack() {
            @Override
            public void update(DataUpdate dataUpdate) {

                // The dialog is dismissed before any result handling, whether the request
                // succeeded or failed.
                if (pd.isShowing())
                    pd.dismiss();

                Log.i("Forgot Pws: ", dataUpdate.message + " " + dataUpdate.data);

                if (dataUpdate.code == 0) {
                    showSuccessDialog();
                    txtError.setVisibility(View.GONE);
                } else {
                    // The no-account case is recognized only by the raw text "\"code\": 5" inside
                    // the error message; every other failure falls through to the generic toast.
                    if (dataUpdate.message.contains("\"code\": 5"))
                        showNoAccountFoundError();
                    else
                        App.toast(getResources().getString(R.string.error_forgot_password));
                }
            }
        });
    }

    private void showNoAccountFoundError() {

        // The clickable span is placed over the support address by searching the localized error
        // string for it, so the span covers exactly that address.
        SpannableString ss = new SpannableString(getString(R.string.error_forgot_no_account));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens a share chooser for a plain-text message with the support address in
                // EXTRA_EMAIL; the chooser title is an empty string.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/plain");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
                startActivity(Intent.createChooser(email, ""));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The default link underline is turned off so only the span, not an underline,
                // marks the address.
                ds.setUnderlineText(false);
            }
        };

        int index = getString(R.string.error_forgot_no_account).indexOf("support@company.example");

        ss.setSpan(clickableSpan, index, index + "support@company.example".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the TextView to pass taps to the ClickableSpan.
        txtError.setMovementMethod(LinkMovementMethod.getInstance());
        txtError.setText(ss);
        txtError.setVisibility(View.VISIBLE);
    }

    private void showSuccessDialog() {
        AlertDialog.Builder dialog = null;

        // Uses the Material light dialog theme on Lollipop and later, and the default builder
        // theme on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialog = new AlertDialog.Builder(context, android.R.style
                    .Theme_Material_Light_Dialog);
        else
            dialog = new AlertDialog.Builder(context);

        AlertDialog alert = dialog
                .setTitle(getString(R.string.sign_up_success))
                .setMessage(getString(R.string.success_forgot_pwd) + "\n" + edtEmail.getText().toString())
                .setPositiveButton(getString(R.string.dialog_button_log_in), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        returnToLogin();
                    }
                })
                .create();

        // The dialog cannot be cancelled, so its login button is the only way out, and it leads to
        // returnToLogin.
        alert.setCancelable(false);
        alert.show();

        App.setDefaulDialogStyle(alert, this);
    }

    /**
     * Opens login with a flag saying the user exists, the simple name of the screen to route to
     * next and the entered email, then finishes so back does not return here.
     */
    private void returnToLogin() {

        Intent intent = new Intent(context, LoginActivity.class);
        Intent activityIntent = new Intent(intent);
        activityIntent.putExtra("UserExistsAuthenticateAndRoute", true);
        activityIntent.putExtra("RouteToActivity", SignUpUserAddress.class.getSimpleName());
        activityIntent.putExtra("email", edtEmail.getText().toString());
        startActivity(activityIntent);
        overridePendingTransition( R.anim.activity_in, R.anim.activity_out);
        finish();
        overridePendingTransition( R.anim.activity_back_in, R.anim.activity_back_out);
    }

    /**
     * Launches the device's email app category and finishes this screen.
     */
    private void goToEmail() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_EMAIL);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.activity_in, R.anim.activity_back_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    /**
     * validate form
     * @return boolean
     */
    private boolean validate() {

        boolean validEmail;

        String email = edtEmail.getText().toString();

        validEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches();


        if (validEmail) {
            ViewCompat.setBackgroundTintList(edtEmail, ColorStateList.valueOf(getResources().getColor(R.color
                    .edit_text_background_tint)));
            txtError.setVisibility(View.GONE);
        } else {
            ViewCompat.setBackgroundTintList(edtEmail, ColorStateList.valueOf(getResources().getColor(R.color
                    .cherry)));
            txtError.setText(getString(R.string.invalid_email_address));
            txtError.setVisibility(View.VISIBLE);
        }

        return validEmail;
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
