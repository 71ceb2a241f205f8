/*
 * Shows one web page named by the launching Intent's "url" extra, under a title bar whose text
 * comes from the optional "title" extra or otherwise from the page. onCreate does all setup in
 * order: themed status and title bar colors, the back button, a WebChromeClient for geolocation
 * prompts and titles, WebSettings, a WebViewClient that tracks load errors and hands non-http
 * links to other apps, a download listener, and finally the load with an extra Referer header. Two
 * pieces of state are shared by the callbacks. A non-empty customerTitle stops page titles from
 * overwriting the bar. The client's error flag decides whether the WebView is shown when a page
 * finishes.
 */
package io.rong.imkit.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.mivinia.shougangtong.kit.ui.util.PermissionUtil;

import io.rong.imkit.R;
import skin.support.content.res.SkinCompatResources;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用Webview
 * 定制标题
 */
public class BaseWebViewActivity extends FragmentActivity {

    private WebView web_view;
    private TextView tv_nav_mid_title;

    private String customerTitle;//外部定制标题
    /**
     * Read once from the Intent and loaded only at the end of onCreate.
     */
    private String mPrevUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_base);

        //状态栏改变
        ImmersionBar.with(this).autoStatusBarDarkModeEnable(true).init();
        //修改状态栏背景色
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(SkinCompatResources.getColor(this, R.color.base_title_bg_color)).init();

        //标题栏颜色
        findViewById(R.id.rl_actionbar).setBackgroundColor(SkinCompatResources.getColor(this, R.color.base_title_bg_color));

        mPrevUrl = getIntent().getStringExtra("url");
        // When no title extra is passed, the bar starts empty and is filled later by the
        // page-title callbacks.
        customerTitle = getIntent().getStringExtra("title");

        web_view = findViewById(R.id.webview);
        tv_nav_mid_title = findViewById(R.id.tv_nav_mid_title);
        tv_nav_mid_title.setText(customerTitle);
        tv_nav_mid_title.setTextColor(SkinCompatResources.getColor(this, R.color.base_title_text_color));

        //返回icon
        ImageButton imgbtn_nav_back = findViewById(R.id.imgbtn_nav_back);
        imgbtn_nav_back.setImageDrawable(SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        imgbtn_nav_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole screen rather than going back in the WebView's history.
                finish();
            }
        });

        WebChromeClient wvcc = new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                // The site's origin is filled into the prompt text; the user's choice is passed
                // back through the callback rather than returned.
                PermissionUtil.showConfirmDialog(BaseWebViewActivity.this, getString(R.string.rc_location_web_request, origin), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Permission is granted only for the positive button, and because retain
                        // is false the WebView asks again on the next request from the same
                        // origin.
                        callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                    }
                });
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                //定制标题优先
                if (TextUtils.isEmpty(customerTitle)) {
                    //webview未获取到title
                    if (!TextUtils.isEmpty(title)) {
                        // This branch runs only without a custom title; an empty page title falls
                        // back to the fixed default text in the else branch.
                        tv_nav_mid_title.setText(title);
                    } else {
                        tv_nav_mid_title.setText("掌上办公");//默认Title
                    }
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }
        };
        web_view.setWebChromeClient(wvcc);
        web_view.setHorizontalScrollBarEnabled(false);//是否显示滚动条
        web_view.setInitialScale(39);//初次进入加载整个页面
        web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//不留滚动条
        WebSettings settings = web_view.getSettings();
        settings.setAllowFileAccess(false);// 禁止访问文件数据
        settings.setJavaScriptEnabled(true);// Enable javascript
        settings.setSavePassword(false);// don't save password in webview.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// cacheMode
        settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        settings.setSupportZoom(true);//支持缩放
        settings.setDisplayZoomControls(false);
        // Allows page scripts to open windows through window.open without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);//按照屏幕大小显示
        settings.setLoadsImagesAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setBlockNetworkImage(false);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);//支持地理定位
        // Geolocation data is kept in the app-private "database" directory.
        settings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, HTTPS pages may load some insecure HTTP sub-resources such as
            // images, instead of having all of them blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        web_view.setWebViewClient(new WebViewClient() {

            // Reset in onPageStarted, set in onReceivedError, and read in onPageFinished, so it
            // reflects only the most recent load.
            private boolean isReceivedError = false; // 用于标识网页加载是否出错

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This undoes the pre-KitKat setting made further down, so on those versions
                // images load only after the page has finished.
                if (!web_view.getSettings().getLoadsImagesAutomatically()) {
                    web_view.getSettings().setLoadsImagesAutomatically(true);
                }
                if (!isReceivedError) {
                    // The view is made visible only for loads that reported no error; a failed
                    // load hides it instead.
                    web_view.setVisibility(View.VISIBLE);
                    //定制标题优先
                    if (TextUtils.isEmpty(customerTitle)) {
                        //获取页面标题
                        String title = view.getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            tv_nav_mid_title.setText(title);
                        }
                    }
                } else {
                    // 网页出错，也就是onReceivedError调用时，需要做异常处理的地方
                    web_view.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                super.onPageStarted(view, url, facIcon);
                // 重置页面加载错误标志
                isReceivedError = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // 保存页面加载出错标志。
                isReceivedError = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Cancelling stops the load on any certificate error, so pages with invalid
                // certificates are never displayed.
                handler.cancel();//证书错误时不继续加载
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL that starts with "http", which includes https, gets default handling;
                // anything else, such as an app or intent scheme, is parsed as an Intent and sent
                // to another app.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        // 以下固定写法
                        final Intent intent = Intent.parseUri(url,
                                Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        // Clearing the component and selector and adding BROWSABLE means only
                        // activities that accept browsable links can receive the Intent, not a
                        // component named inside the URL.
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        startActivity(intent);
                        // Returning true stops the WebView from trying to load a scheme it cannot
                        // handle itself.
                        return true;
                    } catch (Exception e) {
                        Log.e(BaseWebViewActivity.class.getSimpleName(), e.toString());
                        // If parsing fails or no activity matches, the error is logged and false
                        // lets the WebView attempt the load itself.
                        return false;
                    }
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        web_view.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Downloads are handed to whatever app views the URL, and this screen then closes.
                startActivity(intent);
                finish();
            }
        });
        // Images load automatically on KitKat and later; on older versions they are deferred until
        // onPageFinished turns loading back on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            web_view.getSettings().setLoadsImagesAutomatically(true);
        } else {
            web_view.getSettings().setLoadsImagesAutomatically(false);
        }

        // Appends a fixed token to the device's default user-agent string and keeps the rest
        // unchanged.
        settings.setUserAgentString(settings.getUserAgentString().concat(" WKT/4.1.3"));

        // 加载需要显示的网页
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", "https://app.portal.example");
        // The Referer header goes only with this first request; later navigations inside the page
        // are not sent these extra headers.
        web_view.loadUrl(mPrevUrl, extraHeaders);
    }
}
