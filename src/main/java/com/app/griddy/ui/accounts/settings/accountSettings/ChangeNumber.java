/*
 * Edits the signed-in user's phone number, showing it formatted by AUtils.formatNumber and
 * reformatting after each edit. Tapping Save, or pressing Done on the keyboard, normalises the
 * text with AUtils.phoneNumberNormal and accepts it only when the trimmed result is exactly 10
 * characters long. The normalised number is then sent through GDDataManager.updatePhone. On code 0
 * the in-memory user is updated and stored with APrefs.putMember, and the activity finishes with
 * RESULT_OK and the number under "PHONE_UPDATED". On failure analytics records the message and a
 * toast is shown.
 */
package com.app.griddy.ui.accounts.settings.accountSettings;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.GDUser;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;

public class ChangeNumber extends BaseActivity implements View.OnClickListener {

    private Context context;
    EditText edtPhone;
    TextView txtError;
    Button btnSaveChanges;
    private TextView mToolbarTitle;
    APrefs prefs = new APrefs();

    GDUser mUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_number);
        context = this;
        setActionBar();
        initUi();
        setData();
        Analytics.getInstance().trackPageView(getString(R.string.track_change_phone), this);
    }

    private void initUi() {
        mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        mToolbarTitle.setText(getString(R.string.title_change_phone_number));

        edtPhone = (EditText) findViewById(R.id.edtPhone);
        txtError = (TextView) findViewById(R.id.txtError);
        btnSaveChanges = (Button) findViewById(R.id.btnSaveChanges);
        btnSaveChanges.setOnClickListener(this);


        edtPhone.addTextChangedListener(new TextWatcher() {
            // Keeps the reformat from recursing. beforeTextChanged flips this to true, and the
            // outer afterTextChanged calls setText. That setText flips it back to false, so the
            // nested afterTextChanged does nothing, and the outer call then leaves it false.
            private boolean isInAfterTextChanged;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isInAfterTextChanged = !isInAfterTextChanged;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isInAfterTextChanged) {
                    edtPhone.setText(AUtils.formatNumber(edtPhone.getText().toString()));
                    // setText moves the cursor, so it is put back at the end of the formatted
                    // text.
                    edtPhone.setSelection(edtPhone.getText().toString().length());
                    isInAfterTextChanged = false;
                }
            }
        });

        edtPhone.requestFocus();
        edtPhone.setOnEditorActionListener(new EditText.OnEditorActionListener() {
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

    private void setData() {
        mUser = GDDataManager.get().getMe();
        // This setText also passes through the watcher, which formats the already formatted number
        // once more.
        edtPhone.setText(AUtils.formatNumber(mUser.getPhoneNumber()));
    }

    private boolean validate() {

        boolean phoneNumberValid = false;

        // Only the character count of the normalised, trimmed text is checked: a 10-character
        // result passes, while 9 or 11 characters fail and show the cherry tint and error text.
        String num = AUtils.phoneNumberNormal(edtPhone.getText().toString());
        num = num.trim();
        if (num.length() == 10) {
            phoneNumberValid = true;
        }

        boolean success = phoneNumberValid;

        if (!phoneNumberValid) {
            ViewCompat.setBackgroundTintList(edtPhone, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));

            txtError.setVisibility(View.VISIBLE);
        } else {
            ViewCompat.setBackgroundTintList(edtPhone, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
            txtError.setVisibility(View.GONE);
        }

        return success;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSaveChanges) {
            boolean success = validate();
            if (success) {
                // Normalised again with the same call validate() used, so the value sent is the
                // one that passed.
                String phone = AUtils.phoneNumberNormal(edtPhone.getText().toString());
                updatePhone(phone.trim());
            }

        }

    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_back_in,
                R.anim.activity_back_out);
    }

    public void updatePhone(final String phone) {

        // Uses the App-level progress dialog, which the callback dismisses first in both outcomes.
        App.showProgressDialog(context);

        GDDataManager.get().updatePhone(mUser.getUserId(), phone, new DataCallBack() {
            @Override
            public void update(DataUpdate dataUpdate) {
                App.dismissProgressDialog();
                if (dataUpdate.code == 0) {

                    Analytics.getInstance().trackEventUserUpdate(mUser,"phone",true,null);
                    App.toastLong(getString(R.string.changes_saved));

                    ChangeNumber.this.mUser.setPhoneNumber(phone);

                    // Stores the updated user through prefs, in addition to updating the in-memory
                    // object.
                    prefs.putMember(ChangeNumber.this.mUser);

                    Intent intent = new Intent();
                    intent.putExtra("PHONE_UPDATED", phone);
                    setResult(RESULT_OK, intent);
                    finish();
                    // Requested after finish(), which has already applied the back animation; this
                    // call asks for activity_in and activity_out instead.
                    overridePendingTransition(R.anim.activity_in,
                            R.anim.activity_out);

                } else {

                    Analytics.getInstance().trackEventUserUpdate(mUser,"phone",false,dataUpdate.message);
                    Toast.makeText(context, getResources().getString(R.string.error_general), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
