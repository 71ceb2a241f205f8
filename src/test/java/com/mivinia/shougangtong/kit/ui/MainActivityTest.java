/*
 * Exercises MainActivity and nearby screens: the tabs, the workbench, the news page, notices,
 * app-account info, and QR scanning and generation. Each test runs against a server started and
 * logged into in setUp; tearDown calls StandInSession.settle before stopping the server. Incoming
 * messages and notices are injected by posting JSON to the server's /im/send relay, and
 * asynchronous results are awaited with StandInSession.waitFor. open builds the main screen on a
 * chosen tab, and current reads the fragment the pager is showing through the activity's private
 * fragments list. layOut, allViews and findSurface force a phone-sized layout and walk the view
 * tree so rows filled in later can be found. scan feeds a synthetic QR camera frame into
 * CaptureActivity.
 */
package com.mivinia.shougangtong.kit.ui;

import static com.mivinia.shougangtong.lib.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.rongcloud.contactx.portal.ContactFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.qrcode.QRCodeGenerateActivity;
import com.mivinia.shougangtong.kit.qrcode.QRCodeResultActivity;
import com.mivinia.shougangtong.kit.qrcode.barcodescanner.CaptureActivity;
import com.mivinia.shougangtong.kit.qrcode.core.BitmapLuminanceSource;
import com.mivinia.shougangtong.kit.qrcode.qrcodemanager.QRCodeManager;
import com.mivinia.shougangtong.kit.ui.chat.ChatConversationListFragment;
import com.mivinia.shougangtong.kit.ui.me.NewsFragment;
import com.mivinia.shougangtong.kit.ui.oa.NewOAFragment;
import com.mivinia.shougangtong.kit.ui.oa.NoticeActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.kit.ui.widget.TabIndicatorItemView;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.PublicServiceManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StandInSession;
import com.mivinia.shougangtong.lib.model.PublicServiceInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.HomePageSetInfo;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/** The main screen (C), the workbench, news and app accounts (Q) and the QR screens (V), after a log-in on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set in setUp and stopped in tearDown, so each test gets its own server.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        // Screens of earlier tests in this JVM may still listen for log-ins.
        LoginManager.getInstance().clearListeners();
        StandInSession.login("zhangsan", "123456");
    }

    @After
    public void tearDown() throws Exception {
        StandInSession.settle();
        server.stop();
    }

    /**
     * Passes the tab through INITIAL_TAB_INDEX and runs the whole create, start and resume
     * sequence with setup. It then idles the main looper so posted work such as attaching the
     * fragments finishes before the caller looks at views.
     */
    static MainActivity open(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(MainActivity.INITIAL_TAB_INDEX, tab);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Reads the private field "fragments" by reflection and indexes it by the pager's current
     * item. This relies on the list order matching the pager's pages, and renaming the field
     * breaks every caller.
     */
    static Fragment current(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.view_pager_main);
        return (Fragment) ReflectionHelpers.<java.util.List<Fragment>>getField(activity, "fragments").get(pager.getCurrentItem());
    }

    /**
     * The tab views carry their index as an Integer tag; assertEquals boxes i, so a tag of any
     * other type would fail.
     */
    @Test
    public void opensWithFiveTabsAndSwitchesBetweenThem() {
        MainActivity activity = open(MainActivity.TAB_CHATS_INDEX);
        ViewGroup tabs = activity.findViewById(R.id.ll_tab_indicator);
        assertEquals(5, tabs.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertTrue(tabs.getChildAt(i) instanceof TabIndicatorItemView);
            assertEquals(i, tabs.getChildAt(i).getTag());
        }
        assertTrue(current(activity) instanceof ChatConversationListFragment);

        // Each tab click is followed by an idle so the page switch and the title update have run
        // before the checks.
        activity.findViewById(R.id.tiiv_contact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof ContactFragment);
        assertTrue(activity.findViewById(R.id.tiiv_contact).isSelected());
        TextView title = activity.findViewById(R.id.base_title_center_text);
        assertEquals(activity.getString(R.string.bar_text_contact), title.getText().toString());

        activity.findViewById(R.id.tiiv_oa).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof NewOAFragment);
        assertTrue(activity.findViewById(R.id.tiiv_oa).isSelected());
    }

    @Test
    public void pcLogInShowsInTheTitle() throws Exception {
        MainActivity activity = open(MainActivity.TAB_CHATS_INDEX);
        // zhangsan logs in on his PC: the backend's presence notice reaches the phone through the IM relay
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/im/send").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Here "content" is a nested JSON object. The notice comes from "__system__" and is
        // addressed to the logged-in user u1 with the title Login_Status_PC.
        String body = "{\"from\":\"__system__\",\"to\":\"u1\",\"conversationType\":6,\"objectName\":\"RCE:PresenceNtfy\","
                + "\"content\":{\"targetId\":\"u1\",\"title\":\"Login_Status_PC\",\"value\":\"online\"}}";
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        TextView state = activity.findViewById(R.id.base_title_left_text_drawable);
        // The message arrives asynchronously, so the test waits for the left title text to become
        // visible with the expected text.
        waitFor(() -> state.getVisibility() == View.VISIBLE && "PC端已登录".contentEquals(state.getText()));
    }

    /**
     * An event-bus subscriber: the IM kit's EventBus hands each posted UniAppStartResult to
     * onEvent. The field is volatile so that a write from the posting thread is seen by the
     * polling loop.
     */
    public static class UniAppStarted {
        volatile io.rong.imkit.model.Event.UniAppStartResult result;

        public void onEvent(io.rong.imkit.model.Event.UniAppStartResult r) {
            result = r;
        }
    }

    /**
     * Registering before the broadcast means the result cannot be missed. Unregistering in finally
     * keeps a stale subscriber away from later tests in the same JVM.
     */
    @Test
    public void uniAppInstallRequestDownloadsAndOpensTheProgram() throws Exception {
        MainActivity activity = open(MainActivity.TAB_CHATS_INDEX);
        UniAppStarted started = new UniAppStarted();
        io.rong.eventbus.EventBus.getDefault().register(started);
        try {
            // a web page or mini program asks the main screen to install and open the sub-app
            activity.sendBroadcast(new Intent(activity.getPackageName() + ".uniapp.selectInstall").setPackage(activity.getPackageName())
                    .putExtra("appId", "__UNI__LEAVE").putExtra("subAppId", "mp1").putExtra("appName", "Leave").putExtra("data", "{}"));
            // The broadcast action is prefixed with the package name and limited to this package
            // with setPackage, so only the app's own receiver gets it.
            waitFor(() -> started.result != null);
        } finally {
            io.rong.eventbus.EventBus.getDefault().unregister(started);
        }
        // The result's message is the failure text, so a failed install reports why.
        assertTrue(started.result.message, started.result.success);
        assertTrue(io.dcloud.feature.sdk.DCUniMPSDK.getInstance().isExistsApp("__UNI__LEAVE"));
    }

    /** Li Si (u2) writes to zhangsan through the stand-in server's IM relay. */
    void messageFromLiSi(String text) throws Exception {
        // The text is pasted into the JSON without escaping, so callers pass text with no quotes
        // or backslashes.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/im/send").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        String body = "{\"from\":\"u2\",\"to\":\"u1\",\"conversationType\":1,\"objectName\":\"RC:TxtMsg\",\"content\":{\"content\":\"" + text + "\"}}";
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Assumes a tab view's second child is its count TextView; any other layout fails the cast.
     */
    static TextView badgeOf(View tab) {
        return (TextView) ((ViewGroup) tab).getChildAt(1);
    }

    /**
     * One message from u2 should give a count of exactly "1".
     */
    @Test
    public void incomingMessageShowsOnTheChatsTabBadge() throws Exception {
        MainActivity activity = open(MainActivity.TAB_CHATS_INDEX);
        messageFromLiSi("Lunch at noon?");
        TextView badge = badgeOf(activity.findViewById(R.id.tiiv_chat));
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".contentEquals(badge.getText()));
    }

    @Test
    public void draggingTheChatsBadgeMarksEverythingRead() throws Exception {
        MainActivity activity = open(MainActivity.TAB_CHATS_INDEX);
        messageFromLiSi("Meeting moved to 3pm");
        TabIndicatorItemView chatTab = activity.findViewById(R.id.tiiv_chat);
        waitFor(() -> badgeOf(chatTab).getVisibility() == View.VISIBLE);
        // Takes the tab's drag listener by reflection and calls it directly instead of simulating
        // a drag gesture.
        TabIndicatorItemView.RemindDragListener drag = ReflectionHelpers.getField(chatTab, "remindDragListener");
        drag.onRemindDragged();
        // The badge hides straight away, with no waiting; the read state in the IM client changes
        // asynchronously and is polled after this.
        assertEquals(View.GONE, badgeOf(chatTab).getVisibility());
        // Starts at -1 so the condition cannot pass before a callback has reported a count.
        int[] unread = {-1};
        waitFor(() -> {
            RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, "u2", new RongIMClient.ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer count) {
                    unread[0] = count;
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                }
            });
            return unread[0] == 0;
        });
    }

    /**
     * The screen opens on contacts, so ending up on news proves that the home-page event switched
     * it. The tabIndex field has to follow the switch as well.
     */
    @Test
    public void homePageSettingSwitchesTheTab() {
        MainActivity activity = open(MainActivity.TAB_CONTACTS_INDEX);
        EventBus.getDefault().post(new io.rong.imkit.model.Event.HomePageSetEvent(new HomePageSetInfo("news", "新闻", true)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof NewsFragment);
        assertEquals(MainActivity.TAB_NEWS_INDEX, activity.tabIndex);
    }

    /**
     * The plus button shows the popup held in the private field addPopupMenu. Its scan item must
     * start CaptureActivity for a result and close the menu.
     */
    @Test
    public void chatsPlusMenuOpensTheScanScreen() {
        MainActivity activity = open(MainActivity.TAB_CHATS_INDEX);
        activity.findViewById(R.id.base_title_right_button_2).performClick();
        PopupWindow menu = ReflectionHelpers.getField(activity, "addPopupMenu");
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.menuItemStartScanning).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(!menu.isShowing());
    }

    /**
     * The news tab loads the bundled page through a file URL ending in /rootApp/www/index.html.
     */
    @Test
    public void newsTabLoadsTheLocalNewsPage() {
        MainActivity activity = open(MainActivity.TAB_NEWS_INDEX);
        assertTrue(current(activity) instanceof NewsFragment);
        WebView web = ((NewsFragment) current(activity)).webContainer.getWebview();
        assertNotNull(web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://") && url.endsWith("/rootApp/www/index.html"));
    }

    /**
     * The workbench fills from the server, so each poll lays the screen out again before searching
     * for the "Announcements" app row.
     */
    @Test
    public void workbenchShowsTheServersApps() {
        MainActivity activity = open(MainActivity.TAB_OA_INDEX);
        assertTrue(current(activity) instanceof NewOAFragment);
        View page = current(activity).getView();
        assertNotNull(page);
        ViewGroup groups = page.findViewById(R.id.oa_group_list);
        waitFor(() -> {
            layOut(activity);
            for (View v : allViews(groups)) {
                if (v instanceof TextView && "Announcements".contentEquals(((TextView) v).getText())) return true;
            }
            return false;
        });
        // A tap on the web app opens it in the in-app browser.
        for (View v : allViews(groups)) {
            if (v.getId() == R.id.item_linear) {
                v.performClick();
                break;
            }
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started != null && !started.getComponent().getClassName().endsWith("RceWebViewActivity")) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        // The browser receives the app's address from the server, which ends in /apps/a1.
        assertTrue(started.getStringExtra("URL").endsWith("/apps/a1"));
    }

    @Test
    public void noticeListShowsTheServersNotices() {
        // Built without an intent; the notice list is loaded from the server and polled until the
        // expected title appears.
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        View list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> {
            for (View v : allViews(list)) {
                if (v instanceof TextView && "Office closed on Friday".contentEquals(((TextView) v).getText())) return true;
            }
            return false;
        });
    }

    /** The scan screen, its camera showing the QR code of the text; returns once the screen has acted on it. */
    static CaptureActivity scan(String text) throws Exception {
        // Camera permission is granted before setup so the capture screen can open its camera.
        // surfaceCreated is called by hand with the preview's holder to start the camera.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView surface = findSurface(activity.getWindow().getDecorView());
        activity.surfaceCreated(surface.getHolder());
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertNotNull(camera);
        // The preview size is set to 240 by 240 so that the handcrafted frame below matches what
        // the screen expects.
        int size = 240;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size, size);
        camera.setParameters(parameters);

        // Encodes the text as a QR code of 240 by 240 pixels, including the writer's default quiet
        // zone.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 holds a full-size luma plane followed by an interleaved chroma plane a quarter of
        // its size: 240 * 240 = 57600 luma bytes and 86400 bytes in all.
        byte[] nv21 = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Dark modules become luma 0 and light ones 255, giving the decoder maximum
                // contrast.
                nv21[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        // Chroma 128 is neutral, so the frame is plain grey-scale.
        for (int i = size * size; i < nv21.length; i++) nv21[i] = (byte) 128;
        // Delivers the frame to the activity's preview callback as if the camera had produced it.
        shadowOf(camera).invokePreviewCallback(nv21);

        // Returns only after the screen has finished, so callers can read the intent it started
        // and its result.
        waitFor(activity::isFinishing);
        return activity;
    }

    /**
     * A plain link should open RceWebActivity with the link in its "url" extra, and should also be
     * returned under EXTRA_RESULT.
     */
    @Test
    public void scanScreenDecodesACameraFrameAndOpensTheLink() throws Exception {
        String link = "https://app.example/news/1";
        CaptureActivity activity = scan(link);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RceWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(link, started.getStringExtra("url"));
        assertEquals(link, shadowOf(activity).getResultIntent().getStringExtra(CaptureActivity.EXTRA_RESULT));
    }

    /**
     * NATIVE graphics mode gives bitmaps real pixels, which the QR decoding below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupQrCardEncodesTheJoinLink() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeGenerateActivity.class);
        // The code type is passed as the enum's string form.
        intent.putExtra(ExtraKeys.qrCodeType, String.valueOf(QRCodeManager.QRCodeType.GROUP));
        intent.putExtra(ExtraKeys.groupName, "Project Team");
        intent.putExtra(ExtraKeys.targetId, "g1");
        QRCodeGenerateActivity activity = Robolectric.buildActivity(QRCodeGenerateActivity.class, intent).setup().get();
        assertEquals("Project Team", ((TextView) activity.findViewById(R.id.rce_qr_name)).getText().toString());
        Bitmap card = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.rce_qr_code)).getDrawable()).getBitmap();
        // The code is drawn without a quiet zone; on the white card it has one, as a camera sees it.
        Bitmap onCard = Bitmap.createBitmap(card.getWidth() + 40, card.getHeight() + 40, Bitmap.Config.ARGB_8888);
        // Adds a 20 px white border on every side around the generated code.
        Canvas canvas = new Canvas(onCard);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(card, 20, 20, null);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // read as the image it is: a camera-style search misreads a few of the server-port-dependent codes
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        // BitmapLuminanceSource turns the bitmap into luminance for ZXing. The decoded link must
        // be recognised as a group code that carries the group id g1.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(onCard))), hints).getText();
        assertTrue(text, text.contains("/qrcode/QR.html?key="));
        assertTrue(QRCodeManager.isGroupQrCode(text));
        assertEquals("g1", QRCodeManager.parseGroupId(text));
    }

    /**
     * The raw scanned text has to appear unchanged on the result screen.
     */
    @Test
    public void scannedTextIsShownOnTheResultScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeResultActivity.class);
        intent.putExtra("qr_result", "WIFI:T:WPA;S:office;;");
        QRCodeResultActivity activity = Robolectric.buildActivity(QRCodeResultActivity.class, intent).setup().get();
        assertEquals("WIFI:T:WPA;S:office;;", ((TextView) activity.findViewById(R.id.qr_result_txt)).getText().toString());
    }

    /**
     * The news screen hosts NewsFragment in news_content and appends the shareparams extra to the
     * page URL as a query.
     */
    @Test
    public void newsScreenPassesItsShareParametersToThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsWebviewActivity.class);
        intent.putExtra("title", "新闻");
        intent.putExtra("shareparams", "id=42");
        NewsWebviewActivity activity = Robolectric.buildActivity(NewsWebviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NewsFragment news = (NewsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.news_content);
        String url = shadowOf(news.webContainer.getWebview()).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/rootApp/www/index.html?shareparams=id=42"));
    }

    /**
     * The callback runs on the UI thread and counts down the latch that StandInSession.await waits
     * for. Afterwards the database copy must hold the same name, which shows the fetch stored it.
     */
    @Test
    public void appAccountInfoComesFromTheServer() throws Exception {
        PublicServiceInfo[] info = {null};
        CountDownLatch done = new CountDownLatch(1);
        PublicServiceManager.getInstance().fetchInfo("a1", new SimpleResultCallback<PublicServiceInfo>() {
            @Override
            public void onSuccessOnUiThread(PublicServiceInfo result) {
                info[0] = result;
                done.countDown();
            }
        });
        StandInSession.await(done);
        assertEquals("Announcements", info[0].getName());
        assertEquals("Announcements", PublicServiceManager.getInstance().loadInfoFromDb("a1").getName());
    }

    /** Li Si logs in on the stand-in server and sends the request with his session cookie. */
    void asLiSi(String method, String path, String body) throws Exception {
        // The request goes out under the second test user's session, not under the logged-in user
        // u1.
        StandInSession.asUser(server.port(), "lisi", method, path, body);
    }

    /**
     * Waits until the pin badge shows so its current number can serve as the baseline. The badge
     * text must parse as an integer, and the new pin for u1 must raise it by exactly one.
     */
    @Test
    public void pinFromLiSiRaisesThePinBadge() throws Exception {
        MainActivity activity = open(MainActivity.TAB_CHATS_INDEX);
        TextView badge = activity.findViewById(R.id.tv_bar_unread_message_num);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        int before = Integer.parseInt(badge.getText().toString());
        asLiSi("POST", "/pins", "{\"title\":\"Fire drill\",\"content\":\"At three\",\"receiver_ids\":[\"u1\"]}");
        waitFor(() -> String.valueOf(before + 1).contentEquals(badge.getText()));
    }

    @Test
    public void scannedPcLogInCodeIsVerifiedAndOpensTheConfirmation() throws Exception {
        // the web client asks the server for a log-in code and shows it as a QR code
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/rce-api/user/qrcode/login/new").openConnection();
        // The regex pulls out the value of the "token" field from the JSON response. Because the
        // leading .* is greedy, the last "token" field wins if there are several.
        String token = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        // A login code from a scan must open LoginToComputerActivity with the token and platform
        // as extras, and the server must then report the code as scanned.
        CaptureActivity activity = scan(QRCodeManager.LOGIN_PREFIX + "login_token=" + token + "&login_platform=web");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.mivinia.shougangtong.kit.ui.login.LoginToComputerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(token, started.getStringExtra("login_token"));
        assertEquals("web", started.getStringExtra("login_platform"));
        HttpURLConnection state = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/rce-api/user/qrcode/login/state/" + token).openConnection();
        assertTrue(new String(state.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"state\":\"scanned\""));
    }

    @Test
    public void newsPageCallsTheAppsBridge() throws Exception {
        MainActivity activity = open(MainActivity.TAB_NEWS_INDEX);
        NewsFragment news = null;
        // Finds NewsFragment by its type rather than by pager position, so this does not depend on
        // page order.
        for (Fragment f : ReflectionHelpers.<java.util.List<Fragment>>getField(activity, "fragments")) if (f instanceof NewsFragment) news = (NewsFragment) f;
        WebView web = news.webContainer.getWebview();
        // the page's cordova.js opens the bridge, then asks the app's plugin for a theme colour; a plugin that answers
        // at once has its answer handed back with the call
        String[] secret = new String[1];
        // Cordova's prompt-based bridge start gives back the bridge secret; exec rejects calls
        // without it. The plugin answers synchronously, so the colour comes back in exec's return
        // value.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, shadowOf(web).getLastLoadedUrl(), "", "gap_init:3",
                new android.webkit.JsPromptResult(r -> secret[0] = ((android.webkit.JsPromptResult) r).getStringResult()));
        String answer = ((org.apache.cordova.ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative"))
                .exec(Integer.parseInt(secret[0]), "HXIMPlugin", "getThemeColor", "HXIMPlugin1", "[\"base_title_bg_color\"]");
        assertTrue(answer, answer.contains("#ff1e88e5"));
    }

    /**
     * The saved start page for u1 is contacts. The main screen is built without a tab extra, so
     * landing on ContactFragment shows that the saved setting was applied.
     */
    @Test
    public void mainScreenOpensOnTheStartPageSavedForTheUser() throws Exception {
        server.tls(443);
        // zhangsan's start page on the portal, as the home page setting saved it
        HttpURLConnection save = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/openapi/startpage/saveconf?userId=u1&startPage=contacts").openConnection();
        save.setRequestMethod("POST");
        assertEquals(200, save.getResponseCode());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        waitFor(() -> current(activity) instanceof ContactFragment);
    }

    /**
     * Finds the title with the common-apps text, then walks up its parents until one contains an
     * edit button. Clicking it must start EditWordActivity, and unrelated starts recorded earlier
     * are skipped.
     */
    @Test
    public void workbenchWithoutCommonAppsOffersToEditThem() {
        MainActivity activity = open(MainActivity.TAB_OA_INDEX);
        View page = current(activity).getView();
        View[] edit = new View[1];
        waitFor(() -> {
            layOut(activity);
            for (View v : allViews(page)) {
                if (v.getId() == R.id.title && "常用应用".contentEquals(((TextView) v).getText())) {
                    View group = (View) v.getParent();
                    while (group.findViewById(R.id.edit) == null) group = (View) group.getParent();
                    edit[0] = group.findViewById(R.id.edit);
                }
            }
            return edit[0] != null;
        });
        edit[0].performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started != null && !started.getComponent().getClassName().endsWith(".EditWordActivity")) started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
    }

    /**
     * Finds the tile whose text child reads "Leave", which assumes every item row has a TextView
     * with id text. Clicking it must install and open the mini program mp1; a dialog must still be
     * showing afterwards.
     */
    @Test
    public void miniProgramTileNotInstalledPromptsAndIsInstalledAndOpened() throws Exception {
        MainActivity activity = open(MainActivity.TAB_OA_INDEX);
        View page = current(activity).getView();
        View[] tile = new View[1];
        waitFor(() -> {
            layOut(activity);
            for (View v : allViews(page)) {
                if (v.getId() == R.id.item_linear && "Leave".contentEquals(((TextView) v.findViewById(R.id.text)).getText())) tile[0] = v;
            }
            return tile[0] != null;
        });
        UniAppStarted started = new UniAppStarted();
        io.rong.eventbus.EventBus.getDefault().register(started);
        try {
            tile[0].performClick();
            waitFor(() -> started.result != null);
        } finally {
            io.rong.eventbus.EventBus.getDefault().unregister(started);
        }
        assertTrue(started.result.message, started.result.success);
        assertTrue(io.dcloud.feature.sdk.DCUniMPSDK.getInstance().isExistsApp("mp1"));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The unread count for the launcher badge is kept under the key "message" in the private
     * preferences file app_unread_count; 0 is MODE_PRIVATE. One message from u2 should make it 1.
     */
    @Test
    public void unreadChatsAreKeptForTheLauncherBadge() throws Exception {
        open(MainActivity.TAB_CHATS_INDEX);
        messageFromLiSi("Call me back");
        android.content.SharedPreferences counts = RuntimeEnvironment.getApplication().getSharedPreferences("app_unread_count", 0);
        waitFor(() -> counts.getInt("message", 0) == 1);
    }

    /** Lays the screen out at a phone's size: every group of the workbench page gets its place. */
    static void layOut(MainActivity activity) {
        // Measures the window with exact 1080 by 1920 specs and lays it out at that size. Rows the
        // workbench added since the last pass get bounds, so they can be found and clicked.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /**
     * Collects the root and every descendant depth-first, parents before children. The list is
     * rebuilt on each call, so it always reflects the current tree.
     */
    static java.util.List<View> allViews(View root) {
        java.util.List<View> out = new java.util.ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(allViews(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /**
     * Returns the first SurfaceView in tree order, and fails the test if the capture screen has no
     * preview surface.
     */
    static SurfaceView findSurface(View root) {
        for (View v : allViews(root)) if (v instanceof SurfaceView) return (SurfaceView) v;
        throw new AssertionError("no camera preview");
    }
}
