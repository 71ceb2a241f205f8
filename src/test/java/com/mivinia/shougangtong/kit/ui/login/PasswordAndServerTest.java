/*
 * Drives the log-in, password, registration, country, server-address and QR log-in screens under
 * Robolectric, against a local HTTP server that setUp starts through StandInSession and tearDown
 * stops. Each test builds a screen, fills its fields and clicks. The screens reach the server off
 * the main thread, so the test then polls the main looper with short sleeps for up to 20 seconds.
 * Results are checked on the screens through started intents, finishing state, toasts and dialogs.
 * They are also checked on the server itself through get and loginAnswer, which talk HTTP to the
 * same port.
 */
package com.mivinia.shougangtong.kit.ui.login;

import static com.mivinia.shougangtong.kit.ui.chat.ChatTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.widget.ClearWriteEditText;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.SplashActivity;
import com.mivinia.shougangtong.kit.ui.register.RegisterActivity;
import com.mivinia.shougangtong.kit.ui.serverconfig.ServerAddActivity;
import com.mivinia.shougangtong.kit.ui.serverconfig.ServerConfigActivity;
import com.mivinia.shougangtong.kit.ui.serverconfig.bean.ServerConfigBean;
import com.mivinia.shougangtong.kit.ui.serverconfig.helper.ServerConfigHelper;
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
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

