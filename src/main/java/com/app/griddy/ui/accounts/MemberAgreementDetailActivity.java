/*
 * Shows the member agreement in a WebView, with one checkbox that enables Continue and records
 * agreement on the shared static APrefs.registeringUser. Links in the page are handled by
 * HyperlinkToDefaultBrowserWebView. registeringUser is saved to prefs on every pause, when the
 * checkbox is checked, and when onClick throws. Continue and Back both finish this screen:
 * Continue opens the name step, and Back opens the email step.
 */
package com.app.griddy.ui.accounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.data.HyperlinkToDefaultBrowserWebView;
import com.app.griddy.ui.accounts.signUp.SignUpUserEmailActivity;
import com.app.griddy.ui.accounts.signUp.SignUpUserNameActivity;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.APrefs;

public class MemberAgreementDetailActivity extends BaseActivity implements View.OnClickListener{

    Context context;
    private TextView mToolbarTitle;
    private CheckBox mCbAgreement;
    private Button mBtnContinue;
    private APrefs prefs = new APrefs();
    private WebView mWebTermAndCondition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_member_agreement_detail);
            context = this;

            setActionBar();
            initUi();

            // The client is set before loadUrl, so the first page load and its links already go
            // through it.
            mToolbarTitle.setText("Voltmart Member Agreement");
            mWebTermAndCondition.setWebViewClient(new HyperlinkToDefaultBrowserWebView(this));
            mWebTermAndCondition.loadUrl("https://www.voltmart.example/legal");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the shared registration state whenever the screen leaves the foreground, for
        // example when a link opens in the browser.
        prefs.putRegisteringUser(APrefs.registeringUser);
    }

    @Override
    protected void onResume() {
        super.onResume();
        prefs.getRegisteringUserFromAppPresAndReturn();
    }

    private void initUi() {
        mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        mCbAgreement = (CheckBox)findViewById(R.id.cbAgreement);
        mCbAgreement.setOnClickListener(this);
        mBtnContinue = (Button)findViewById(R.id.btnContinue);
        mBtnContinue.setOnClickListener(this);
        findViewById(R.id.txtCheckAgreement).setOnClickListener(this);
        mWebTermAndCondition = (WebView)findViewById(R.id.webTermAndCondition);
    }

    @Override
    public void onBackPressed() {
        // Back opens the email step and finishes this screen, instead of returning to whichever
        // screen opened it.
        startActivity(new Intent(this,SignUpUserEmailActivity.class));
        finish();
        overridePendingTransition(R.anim.activity_back_in,R.anim.activity_back_out);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()){
                case R.id.cbAgreement:
                    // Checking the box enables Continue and saves agreed=true at once. Unchecking
                    // only disables Continue and greys its text; it leaves the agreed flag as it
                    // was.
                    if(mCbAgreement.isChecked()){
                        mBtnContinue.setEnabled(true);
                        mBtnContinue.setTextColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));
                        APrefs.registeringUser.setAgreed(true);
                        prefs.putRegisteringUser(APrefs.registeringUser);
                    }else{
                        mBtnContinue.setEnabled(false);
                        mBtnContinue.setTextColor(ContextCompat.getColor(context,R.color.colorGrey));
                    }
                    break;

                case R.id.txtCheckAgreement:
                    // performClick toggles the checkbox and then fires this same listener with the
                    // cbAgreement id. Tapping the label therefore runs the enable/disable logic
                    // above.
                    mCbAgreement.performClick();
                    break;

                case R.id.btnContinue:
                    moveToNextScreen();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            prefs.putRegisteringUser(APrefs.registeringUser);
        }
    }
    /**
     * Finishes after starting the name screen, so the agreement text is not kept on the back
     * stack.
     */
    public void moveToNextScreen() {

        Intent intent = new Intent(new Intent(this,SignUpUserNameActivity.class));
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
