/*
 * Hosts one WebView built in code, with JavaScript and DOM storage on, and loads the url extra
 * once in onCreate. The action bar gets its title from the extras in onCreateActionBar, and page
 * titles from the chrome client replace it only while every title extra is empty. Back unwinds the
 * page history before it finishes the screen, and onDestroy tears the view down before the
 * activity goes.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;

/**
 * In-app browser: loads the page of the {@link ExtraKeys#url} extra and follows its links inside
 * the same view. The title comes from the "oaTitle", publicServiceName or "title" extra, else from
 * the page.
 */
public class RceWebViewActivity extends BaseActivity {
    /**
     * The only content view, set in onCreate; onBackPressed and onDestroy check it for null before
     * use.
     */
    private WebView webView;
    /**
     * Stays null until onCreateActionBar runs, so onReceivedTitle checks it before setting a page
     * title.
     */
    private ActionBarController actionBarController;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient makes link clicks load in this view instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Extra titles win. With "oaTitle" = "Leave", a page titled "Form" leaves "Leave"
                // showing. With no title extras, "Form" is shown.
                if (actionBarController != null && TextUtils.isEmpty(extraTitle())) {
                    actionBarController.setTitle(title);
                }
            }
        });
        setContentView(webView);
        // A missing or empty url loads nothing and leaves a blank view.
        String url = getIntent().getStringExtra(ExtraKeys.url);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Returns the first non-empty of the three extras, checked in order. When all are missing or
     * empty, it returns the last one read, which is null or "".
     */
    private String extraTitle() {
        String title = getIntent().getStringExtra("oaTitle");
        if (TextUtils.isEmpty(title)) {
            title = getIntent().getStringExtra(ExtraKeys.publicServiceName);
        }
        if (TextUtils.isEmpty(title)) {
            title = getIntent().getStringExtra(ExtraKeys.title);
        }
        return title;
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        // Kept so that page titles arriving later can still reach the bar.
        actionBarController = actionBar;
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(extraTitle());
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history, then leaves the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Releases the WebView's resources before the activity itself is torn down.
            webView.destroy();
        }
        super.onDestroy();
    }
}
