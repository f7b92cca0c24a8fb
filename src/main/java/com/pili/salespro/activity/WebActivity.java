/*
 * Shows the "url" extra as a web page, or as plain text when it is not an http or https address.
 * JavaScript and DOM storage are on, links stay inside this WebView, and each page title becomes
 * the screen title. Back steps through the page history before leaving the screen.
 */
package com.pili.salespro.activity;

import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pili.salespro.R;

/**
 * Shows the "url" extra in a WebView. Text that is not a web address (a scan result) is shown as
 * plain text.
 */
public class WebActivity extends LcsActivity {

    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void main() {
        super.main();
        webView = (WebView) findViewById(R.id.webView);
        setStatusBar(true, true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Without a WebViewClient, links the user follows would open outside the app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        String url = getIntent().getStringExtra("url");
        if (URLUtil.isNetworkUrl(url)) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(null, url, "text/plain", "utf-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves the activity only once there is no earlier page in the WebView's history.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
