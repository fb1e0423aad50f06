/*
 * Shows the referral widget in a web view. On create it reads the current member from preferences
 * and the cached user from the data manager. It builds the widget address from the member's user
 * id and name and the user's email, then loads it with JavaScript enabled behind a progress
 * dialog. Today's formatted date is saved under a preferences key recording when the referral
 * widget was last shown.
 */
package com.app.griddy.ui.accounts.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.app.App;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.model.GDUser;
import com.app.griddy.model.Member;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.ui.shared.CustomWebViewClient;
import com.app.griddy.utils.APrefs;
import com.app.griddy.utils.AUtils;

public class ReferralActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so one preferences helper is shared by every instance of this activity.
     */
    private static APrefs prefs = new APrefs();
    private Member currentMember;
    private GDUser user;
    TextView toolBarTitle;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        setActionBar();
        initUi();
        // currentMember and user must be set before setWebView, which reads both to build the
        // address.
        currentMember = prefs.getCurrentMember();
        user = GDDataManager.get().getMe();
        setWebView();
        prefs.setString("REFERRAL_WIDGET_LAST_SHOWN_DATE", AUtils.getFormattedTodaysDate());
    }

    public void initUi(){
        toolBarTitle = findViewById(R.id.toolbarTitle);
        webView = findViewById(R.id.webView);
        toolBarTitle.setText(getString(R.string.title_activity_refer));
    }

    public void setWebView(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient(this));

        // The member's user id fills both userId and accountId. Email and names go through
        // encodeURL, so spaces or symbols in them do not break the query string.
        String urlString ="https://app.referralsaasquatch.com/a/"+ getResources().getString(R.string.saasquatch_alias) +"/widgets/mobilewidget?userId=" + currentMember.getUserID() +
                "&accountId=" + currentMember.getUserID() + "&email=" + AUtils.encodeURL(user.getEmailAddress()) +
                "&firstName=" + AUtils.encodeURL(currentMember.getFirstName())  + "&lastName=" + AUtils.encodeURL(currentMember.getLastName()) + "&paymentProviderId=NULL";
        webView.loadUrl(urlString);
        App.showProgressDialog((ReferralActivity.this));

    }
    @Override
    public void onClick(View v) {}

    @Override
    public Context getChildContext() {
        return this;
    }

}
