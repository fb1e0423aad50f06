package com.app.griddy.ui.shared;

import android.content.Context;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.app.griddy.app.App;
import com.app.griddy.data.HyperlinkToDefaultBrowserWebView;

/**
 * Like HyperlinkToDefaultBrowserWebView, and also closes the progress dialog the caller opened
 * once the page has loaded or failed.
 */
public class CustomWebViewClient extends HyperlinkToDefaultBrowserWebView {

    public CustomWebViewClient(Context context) {
        super(context);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        App.dismissProgressDialog();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        App.dismissProgressDialog();
    }
}
