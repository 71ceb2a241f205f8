package com.mivinia.shougangtong.kit.ui;

import static com.mivinia.shougangtong.lib.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager;
import com.mivinia.shougangtong.kit.ui.login.LoginActivity;
import com.mivinia.shougangtong.kit.ui.util.AppUtils;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.StandInSession;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.common.DeviceUtils;

import server.StandInServer;

/**
 * The session after log-in: the splash logs in again from the cached session (A7), a password
 * changed elsewhere makes the main screen ask for a new log-in (B11), and a log-in from another
 * client or a device clear by the administrator takes the main screen back to the login screen (B12).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    StandInServer server;
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        LoginManager.getInstance().clearListeners();
        StandInSession.login("zhangsan", "123456");
        ScreenLockManager.getInstance().init(app); // as the splash does once the config is fetched
    }

    @After
    public void tearDown() throws Exception {
        // the main screens of this test stop listening for the app's events
        for (ActivityController<MainActivity> c : opened) c.pause().stop().destroy();
        StandInSession.settle();
        server.stop();
    }

    final java.util.List<ActivityController<MainActivity>> opened = new java.util.ArrayList<>();

    MainActivity open(int tab) throws Exception {
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.INITIAL_TAB_INDEX, tab);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        // the main screen's start-up calls (the news tab's update check among them) answer before a test ends the session
        StandInSession.settle();
        return controller.get();
    }

    @Test
    public void splashWithCachedSessionRefreshesLoginAndOpensMain() {
        SessionStore.getInstance().clear(); // only the cached login of the last run is left
        AppUtils.setGuideShowed(app);
        ShadowSettings.setCanDrawOverlays(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        splash.fetchConfigInfo(); // config, then navigateNext: cached login → POST /user/login_refresh
        Intent next = awaitStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the session values come from the server's login_refresh answer
        assertEquals("u1", SessionStore.getInstance().getUserId());
        assertTrue(SessionStore.getInstance().getToken() != null);
    }

    @Test
    public void passwordChangedElsewhereAsksForNewLogin() throws Exception {
        // zhangsan changes his password on another device
        String cookie = post("/user/login", "{\"username\":\"zhangsan\",\"password\":\"123456\"}", null);
        post("/user/change_password", "{\"old_password\":\"123456\",\"new_password\":\"changed-88\"}", cookie);

        // the news page refreshes the plugin token with the stored password, which no longer matches
        MainActivity main = open(MainActivity.TAB_NEWS_INDEX);
        Dialog[] shown = new Dialog[1];
        waitFor(() -> (shown[0] = dialogSaying("账号验证失败，请退出后重新登录！")) != null);
        Dialog dialog = shown[0];
        // one button only: the prompt can't be cancelled
        java.util.List<View> buttons = new java.util.ArrayList<>();
        buttons(dialog.getWindow().getDecorView(), buttons);
        assertEquals(1, buttons.size());

        buttons.get(0).performClick();
        Intent next = started(main, LoginActivity.class);
        assertTrue(next != null);
        assertTrue(next.getBooleanExtra(ExtraKeys.reLogin, false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginFromAnotherClientTakesMainBackToLogin() throws Exception {
        MainActivity main = open(MainActivity.TAB_CHATS_INDEX);
        // zhangsan logs in on another device, whose IM client connects with the new session
        String cookie = post("/user/login", "{\"username\":\"zhangsan\",\"password\":\"123456\"}", null);
        String token = cookie.split(";")[0].split("=", 2)[1];
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/im/connect?token=" + token).openConnection();
        assertEquals(200, c.getResponseCode());

        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(main, LoginActivity.class)) != null);
        assertTrue(next[0].getBooleanExtra(ExtraKeys.otherClientLogin, false));
        assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // the next log-in on this device is verified by SMS code first
        assertTrue(SessionStore.getInstance().isSessionValid());
    }

    @Test
    public void deviceClearedByTheAdminShowsToastAndLogin() throws Exception {
        MainActivity main = open(MainActivity.TAB_CHATS_INDEX);
        // the administrator clears this device: the backend's notice reaches it through the IM relay
        String body = "{\"from\":\"__system__\",\"to\":\"u1\",\"conversationType\":6,\"objectName\":\"RCE:DeviceMonitor\","
                + "\"content\":{\"deviceId\":\"" + DeviceUtils.getDeviceId(app) + "\",\"action\":1}}";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/im/send").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());

        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(main, LoginActivity.class)) != null);
        assertEquals(main.getString(R.string.rce_equipment_has_been_cleared), ShadowToast.getTextOfLatestToast());
        assertTrue(next[0].getBooleanExtra(ExtraKeys.reLogin, false));
        assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** The next screen the activity starts, while the screen clock moves on (the splash waits 2.5 s). */
    static Intent awaitStarted(Activity activity) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) return intent;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no screen started from " + activity.getClass().getSimpleName());
    }

    /** The screen of the given class that the activity started, if any (other started intents are passed over). */
    static Intent started(Activity activity, Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }

    String post(String path, String body, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/rce-api" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return c.getHeaderField("Set-Cookie");
    }

    static Dialog dialogSaying(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    static void buttons(View v, java.util.List<View> into) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && v.hasOnClickListeners()) into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) buttons(((ViewGroup) v).getChildAt(i), into);
        }
    }
}
