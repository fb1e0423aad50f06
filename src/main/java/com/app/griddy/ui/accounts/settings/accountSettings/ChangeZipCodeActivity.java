/*
 * Lets a guest member change their ZIP code. It loads the current member from APrefs, prefills the
 * field, and on save checks the input's length before sending a "zip_code" update through the API
 * client. The callback replaces the member with the server's copy. If the returned guest ZIP
 * matches the provided ZIP, it records analytics and returns the new ZIP to the caller. Otherwise
 * it shows a not-in-area dialog, which either accepts the change and leaves, or lets the user
 * enter a different code.
 */
package com.app.griddy.ui.accounts.settings.accountSettings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.data.DataCallBack;
import com.app.griddy.data.DataUpdate;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.Member;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.DialogManager;
import com.app.griddy.utils.Validation;

public class ChangeZipCodeActivity extends BaseActivity implements View.OnClickListener {

    Dialog pd;
    EditText edtZipCode;
    TextView txtError;
    Button btnSaveChanges;
    private Context context;
    private TextView mToolbarTitle;
    private Member currentMember;
    private String comingFromPage;
    private APrefs pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_zip_code);
        // Source page passed in by the caller; it is used only as an analytics attribute when the
        // update succeeds.
        comingFromPage = getIntent().getStringExtra("COMING_FROM_PAGE");

        setActionBar();
        initUi();
        setData();
    }

    private void initUi() {
        mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        mToolbarTitle.setText(getString(R.string.title_change_zip_code));

        edtZipCode = (EditText) findViewById(R.id.edtBillingZip);
        txtError = (TextView) findViewById(R.id.txtErrorZipCode);
        btnSaveChanges = (Button) findViewById(R.id.btnSaveChanges);

        btnSaveChanges.setOnClickListener(this);
        edtZipCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(btnSaveChanges);
                    return true;
                }
                return false;
            }
        });
        // The member must be loaded here, before setData runs in onCreate, because setData and
        // updateZipCode both read currentMember.
        pref = new APrefs();
        currentMember = pref.getCurrentMember();
    }

    private void setData(){
        // With no stored member the field stays empty; a member whose ZIP fails Validation.isValid
        // also leaves it empty.
        if(currentMember == null) return;
        if(Validation.isValid(currentMember.getGuestZipCode())){
            edtZipCode.setText(currentMember.getGuestZipCode());
            // Moves the cursor to the end of the prefilled text, e.g. position 5 for a five-digit
            // ZIP.
            edtZipCode.setSelection(edtZipCode.getText().toString().length());   // set cursor last
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSaveChanges:
                // Done on the keyboard reaches this case too, and the trimmed text is what gets
                // sent.
                if(checkValidZipInput()) updateZipCode(edtZipCode.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    private void updateZipCode(String zipCode){
        GDDataManager.get().getApiClient().updateGuest(currentMember.getMemberID(), "zip_code", zipCode, new DataCallBack() {
            @Override
            public void update(DataUpdate data) {
                if(data.code == 0 && data.data != null) {
                    currentMember = (Member) data.data;
                    // Compares two ZIPs on the returned member: if they match, the change is
                    // tracked and the screen closes; if not, the dialog asks the user what to do.
                    if(currentMember.getGuestZipCode().equals(currentMember.getGuestProvidedZipCode())){
                        Analytics.getInstance().trackGuestUpdateZipcode(currentMember.getGuestZipCode(), comingFromPage);
                        goBack();
                    }else openNotInAreaDialog();
                }else{
                    App.toast(getString(R.string.error_general));
                }
            }
        });
    }

    private void goBack(){
        hideKeyboard();
        Intent intent = new Intent();
        // The caller receives the ZIP held by the updated member under "ZIP_UPDATED".
        intent.putExtra("ZIP_UPDATED", currentMember.getGuestZipCode());
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    private void hideKeyboard(){
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private boolean checkValidZipInput() {
        String userZip = edtZipCode.getText().toString().trim();
        // Only a minimum of 5 trimmed characters is enforced: "" gets the empty-ZIP message, "123"
        // gets the general ZIP message, and "12345" or longer passes.
        if (userZip.length() < 5) {
            txtError.setText(getString((userZip.length() == 0) ? R.string.error_signup_zipcode_empty : R.string.error_signup_zipcode));
            txtError.setVisibility(View.VISIBLE);
            ViewCompat.setBackgroundTintList(txtError, ColorStateList.valueOf(getResources().getColor(R.color.cherry)));
            return false;
        }else {
            txtError.setVisibility(View.GONE);
            ViewCompat.setBackgroundTintList(txtError, ColorStateList.valueOf(getResources().getColor(R.color.edit_text_background_tint)));
            return true;
        }
    }

    /**
     * Continue keeps the saved ZIP and returns to the caller; "enter different ZIP" only dismisses
     * the dialog, leaving the user on this screen to edit and save again.
     */
    private void openNotInAreaDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_guest_not_in_area);

        TextView txtEnterDifferentZip = (TextView) dialog.findViewById(R.id.txtEnterDifferentZip);
        Button btnContinue = (Button) dialog.findViewById(R.id.btnContinue);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
                dialog.dismiss();
            }
        });

        txtEnterDifferentZip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(DialogManager.getDialogWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Not cancelable, so the user must pick one of the two options to close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Applies the back transition when the system back button leaves without saving.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
