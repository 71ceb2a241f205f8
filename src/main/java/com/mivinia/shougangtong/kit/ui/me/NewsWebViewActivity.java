/*
 * Shows a news detail page in a WebView with a themed title bar and a save button. The news fields
 * come from intent extras and are URL-encoded into the page's query string together with the user
 * token. The page loads with a custom user agent suffix and a Referer header. The close button and
 * the hardware back key first step back through the WebView's history and close the screen only
 * when there is none. Save calls the page's window.save(), posts a reload event for other web
 * pages and closes the screen.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseNoActionbarActivity;
import com.mivinia.shougangtong.lib.model.Event;

import io.rong.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import skin.support.content.res.SkinCompatResources;
import cn.rongcloud.util.Utils;

public class NewsWebViewActivity extends BaseNoActionbarActivity {
    private TextView titleView;
    private WebView webView;
    private TextView saveView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_webview);
        // The first call turns on automatic dark status-bar icons. The second applies
        // fitsSystemWindows together with the required status bar color taken from the current
        // skin.
        ImmersionBar.with(this)
                .autoStatusBarDarkModeEnable(true)
                .init();
        ImmersionBar.with(this)
                .fitsSystemWindows(true)  //使用该属性,必须指定状态栏颜色
                .statusBarColorInt(SkinCompatResources.getColor(this, io.rong.imkit.R.color.base_title_bg_color))
                .init();
        findViewById(R.id.rc_actionbar).setBackgroundColor(SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        titleView = (TextView) findViewById(R.id.tv_custom_nav_title);
        titleView.setTextColor(SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_text_color));
        saveView = (TextView) findViewById(R.id.tv_save_button);
        saveView.setTextColor(SkinCompatResources.getColor(this, cn.rongcloud.contact.R.color.base_title_text_color));

        //通过intent传参
        String informationId = getIntent().getStringExtra("informationId");
        String informationType = getIntent().getStringExtra("informationType");
        String channelId = getIntent().getStringExtra("channelId");
        String channelName = getIntent().getStringExtra("channelName");
        String informationTitle = getIntent().getStringExtra("informationTitle");
        String informationIssuer = getIntent().getStringExtra("informationIssuer");
        String informationIssueTime = getIntent().getStringExtra("informationIssueTime");
        titleView.setText(R.string.rce_news_detail);
        webView = (WebView) findViewById(R.id.webView);
        ImageButton btnBack = (ImageButton) findViewById(R.id.imgbtn_custom_nav_close);
        btnBack.setImageDrawable(SkinCompatResources.getDrawable(this, io.rong.imkit.R.drawable.rce_ic_nav_back));
        findViewById(R.id.imgbtn_custom_nav_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen only when the WebView has no page to go back to, then hides
                // the keyboard anchored on the title view.
                if (!goBackInWebView()) {
                    NewsWebViewActivity.this.finish();
                }
                Utils.closeKeyBoard(NewsWebViewActivity.this, titleView);
            }
        });


        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // evaluateJavascript is available from API 19; older versions run the same script
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript("window.save();", null);
                } else {
                    webView.loadUrl("javascript:window.save();");
                }
                // The reload event is posted right after the save script is started, and the
                // screen then finishes without waiting for a result.
                EventBus.getDefault().post(new Event.ReloadWebPageEvent());
                NewsWebViewActivity.this.finish();
            }
        });


        //支持缩放(适配流浪器对网页的缩放)
        webView.setVerticalScrollbarOverlay(true);
        WebSettings localWebSettings = webView.getSettings();
        // JavaScript must be enabled both for the page itself and for the window.save() call made
        // by the save button.
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setUseWideViewPort(true);
        localWebSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        webView.getSettings().setBuiltInZoomControls(true);								//显示放大缩小controler
        // Keeps pinch zoom but hides the on-screen zoom buttons, which are only controllable above
        // API 11.
        if (android.os.Build.VERSION.SDK_INT > 11)
        {
            webView.getSettings().setDisplayZoomControls(false);						//不显示缩放按钮(3.0版本以上)
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 mixed content is blocked by default; compatibility mode lets the page
            // load some insecure subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setSupportZoom(true);											//支持缩放
        //开启webview本地存储
        webView.getSettings().setDatabaseEnabled(true);
        // DOM storage and the database API let the page keep its local data across loads.
        webView.getSettings().setDomStorageEnabled(true);
        //获取usertoken
        String userToken = SessionStore.getInstance().getUserToken();
        // Appends an app marker to the default user agent so the server can tell requests come
        // from this app.
        String ua = webView.getSettings().getUserAgentString() + " SGT/4.1.3";
        // 设置WebView的user-Agent
        webView.getSettings().setUserAgentString(ua);
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", "https://app.example");
        // Uri.encode escapes characters such as spaces and ampersands, so a title containing "&"
        // cannot split into a new query parameter.
        webView.loadUrl("https://app.example/newDeatil/index.html" + String.format("?userToken=%s&informationId=%s&informationType=%s&channelId=%s&channelName=%s&informationTitle=%s&informationIssuer=%s&informationIssueTime=%s", Uri.encode(userToken), Uri.encode(informationId), Uri.encode(informationType), Uri.encode(channelId), Uri.encode(channelName), Uri.encode(informationTitle), Uri.encode(informationIssuer), Uri.encode(informationIssueTime)), extraHeaders);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true to consume the back key only when the WebView went back; otherwise default
        // handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && goBackInWebView()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private boolean goBackInWebView() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