/** Password screens (B3, B4), registration (B6) with its country code (B7), the server address screen (B8) the QR log-in of a web client (B10) and the settings password change (B9) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAndServerTest {
    /**
     * Set anew before each test; its port() builds every URL that get and loginAnswer open.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
    }

    @After
    public void tearDown() throws Exception {
        // settle is called while the server is still running, and stop only afterwards.
        StandInSession.settle();
        server.stop();
    }

    @Test
    public void firstLoginPasswordChangeIsSavedAndLeadsToLogin() throws Exception {
        // The session is logged in with the old password first; the screen gets that password and
        // the account only through the "login_oldPwd" and "login_account" extras.
        StandInSession.login("zhangsan", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstLoginResetPwdActivity.class)
                .putExtra("login_oldPwd", "123456").putExtra("login_account", "zhangsan");
        FirstLoginResetPwdActivity screen = Robolectric.buildActivity(FirstLoginResetPwdActivity.class, intent).setup().get();
        ((ClearWriteEditText) screen.findViewById(R.id.rce_login_reset_pwd)).setText("newpass99");
        ((ClearWriteEditText) screen.findViewById(R.id.rce_login_reset_confirm_pwd)).setText("newpass99");
        // Both fields hold the same new password, so the screen goes on to the server instead of
        // stopping at a local check.
        screen.findViewById(R.id.rce_login_reset_pwd_ok).performClick();

        // awaitStarted takes the first intent the screen starts, or fails after 20 seconds.
        Intent next = awaitStarted(screen);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // the server now takes the new password, and no longer the old one
        assertTrue(loginAnswer("zhangsan", "newpass99").contains("\"code\":10000"));
        // An answer containing "code":10000 is what every check here treats as a successful
        // log-in.
        assertTrue(!loginAnswer("zhangsan", "123456").contains("\"code\":10000"));
    }

    @Test
    public void resetPasswordRefusesDifferentConfirmation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class)
                .putExtra("userAccount", "zhangsan").putExtra("telephone", "13800000001");
        // the change-password step is the state the screen keeps across a re-creation
        Bundle saved = new Bundle();
        saved.putInt(ResetPasswordActivity.STATE, 2);
        // The same bundle goes to both create and postCreate, so the screen restores the saved
        // step instead of its first one; the visible ll_reset_password below confirms the restore.
        ResetPasswordActivity screen = Robolectric.buildActivity(ResetPasswordActivity.class, intent)
                .create(saved).start().postCreate(saved).resume().visible().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_reset_password).getVisibility());
        ((ClearWriteEditText) screen.findViewById(R.id.newPassword)).setText("newpass99");
        ((ClearWriteEditText) screen.findViewById(R.id.confirmPassword)).setText("newpass98");
        // The two passwords differ only in the last character, which is enough to be refused.
        screen.findViewById(R.id.actionButton).performClick();
        // Idling runs what the click posted, so resetToast holds the message before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.rce_change_password_not_equal),
                ((TextView) screen.findViewById(R.id.resetToast)).getText().toString());
    }

    @Test
    public void addedServerIsCheckedAppliedAndTheAppRestarts() throws Exception {
        String added = "http://localhost:" + server.port() + "/rce-api";
        ServerConfigActivity config = Robolectric.buildActivity(ServerConfigActivity.class).setup().get();

        // add the address on the add screen, as the action bar's "add" opens it
        withText(config.getWindow().getDecorView(), config.getString(R.string.server_add_to)).performClick();
        // This intent is used twice: to build the add screen, and later to hand its result back
        // through receiveResult.
        Intent open = shadowOf(config).getNextStartedActivityForResult().intent;
        ServerAddActivity add = Robolectric.buildActivity(ServerAddActivity.class, open).setup().get();
        // find returns the first EditText in a depth-first walk of the content view.
        EditText address = find(add.findViewById(android.R.id.content), EditText.class);
        address.setText(added + "/");
        ((ViewGroup) address.getParent()).getChildAt(1).performClick();
        // Robolectric does not pass a result back by itself. The add screen's RESULT_OK is
        // therefore delivered to the config screen by hand, with the same request intent.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(config).receiveResult(open, Activity.RESULT_OK, null);

        RecyclerView list = config.findViewById(R.id.server_list);
        // Without measure and layout the RecyclerView creates no child rows, and getChildCount
        // would be 0; 1000 by 2000 pixels is room for the rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = null;
        // The scan keeps the last laid-out row whose address text equals the added address; row
        // stays null if none matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (added.equals(((TextView) child.findViewById(R.id.server_config_item_address)).getText().toString())) row = child;
        }
        assertTrue("added address listed", row != null);
        // Checking the row and then saving starts the probe of that address.
        row.findViewById(R.id.server_config_item_check).performClick();
        config.findViewById(R.id.server_save).performClick();

        // the address is probed; the restart prompt follows
        long end = System.currentTimeMillis() + 20000;
        // This loop waits for any AlertDialog at all, and gives up after 20 seconds.
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("restart prompt", prompt != null);
        // The positive button accepts the restart.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        boolean checked = false;
        // Exactly the added address must be marked as checked among the saved configs; every other
        // entry must be unchecked.
        for (ServerConfigBean bean : ServerConfigHelper.getServerConfigs(config)) {
            if (bean.getAddress().equals(added)) checked = bean.isCheck();
            else assertTrue(!bean.isCheck());
        }
        assertTrue(checked);
        Intent restart = null;
        end = System.currentTimeMillis() + 20000;
        while (restart == null && System.currentTimeMillis() < end) {
            // idleFor moves the looper clock forward by 100 ms, so delayed posts also run. Intents
            // are taken from the application's queue and dropped until one names SplashActivity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && SplashActivity.class.getName().equals(started.getComponent().getClassName())) restart = started;
            Thread.sleep(20);
        }
        // The latest toast is added to the failure message to show why no restart came.
        assertTrue("restarted on the splash screen " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), restart != null);
    }

    @Test
    public void visitorRegistersWithSmsCodeAndCanLogIn() throws Exception {
        java.io.ByteArrayOutputStream sms = new java.io.ByteArrayOutputStream();
        java.io.PrintStream stdout = System.out;
        // the stand-in server "sends" SMS codes to its standard output
        System.setOut(new java.io.PrintStream(sms, true));
        RegisterActivity register;
        String code;
        // The finally block puts System.out back even when the wait or the regex fails.
        try {
            register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            ((ClearWriteEditText) register.findViewById(R.id.register_name)).setText("Wang Wu");
            ((ClearWriteEditText) register.findViewById(R.id.register_phone)).setText("13900000009");
            register.findViewById(R.id.tv_register_verifyCode).performClick();
            // The group captures the digits printed after the phone number.
            java.util.regex.Pattern sent = java.util.regex.Pattern.compile("verification code for 13900000009: (\\d+)");
            java.util.regex.Matcher m = sent.matcher("");
            long end = System.currentTimeMillis() + 20000;
            // Each round re-reads the whole captured output. If 20 seconds pass with no match, the
            // last find has failed and m.group(1) throws IllegalStateException.
            while (!(m = sent.matcher(sms.toString("UTF-8"))).find() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            code = m.group(1);
        } finally {
            System.setOut(stdout);
        }
        ((ClearWriteEditText) register.findViewById(R.id.register_verifyCode)).setText(code);
        ((ClearWriteEditText) register.findViewById(R.id.register_pwd)).setText("wangwu-8");
        // The register click happens after stdout is restored; only the code request needed the
        // capture.
        register.findViewById(R.id.registerButton).performClick();

        long end = System.currentTimeMillis() + 20000;
        while (!register.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(register.isFinishing());
        assertEquals(register.getString(R.string.rce_register_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The phone number is then accepted as the user name for a log-in.
        assertTrue(loginAnswer("13900000009", "wangwu-8").contains("\"code\":10000"));
    }

    @Test
    public void confirmingOnThePhoneLogsTheWebClientIn() throws Exception {
        StandInSession.login("zhangsan", "123456");
        // the web client asks the server for a log-in QR code
        String qr = get("/user/qrcode/login/new");
        // The regex captures the text between the quotes after "token": and replaces the whole
        // answer with it.
        String token = qr.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginToComputerActivity.class)
                .putExtra("login_token", token).putExtra("login_platform", "web");
        LoginToComputerActivity screen = Robolectric.buildActivity(LoginToComputerActivity.class, intent).setup().get();
        // With "login_platform" set to "web", the screen shows the web status text.
        assertEquals(screen.getString(R.string.rce_qr_login_status_web), ((TextView) screen.findViewById(R.id.qr_login_txt)).getText().toString());
        screen.findViewById(R.id.qr_login_btn).performClick();

        long end = System.currentTimeMillis() + 20000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(screen.isFinishing());
        // The state for that token is read back from the server; the raw answer doubles as the
        // failure message.
        String state = get("/user/qrcode/login/state/" + token);
        assertTrue(state, state.contains("\"state\":\"confirmed\""));
    }

    @Test
    public void settingsPasswordChangeWithAWrongOldPasswordIsRefused() throws Exception {
        StandInSession.login("zhangsan", "123456");
        com.mivinia.shougangtong.kit.ui.me.SetPasswordActivity screen =
                Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.me.SetPasswordActivity.class).setup().get();
        ((ClearWriteEditText) screen.findViewById(R.id.originPassword)).setText("not-mine-1");
        ((ClearWriteEditText) screen.findViewById(R.id.newPassword)).setText("newpass99");
        ((ClearWriteEditText) screen.findViewById(R.id.confirmPassword)).setText("newpass99");
        // withText finds the confirm control by its rce_OK label.
        withText(screen.getWindow().getDecorView(), screen.getString(R.string.rce_OK)).performClick();

        String expected = screen.getString(R.string.rce_old_password_invalid);
        long end = System.currentTimeMillis() + 20000;
        // Toasts are polled rather than read once, because the refusal arrives after a server
        // round trip.
        while (!expected.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(expected, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // After the refusal the screen stays open, and the old password still logs in.
        assertTrue(!screen.isFinishing());
        assertTrue(loginAnswer("zhangsan", "123456").contains("\"code\":10000"));
    }

    @Test
    public void choosingACountryReturnsItsCode() {
        com.mivinia.shougangtong.kit.ui.register.SelectCountryActivity screen =
                Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.register.SelectCountryActivity.class).setup().get();
        android.widget.ListView list = screen.findViewById(R.id.lv_select_country);
        View japan = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convert view makes the adapter build a fresh row for each
            // position, so no layout is needed. The last row with the matching country text is
            // kept.
            View row = list.getAdapter().getView(i, null, list);
            if ("日本".equals(((TextView) row.findViewById(R.id.tv_register_country)).getText().toString())) japan = row;
        }
        assertTrue("Japan listed", japan != null);
        // A click on the row background returns RESULT_OK with "+81" in the "zip" extra and
        // finishes the screen.
        japan.findViewById(R.id.ll_country_bg).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("+81", shadowOf(screen).getResultIntent().getStringExtra("zip"));
        assertTrue(screen.isFinishing());
    }

    /**
     * Sends a GET to /rce-api plus path. HttpURLConnection throws an IOException from
     * getInputStream for error statuses, so a failed call ends the test.
     */
    private String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/rce-api" + path).openConnection();
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Each call removes the intent it returns from the queue, so a second call gets the next
     * started screen.
     */
    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(20);
        }
        throw new AssertionError("no screen started from " + activity.getClass().getSimpleName());
    }

    /**
     * Depth-first, parent before children: returns the view itself when it matches, the first
     * match among its descendants otherwise, and null when there is none.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The server's answer to a log-in with the password. */
    private String loginAnswer(String username, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/rce-api/user/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            // User name and password are placed into the JSON text as given.
            o.write(("{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // For statuses of 400 and above the body comes from the error stream. A refused log-in
        // therefore returns its answer for the callers' "code":10000 check instead of throwing.
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
