package com.mivinia.shougangtong.kit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivinia.shougangtong.kit.ui.BaseActivity;

/**
 * In-app browser for a link the user opened (a scanned or recognised QR code): loads the "url"
 * extra and follows its links in the same view. The title is the "title" extra, else the page's.
 * Back walks the page history first.
 */
public class RceWebBaseActivity extends BaseActivity {

    protected WebView webView;
    private ActionBarController actionBarController;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (actionBarController != null && TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
                    actionBarController.setTitle(title);
                }
            }
        });
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        actionBarController = actionBar;
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(getIntent().getStringExtra("title"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
