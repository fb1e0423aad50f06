/*
 * Agreement step of sign-up. All three checkboxes must be checked before Continue marks the shared
 * static APrefs.registeringUser as agreed, saves it, and opens SignUpUserNameActivity. Tapping the
 * agreement text opens MemberAgreementDetailActivity and finishes this screen. registeringUser is
 * static state shared across the sign-up screens, and it is saved here both on success and when
 * onClick throws.
 */
package com.app.griddy.ui.accounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.App;
import com.app.griddy.ui.accounts.signUp.SignUpTypeActivity;
import com.app.griddy.ui.accounts.signUp.SignUpUserNameActivity;
import com.app.griddy.ui.dialog.GeneralTwoButtonDialog;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;

public class MemberAgreementActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private CheckBox mCbAgreement, mCbAgreement2, mCbAgreement3;
    private APrefs prefs = new APrefs();
    private  TextView txtAgreement;
    private Button mBtnContinue;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_member_agreement);
            context = this;
            initUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUi() {

        txtAgreement = (TextView) findViewById(R.id.txtAgreement);
        txtAgreement.setOnClickListener(this);

        mCbAgreement = (CheckBox) findViewById(R.id.cbAgreement);
        mCbAgreement.setOnClickListener(this);
        mCbAgreement2 = (CheckBox) findViewById(R.id.cbAgreement2);
        mCbAgreement2.setOnClickListener(this);
        mCbAgreement3 = (CheckBox) findViewById(R.id.cbAgreement3);
        mCbAgreement3.setOnClickListener(this);
        mBtnContinue = (Button) findViewById(R.id.btnContinue);
        mBtnContinue.setOnClickListener(this);

        // Continue is enabled from the start. The checkbox rule is enforced in onClick instead of
        // by disabling the button.
        mBtnContinue.setEnabled(true);
        mBtnContinue.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    @Override
    public void onClick(View view) {

        try {
            switch (view.getId()) {

                case R.id.btnContinue:

                    // If any of the three boxes is unchecked, the tap does nothing: no state is
                    // saved, no message is shown, and the screen stays.
                    if (!mCbAgreement.isChecked() || !mCbAgreement2.isChecked() || !mCbAgreement3.isChecked()) {
                        break;
                    }
                    APrefs.registeringUser.setAgreed(true);
                    // The incomplete-enrollment flag is set by LoginActivity.userIsNotMember. In
                    // that case the user id comes from the member stored in prefs, so the
                    // returning account keeps its existing id.
                    if(App.isInCompleteEnrollment){
                        APrefs.registeringUser.setUserId(prefs.getMember().getUserId());
                    }
                    // Saved before navigating, so the next sign-up screen can read the agreed flag
                    // and the user id back from prefs.
                    prefs.putRegisteringUser(APrefs.registeringUser);

                    moveToNextScreen();

                    break;

                case R.id.txtAgreement:
                    startActivity(new Intent(this,MemberAgreementDetailActivity.class));
                    // Finishes so that this screen is not left on the back stack under the detail
                    // screen.
                    finish();
                    overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
                    break;

                case R.id.txtCheckAgreement:
                    mCbAgreement.performClick();
                    mCbAgreement2.performClick();
                    mCbAgreement3.performClick();
                    break;
                case R.id.imgBtnBack:
                    startActivity(new Intent(this, SignUpTypeActivity.class));
                    overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                    finish();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Even after an exception, the current registeringUser is saved, so whatever was
            // filled in so far is kept.
            prefs.putRegisteringUser(APrefs.registeringUser);
        }
    }

    private void showCriticalDialog() {

        final GeneralTwoButtonDialog generalTwoButtonDialog = new GeneralTwoButtonDialog(context);
        generalTwoButtonDialog.setClickDialogListener(new GeneralTwoButtonDialog.ClickDialogListener() {

            @Override
            public void onYesClick() {
                if (generalTwoButtonDialog.isShowing())
                    generalTwoButtonDialog.dismiss();
                moveToNextScreen();
            }

            @Override
            public void onCancelClick() {
                if (generalTwoButtonDialog.isShowing())
                    generalTwoButtonDialog.dismiss();
                finish();
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
            }
        }, context.getString(R.string.dialog_critical_care_header),
                context.getString(R.string.dialog_critical_care_detail),
                context.getString(R.string.btn_critical_care_confirm),
                context.getString(R.string.btn_critical_care_cancel));
        generalTwoButtonDialog.show();
    }


    /**
     * Finishes after starting the name screen, so Back from there does not return to the agreement
     * step.
     */
    public void moveToNextScreen() {
        try {

            Intent in = new Intent(new Intent(this, SignUpUserNameActivity.class));
            startActivity(in);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
