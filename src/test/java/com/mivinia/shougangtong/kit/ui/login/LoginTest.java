package com.mivinia.shougangtong.kit.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.widget.ClearWriteEditText;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.lib.StandInSession;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * Log-in from the login screen against the stand-in server (selected in the app's server setting),
 * with the seeded user zhangsan: after another client took the session over, the app asks for the
 * SMS code before it logs in, then opens the main screen; a wrong password shows the app's error.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /** The login screen takes passwords of 8 characters or more; the seed's is shorter. */
    private static final String PASSWORD = "zhangsan-8";

    private StandInServer server;
    private final ByteArrayOutputStream serverOut = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        // as the splash does once the config is fetched
        com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
        // the seeded user sets a password long enough for the login screen, through the server
        String cookie = post("/user/login", "{\"username\":\"zhangsan\",\"password\":\"123456\"}", null);
        post("/user/change_password", "{\"old_password\":\"123456\",\"new_password\":\"" + PASSWORD + "\"}", cookie);
        // the stand-in server "sends" SMS codes to its standard output
        stdout = System.out;
        System.setOut(new PrintStream(new TeeStream(stdout, serverOut), true));
    }

    @After
    public void tearDown() throws Exception {
        System.setOut(stdout);
        // what a log-in leaves in flight (the operation-centre log-in after the main screen opens) ends in this test
        StandInSession.settle();
        server.stop();
    }

    @Test
    public void loginWithSmsCodeReachesMainScreen() throws Exception {
        // this device was logged off by another client's log-in (as the main screen records it)
        com.mivinia.common.thread.SessionStore.getInstance().setKickedOffline(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ClearWriteEditText) login.findViewById(R.id.loginAccount)).setText("zhangsan");
        ((ClearWriteEditText) login.findViewById(R.id.loginPwd)).setText(PASSWORD);
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        login.findViewById(R.id.loginButton).performClick();

        // the device is verified by an SMS code first
        Intent verify = awaitStarted(login);
        assertEquals(ResetPasswordActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("zhangsan", verify.getStringExtra("userAccount"));

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, verify).setup().get();
        reset.findViewById(R.id.tv_verifyCode).performClick();
        String code = awaitSmsCode();
        // the screen takes the code once the server's answer to the send is in
        TextView prompt = reset.findViewById(R.id.resetToast);
        StandInSession.waitFor(() -> reset.getString(R.string.rce_verify_code_sent_prompt).contentEquals(prompt.getText()));
        ((TextView) reset.findViewById(R.id.vet_code)).setText(code);
        reset.findViewById(R.id.actionButton).performClick();

        Intent next;
        try {
            next = awaitStarted(reset, MainActivity.class, LoadingDataActivity.class);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; the verify screen says: "
                    + ((TextView) reset.findViewById(R.id.resetToast)).getText());
        }
        if (LoadingDataActivity.class.getName().equals(next.getComponent().getClassName())) {
            Activity loading = Robolectric.buildActivity(LoadingDataActivity.class, next).setup().get();
            next = awaitStarted(loading, MainActivity.class);
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(reset.isFinishing());

        // the main screen opens for the logged-in user, with its bottom tabs
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup tabs = main.findViewById(R.id.ll_tab_indicator);
        assertTrue(tabs.getChildCount() >= 4);
        assertEquals("u1", com.mivinia.shougangtong.lib.AppSession.getInstance().getUserId());
    }

    @Test
    public void loginWithPasswordOpensMainScreen() throws Exception {
        // zhangsan logged in on this device before (its database is here) and no other client took the session over:
        // the password alone logs in
        StandInSession.login("zhangsan", PASSWORD);
        com.mivinia.common.thread.SessionStore.getInstance().clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ClearWriteEditText) login.findViewById(R.id.loginAccount)).setText("zhangsan");
        ((ClearWriteEditText) login.findViewById(R.id.loginPwd)).setText(PASSWORD);
        login.findViewById(R.id.loginButton).performClick();

        Intent next = awaitStarted(login, MainActivity.class, FirstLoginResetPwdActivity.class, ResetPasswordActivity.class);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("u1", com.mivinia.shougangtong.lib.AppSession.getInstance().getUserId());
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ClearWriteEditText) login.findViewById(R.id.loginAccount)).setText("zhangsan");
        ((ClearWriteEditText) login.findViewById(R.id.loginPwd)).setText("not-the-password");
        login.findViewById(R.id.loginButton).performClick();

        long end = System.currentTimeMillis() + 20000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        TextView text = toast.getView().findViewById(R.id.toast_content);
        assertEquals(login.getString(R.string.rce_pwd_account_error), text.getText().toString());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loadingScreenOpensMainOnceConnected() throws Exception {
        // the loading screen waits for the log-in's IM connection, then opens the main screen
        Activity loading = Robolectric.buildActivity(LoadingDataActivity.class).setup().get();
        StandInSession.login("zhangsan", PASSWORD);
        Intent next = awaitStarted(loading, MainActivity.class);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void fiveWrongPasswordsLockTheAccount() throws Exception {
        // someone tries zhangsan's account with wrong passwords, five times
        for (int i = 0; i < 5; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/rce-api/user/login").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write("{\"username\":\"zhangsan\",\"password\":\"wrong-pass\"}".getBytes(StandardCharsets.UTF_8));
            }
            c.getResponseCode();
        }
        com.mivinia.common.thread.SessionStore.getInstance().clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ClearWriteEditText) login.findViewById(R.id.loginAccount)).setText("zhangsan");
        ((ClearWriteEditText) login.findViewById(R.id.loginPwd)).setText(PASSWORD);
        login.findViewById(R.id.loginButton).performClick();

        // even the right password is refused until the unlock time
        String[] shown = new String[1];
        com.mivinia.shougangtong.lib.StandInSession.waitFor(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                String t = texts(d.getWindow().getDecorView());
                if (d.isShowing() && t.contains(login.getString(R.string.rce_pwd_errors))) shown[0] = t;
            }
            return shown[0] != null;
        });
        assertTrue(shown[0], shown[0].contains(login.getString(R.string.rce_pwd_unlock_time)));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    private static String texts(android.view.View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The next screen the app starts (of the given ones, when named), while the main looper runs. */
    private static Intent awaitStarted(Activity activity, Class<?>... wanted) throws InterruptedException {
        java.util.List<String> seen = new java.util.ArrayList<>();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // the screen clock moves on with the wait, so delayed steps (the loading screen's 2 s) run
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                if (wanted.length == 0) return intent;
                for (Class<?> c : wanted) {
                    if (c.getName().equals(intent.getComponent().getClassName())) return intent;
                }
                seen.add(intent.getComponent().getShortClassName());
                continue;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen started from " + activity.getClass().getSimpleName() + ", saw " + seen);
    }

    private String awaitSmsCode() throws InterruptedException {
        Pattern sms = Pattern.compile("\\[stand-in SMS\\] verification code for \\S+: (\\d+)");
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Matcher m = sms.matcher(new String(serverOut.toByteArray(), StandardCharsets.UTF_8));
            if (m.find()) return m.group(1);
            Thread.sleep(20);
        }
        throw new AssertionError("no SMS code sent");
    }

    /** Posts JSON to the app API; returns the session cookie it sets. */
    private String post(String path, String body, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/rce-api" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        String code = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(code, code.contains("\"code\":10000"));
        return c.getHeaderField("Set-Cookie");
    }

    private static final class TeeStream extends OutputStream {
        private final OutputStream a;
        private final OutputStream b;

        TeeStream(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int x) throws java.io.IOException {
            a.write(x);
            b.write(x);
        }

        @Override
        public synchronized void write(byte[] buf, int off, int len) throws java.io.IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
