/*
 * Shows the member agreement web page. On create it sets the toolbar title, shows a progress
 * dialog, attaches the shared web view client, loads the agreement page and logs a page view. Both
 * back presses and finish apply the back transition animation.
 */
package com.app.griddy.ui.accounts.settings;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.Analytics;
import com.app.griddy.app.App;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.ui.shared.CustomWebViewClient;

public class MembersAgreement extends BaseActivity {

    private TextView mToolbarTitle;
    private WebView mWebMemberAgreement;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the terms-and-conditions layout, so the web view is found under its
        // webTermAndCondition id.
        setContentView(R.layout.activity_terms_and_conditions);
        this.context = this;
        setActionBar();
        // initUi must run before the title is set and the page is loaded, because both use views
        // that it looks up.
        initUi();
        mToolbarTitle.setText("Voltora Member Agreement");
        App.showProgressDialog(context);
        // Set before loadUrl so that link handling for the first page already goes through
        // CustomWebViewClient, which also closes the progress dialog once the page loads or fails.
        mWebMemberAgreement.setWebViewClient(new CustomWebViewClient(this));
        mWebMemberAgreement.loadUrl("https://www.voltora.example/legal");
        Analytics.getInstance().trackPageView(getString(R.string.track_griddy_member_agreement), this);
    }

    private void initUi(){
        mToolbarTitle =  findViewById(R.id.toolbarTitle);
        mWebMemberAgreement =  findViewById(R.id.webTermAndCondition);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void finish() {
        // Overriding finish gives the back animation to every way this screen closes, not only to
        // the back button.
        super.finish();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);

    }
    @Override
    public Context getChildContext() {
        return this;
    }

}
