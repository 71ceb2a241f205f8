/*
 * Loads a fixed HTTPS page into a WebView with JavaScript enabled and file access disabled. Links
 * are kept inside the same view. On a button tap it calls the page's nativeCallJS function with a
 * string argument through a javascript: URL. Any SSL error cancels the load instead of proceeding.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;

public class WebViewActivity extends BaseActivity {
    /**
     * Created during construction, so it posts to the thread that built the activity, which is the
     * main thread.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_test);
        final WebView webView = findViewById(R.id.webView_test);
        Button button = findViewById(R.id.webViewButton);
        WebSettings settings = webView.getSettings();
        // Mixed content mode exists only from Android 5.0 on, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上开启混合模式加载
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //启动js交互
        webView.getSettings().setJavaScriptEnabled(true);
        // 禁止访问文件
        webView.getSettings().setAllowFileAccess(false);
        webView.loadUrl("https://203.0.113.12/getNative/aa.html");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the request on every certificate error, so a page with an
                // invalid certificate is never shown.
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 指定加载过程还是本WebView中，不会跳转到外部浏览器中。
                view.loadUrl(url);
                // Returning true after loading the URL ourselves tells the WebView the navigation
                // is handled, so it stays in this view and does not open a browser.
                return true;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The JavaScript call is posted rather than run directly; it only has an effect
                // once the loaded page defines nativeCallJS.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:nativeCallJS('顺便传个参数给JS！')");
                    }
                });
            }
        });
    }
}
