/*
 * Robolectric tests that build each workbench screen while the u2 account ("lisi") is logged in,
 * then check what the screen loaded or started. The checks cover the URL and query a WebView last
 * loaded, the extra HTTP headers sent with that load, a dialog-gated location prompt, which
 * fragments are visible after a tab click, and the answers and started intents of a Cordova plugin
 * and two Flutter method channels. Every test builds its activity with setup(), so the activity
 * has been created, started and resumed before any assertion. Where a click may post work to the
 * main looper, the test idles that looper before reading state.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.kit.ui.me.NewsWebViewActivity;
import com.mivinia.shougangtong.lib.StandInSession;

import io.rong.imkit.tools.BaseWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** Workbench: app management tabs (Q3), the news detail (Q7), the generic in-app page (Q9), the pages' native bridge (Q8), the Flutter page (Q10), the fixed web and Cordova pages (Q12, Q13). */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchAppsTest {
    /**
     * Server for the running test; setUp replaces it before each test and tearDown stops it after
     * each test.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        // The token assertions below compare against what SessionStore holds after this login.
        StandInSession.login("lisi", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newsDetailOpensTheArticleWithTheUsersToken() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsWebViewActivity.class)
                .putExtra("informationId", "n42").putExtra("channelName", "Company").putExtra("informationTitle", "R&D news");
        NewsWebViewActivity activity = Robolectric.buildActivity(NewsWebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(com.mivinia.shougangtong.kit.R.id.webView);
        // Parsing the last loaded URL lets the path and each query parameter be checked on their
        // own, so parameter order and encoding do not matter.
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/newDeatil/index.html", loaded.getPath());
        assertEquals("n42", loaded.getQueryParameter("informationId"));
        // a title with an ampersand reaches the page whole
        assertEquals("R&D news", loaded.getQueryParameter("informationTitle"));
        // Equality alone would also pass if both sides were empty, so the length check that
        // follows requires a real token.
        assertEquals(SessionStore.getInstance().getUserToken(), loaded.getQueryParameter("userToken"));
        assertTrue(loaded.getQueryParameter("userToken").length() > 0);
    }

    @Test
    public void webPageShowsItsTitleAndLoadsTheLinkWithTheReferer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class)
                .putExtra("url", "https://app.example/QR.html").putExtra("title", "Protocol");
        BaseWebViewActivity activity = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(io.rong.imkit.R.id.webview);
        assertEquals("https://app.example/QR.html", shadowOf(web).getLastLoadedUrl());
        // The Referer header is read from the extra headers passed to loadUrl, not from the URL
        // that was loaded.
        assertEquals("https://app.portal.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals("Protocol", ((TextView) activity.findViewById(io.rong.imkit.R.id.tv_nav_mid_title)).getText().toString());

        // a page asking for the location gets it only once the user allows it
        Boolean[] allowed = new Boolean[1];
        // The chrome client's prompt is called directly, with a callback that only records the
        // allow flag; allowed[0] stays null until that callback runs.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://app.example/", (origin, allow, retain) -> allowed[0] = allow);
        // Still null here, so the prompt has not answered on its own and is waiting for the user.
        assertNull(allowed[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any tasks the button click posted, so the callback has run before the flag
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, allowed[0]);
    }

    @Test
    public void appManagementSwitchesToTheMyAppsTab() {
        OAAppManageActivity activity = Robolectric.buildActivity(OAAppManageActivity.class).setup().get();
        activity.findViewById(com.mivinia.shougangtong.kit.R.id.ll_oa_app_manage_mine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Fragments that are hidden are not counted, so this checks the visible state, not just
        // which fragments exist: exactly one MineAppFragment is shown and no AllAppFragment.
        int mineShown = 0, allShown = 0;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineAppFragment && !f.isHidden()) mineShown++;
            if (f instanceof AllAppFragment && !f.isHidden()) allShown++;
        }
        assertEquals(1, mineShown);
        assertEquals(0, allShown);
    }

    @Test
    public void pageBridgeAnswersThemeColoursAndOpensLinksInTheApp() throws Exception {
        // A Cordova page of the app, with the plugins of the app's Cordova configuration.
        com.mivinia.shougangtong.kit.ui.CordovaWebActivity page = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.CordovaWebActivity.class).setup().get();
        // appView is reached through reflection because the test has no other route to the
        // activity's CordovaWebView.
        org.apache.cordova.CordovaWebView web = org.robolectric.util.ReflectionHelpers.getField(page, "appView");
        org.apache.cordova.CordovaPlugin plugin = web.getPluginManager().getPlugin("HXIMPlugin");
        org.apache.cordova.PluginResult[] answer = new org.apache.cordova.PluginResult[1];
        // The override keeps the plugin's result in answer[0] and does not call the base method,
        // so nothing is sent to a web view.
        org.apache.cordova.CallbackContext callback = new org.apache.cordova.CallbackContext("1", null) {
            @Override
            public void sendPluginResult(org.apache.cordova.PluginResult result) {
                answer[0] = result;
            }
        };
        plugin.execute("getThemeColor", new org.json.JSONArray().put("base_title_bg_color"), callback);
        // The answer's message is a JSON object keyed by the requested colour name, and its value
        // is in #aarrggbb form.
        assertEquals("#ff1e88e5", new org.json.JSONObject(answer[0].getMessage()).getString("base_title_bg_color"));

        org.json.JSONObject link = new org.json.JSONObject().put("url", "https://app.example/doc.pdf").put("fileName", "Handbook");
        plugin.execute("openUrl", new org.json.JSONArray().put(link), callback);
        Intent next = shadowOf(page).getNextStartedActivity();
        // openUrl does not load the link in the Cordova page; it starts BaseWebViewActivity,
        // passing the url and using fileName as the title.
        assertEquals(BaseWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://app.example/doc.pdf", next.getStringExtra("url"));
        assertEquals("Handbook", next.getStringExtra("title"));
    }

    @Test
    public void flutterPageGetsTheUserTokenAndJumpsToTheWorkbench() {
        com.mivinia.shougangtong.kit.ui.ToFlutterActivity page = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.ToFlutterActivity.class).setup().get();
        io.flutter.embedding.engine.dart.DartExecutor dart = page.getFlutterEngine().getDartExecutor();
        Object[] answer = new Object[1];
        // Every outcome writes answer[0]: an error writes its code and notImplemented writes a
        // marker, so the wait always ends and a wrong outcome fails the equality check.
        io.flutter.plugin.common.MethodChannel.Result result = new io.flutter.plugin.common.MethodChannel.Result() {
            public void success(Object value) { answer[0] = value; }
            public void error(String code, String message, Object details) { answer[0] = code; }
            public void notImplemented() { answer[0] = "notImplemented"; }
        };
        ((io.flutter.plugin.common.MethodChannel.MethodCallHandler) dart.getMessageHandler("flutter_demo_jiaohu.flutter.io/method_channel"))
                .onMethodCall(new io.flutter.plugin.common.MethodCall("getUserTokenStr", null), result);
        // The token answer may come back asynchronously, so the test polls for it instead of
        // reading it at once.
        StandInSession.waitFor(() -> answer[0] != null);
        // This is compared with getToken(), not the getUserToken() used for the news page.
        assertEquals(SessionStore.getInstance().getToken(), answer[0]);
        assertTrue(((String) answer[0]).length() > 0);

        ((io.flutter.plugin.common.MethodChannel.MethodCallHandler) dart.getMessageHandler("flutter_demo_jiaohu.flutter.io/method_channel_get"))
                .onMethodCall(new io.flutter.plugin.common.MethodCall("jumpToNativePage", java.util.Map.of("key", "k1")), result);
        // The handler answers synchronously with the key it was given, then starts MainActivity.
        assertEquals("k1", answer[0]);
        Intent main = shadowOf(page).getNextStartedActivity();
        assertEquals(com.mivinia.shougangtong.kit.ui.MainActivity.class.getName(), main.getComponent().getClassName());
        // The default of -1 separates a missing extra from a wrong tab index.
        assertEquals(2, main.getIntExtra("initialTabIndex", -1));
    }

    @Test
    public void demoPageButtonCallsTheScriptOfThePage() {
        com.mivinia.shougangtong.kit.ui.me.WebViewActivity activity = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.me.WebViewActivity.class).setup().get();
        WebView web = activity.findViewById(com.mivinia.shougangtong.kit.R.id.webView_test);
        // The fixed page is loaded as soon as the activity is created, before any click.
        assertEquals("https://203.0.113.12/getNative/aa.html", shadowOf(web).getLastLoadedUrl());
        activity.findViewById(com.mivinia.shougangtong.kit.R.id.webViewButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The click results in a javascript: URL load that calls nativeCallJS in the page; only
        // the prefix is checked.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:nativeCallJS("));
    }

    @Test
    public void cordovaPageLoadsItsFixedPost() {
        com.mivinia.shougangtong.kit.ui.CordovaWebActivity activity = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.CordovaWebActivity.class).setup().get();
        // Idling first means any load posted during setup has run before the URL is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView web = (WebView) org.robolectric.util.ReflectionHelpers.<org.apache.cordova.CordovaWebView>getField(activity, "appView").getView();
        assertEquals("https://blog.example/post.html", shadowOf(web).getLastLoadedUrl());
    }
}
