/*
 * Edits the signed-in user's email. The field is prefilled from GDDataManager.getMe(). Tapping
 * Save, or pressing Done on the keyboard, validates the trimmed text against
 * Patterns.EMAIL_ADDRESS and, if it passes, sends it through GDDataManager.updateEmail. On server
 * code 0 the in-memory user is updated, analytics records success, and the activity finishes with
 * RESULT_OK and the new email under "EMAIL_UPDATED". Otherwise analytics records the server
 * message, a toast is shown and the screen stays open. initUi must run before setData, because
 * setData writes into edtEmail.
 */
package com.app.griddy.ui.accounts.settings.accountSettings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.regex.Pattern;

public class ChangeEmail extends BaseActivity implements View.OnClickListener {

    private Context context;
    EditText edtEmail;
    TextView txtError;
    Button btnSaveChanges;
    Dialog pd;
    private TextView mToolbarTitle;

    /**
     * Filled by setData from getMe(); supplies the user id for the request and receives the new
     * address on success.
     */
    GDUser mUser;

    final int REQUEST_CHANGE_EMAIL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);
        context = this;
        pd = AUtils.getProgressDialog(context, false);
        setActionBar();
        initUi();
        getData();
        setData();

        Analytics.getInstance().trackPageView(getString(R.string.track_change_email), this);

    }

    private void initUi() {
        mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        mToolbarTitle.setText(getString(R.string.title_change_email));

        edtEmail = (EditText) findViewById(R.id.edtEmail);
        txtError = (TextView) findViewById(R.id.txtError);
        btnSaveChanges = (Button) findViewById(R.id.btnSaveChanges);
        btnSaveChanges.setOnClickListener(this);
        edtEmail.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done is routed through the same handler as the Save button by passing
                // btnSaveChanges, so the id check matches; returning true consumes the key.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(btnSaveChanges);
                    return true;
                }
                return false;
            }
        });
    }

    private void setData() {
        mUser = GDDataManager.get().getMe();
        edtEmail.setText(mUser.getEmailAddress());
        // Places the cursor after the prefilled address.
        edtEmail.setSelection(edtEmail.getText().toString().length());
    }

    public void getData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSaveChanges) {
            boolean success = validate();
            if (success) {
                // Sends the same trimmed string that validate() checked.
                updateEmail(edtEmail.getText().toString().trim());
            }
        }
    }

    private void updateEmail(final String newEmail) {

        // The dialog is shown only when a network is available, but the request is sent either
        // way; the callback dismisses it only if it is showing.
        if (ConnectivityStatus.isNetworkAndInternetAvailable(context)) {
            pd.show();
        }

        GDDataManager.get().updateEmail(mUser.getUserId(), newEmail, new DataCallBack() {
            @Override
            public void update(DataUpdate dataUpdate) {
                if (pd.isShowing()) pd.dismiss();
                if (dataUpdate.code == 0) {
                    // The local user changes only after the server reports code 0.
                    mUser.setEmailAddress(newEmail);
                    Analytics.getInstance().trackEventUserUpdate(mUser,"email",true,null);
                    App.toastLong(getString(R.string.changes_saved));
                    Intent intent = new Intent();
                    intent.putExtra("EMAIL_UPDATED", newEmail);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.activity_back_in,
                            R.anim.activity_back_out);

                } else {
                    Analytics.getInstance().trackEventUserUpdate(mUser,"email",false,dataUpdate.message);
                    Toast.makeText(context, getResources().getString(R.string.error_general), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean validate() {
        boolean success = true;
        String emailText = edtEmail.getText().toString().trim();

        Pattern pattern = Patterns.EMAIL_ADDRESS;
        boolean emailTextValid = pattern.matcher(emailText).matches();

        success = emailTextValid;

        if (!emailTextValid) {
            ViewCompat.setBackgroundTintList(edtEmail, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
            txtError.setVisibility(View.VISIBLE);
        } else {
            ViewCompat.setBackgroundTintList(edtEmail, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
            edtEmail.setBackground(ContextCompat.getDrawable(context, R.drawable.textfield_gray));
            txtError.setVisibility(View.GONE);
        }

        return success;
    }

    /**
     * Applies the back animation to every finish, including the success path.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_back_in,
                R.anim.activity_back_out);
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
