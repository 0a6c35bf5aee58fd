/*
 * Opens the url from the launching intent's "url" extra in a full-screen WebView.
 */
package com.soldevel.passport.xdsdk.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldevel.passport.xdsdk.utils.LogUtil;

/**
 * 点击推送通知后打开通知里的 url
 */
public class NotificationActivity extends Activity {
    private static final String TAG = "SDK NotificationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        LogUtil.d(TAG, "open url: " + url);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }
}
