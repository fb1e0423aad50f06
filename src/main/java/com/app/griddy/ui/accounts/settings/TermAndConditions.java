/*
 * Shows the terms page in a WebView, with a non-cancelable progress dialog that covers the screen
 * while the page loads. onCreate builds the dialog and shows it only when the network is
 * available. It then installs a WebView client that dismisses the dialog when the page finishes,
 * and loads the page. Back and finish both play the back animation.
 */
package com.app.griddy.ui.accounts.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.griddy.R;
import com.app.griddy.data.ConnectivityStatus;
import com.app.griddy.data.HyperlinkToDefaultBrowserWebView;
import com.app.griddy.ui.shared.BaseActivity;
import com.app.griddy.utils.AUtils;

public class TermAndConditions extends BaseActivity {

    private WebView mWebTermAndCondition;
    private Context context;
    private Dialog pd;
    private TextView mToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);

        this.context = this;
        pd = AUtils.getProgressDialog(context, false);
        // Non-cancelable, so the back key cannot dismiss it while the page is loading.
        pd.setCancelable(false);
        setActionBar();
        initUi();
        mToolbarTitle.setText("Terms and Conditions");
        // When offline, the dialog is never shown, but the page load below still runs.
        if (ConnectivityStatus.isNetworkAndInternetAvailable(context))
            pd.show();

        // The client is set before loadUrl so it handles this first navigation as well.
        // The dialog is dismissed once the page has loaded. The null and isShowing checks cover
        // the offline case, where it was never shown.
        mWebTermAndCondition.setWebViewClient(new HyperlinkToDefaultBrowserWebView(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pd != null && pd.isShowing())
                    pd.dismiss();
            }
        });
        mWebTermAndCondition.loadUrl("https://www.terms.example/legal");
    }

    /**
     * Must run before the title and WebView are used in onCreate.
     */
    private void initUi() {
        mToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        mWebTermAndCondition = (WebView) findViewById(R.id.webTermAndCondition);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void finish() {
        // The back animation is applied to every finish, not only to the back key.
        super.finish();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public Context getChildContext() {
        return this;
    }
}
