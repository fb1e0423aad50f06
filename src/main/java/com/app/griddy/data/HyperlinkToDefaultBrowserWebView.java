package com.app.griddy.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient for the legal pages: the page the app loads stays in the WebView, and links the
 * user taps open in the default browser.
 */
public class HyperlinkToDefaultBrowserWebView extends WebViewClient {

    private Context context;

    public HyperlinkToDefaultBrowserWebView(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
