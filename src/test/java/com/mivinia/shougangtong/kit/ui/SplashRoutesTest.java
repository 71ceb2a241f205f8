/*
 * Drives the splash screen's routing under Robolectric by calling its later steps (getAd,
 * fetchConfigInfo, onActivityResult) directly and checking which screen it starts or whether it
 * closes. Each test first sets up one condition: stored ad images, a deep link, no network, a
 * refused protocol, an unreachable or running StandInServer, the overlay permission or the guide
 * flag. Timed steps are reached by advancing the main looper's clock. The two helpers at the end
 * poll through StandInSession.waitFor until a dialog with given text is showing or the splash has
 * started its next screen.
 */
package com.mivinia.shougangtong.kit.ui;

import static com.mivinia.shougangtong.lib.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.RceApp;
import com.mivinia.shougangtong.kit.ui.chat.ChatActivity;
import com.mivinia.shougangtong.kit.ui.login.LoginActivity;
import com.mivinia.shougangtong.kit.ui.serverconfig.bean.ServerConfigBean;
import com.mivinia.shougangtong.kit.ui.serverconfig.helper.ServerConfigHelper;
import com.mivinia.shougangtong.kit.ui.util.AppUtils;
import com.mivinia.shougangtong.lib.StandInSession;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import server.StandInServer;

/**
 * Routes the splash takes after its checks. The launcher check itself (genuine-copy warning)
 * still runs in onCreate; the tests call the splash's own next step, as navigateNext does.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutesTest {

    /**
     * With no files in startup_ads, the test expects ChatActivity rather than MainActivity,
     * because the pending deep link decides the destination.
     */
    @Test
    public void pushLinkWithoutAdsOpensChat() {
        // The test expects the path segment "private" back as the ConversationType extra and the
        // targetId query value u42 as the targetId extra.
        Intent push = new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://app.example/conversation/private?targetId=u42&isFromPush=true"))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // setup() runs create, start and resume, so the splash's onCreate checks have finished
        // before the test calls getAd.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        // Drains what onCreate posted to the main looper so it cannot interleave with the step
        // under test.
        shadowOf(Looper.getMainLooper()).idle();

        splash.getAd(); // no ad images stored: after 2.5 s the push link leads to the chat
        // Idling 3 s rather than exactly 2.5 s leaves a margin past the delay, so the delayed
        // start has run by the time the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u42", next.getStringExtra("targetId"));
        assertEquals("private", next.getStringExtra("ConversationType"));
    }

    @Test
    public void adsCountDownAndSkipToMain() throws Exception {
        // The two files are placed in the splash's ad directory under filesDir. Their three-byte
        // contents are not real images; what matters is two files at 3 s each, which gives 6 s.
        File adDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "startup_ads");
        adDir.mkdirs();
        for (String name : new String[] {"1.png", "2.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(adDir, name))) {
                out.write(new byte[] {1, 2, 3});
            }
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        splash.getAd(); // two images, 3 s each
        shadowOf(Looper.getMainLooper()).idle();
        TextView skip = splash.findViewById(R.id.text);
        // The first label shows the full 6 s. After one simulated second it reads 5 s with a
        // shorter prefix, so the text changes as well as the number.
        assertEquals("跳过广告 6s", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过5s", skip.getText().toString());
        // About 5 s of countdown remain, so nothing may have started yet.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A click on the label ends the wait at once: MainActivity is started without advancing
        // the clock.
        skip.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backDuringTheAdCountdownOpensNothingLater() throws Exception {
        File adDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "startup_ads");
        adDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(adDir, "1.png"))) {
            out.write(new byte[] {1, 2, 3});
        }
        // The controller is kept so the test can pause, stop and destroy the splash after pressing
        // back.
        org.robolectric.android.controller.ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        splash.getAd(); // one image: a 3 s countdown
        shadowOf(Looper.getMainLooper()).idle();
        splash.onBackPressed();
        controller.pause().stop().destroy();
        // 5 s runs past the 3 s countdown. A countdown still pending would have started a screen
        // by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineConfigFetchShowsRetryScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager cm = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check report offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        // Nothing opens; instead a fragment tagged SplashFragment is attached through the
        // framework fragment manager.
        splash.fetchConfigInfo();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.getFragmentManager().findFragmentByTag("SplashFragment").isAdded());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void refusedProtocolClosesTheSplash() {
        // The protocol screen is driven on its own first, so its result code and data can be
        // handed to the splash afterwards.
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        protocol.findViewById(R.id.tv_refuse_permission).performClick();
        assertTrue(protocol.isFinishing());
        // Refusal leaves protocolAgreed false in the protocol_config preferences.
        assertFalse(protocol.getSharedPreferences("protocol_config", 0).getBoolean("protocolAgreed", false));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the refusal comes back to the splash as the protocol screen's result
        splash.onActivityResult(101, shadowOf(protocol).getResultCode(), shadowOf(protocol).getResultIntent());
        // The refusal result finishes the splash without starting any screen.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void unreachableServerOffersReloadAndCancelCloses() {
        // Port 0 lets the server take a free port. Stopping it at once leaves a port number that
        // nothing listens on.
        StandInServer gone = StandInServer.start(0);
        gone.stop();
        // The saved list holds a single active entry that points at the dead port under /rce-api.
        ServerConfigHelper.saveServerConfigs(RuntimeEnvironment.getApplication(), Collections.singletonList(
                new ServerConfigBean(true, System.currentTimeMillis(), "http://127.0.0.1:" + gone.port() + "/rce-api")));
        RceApp.reInit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        splash.fetchConfigInfo();
        // The error dialog appears only after the request fails, so it is polled for rather than
        // read after one idle.
        AlertDialog dialog = awaitDialog(splash.getString(R.string.server_url_get_error));
        // The negative choice finishes the splash with nothing started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void firstRunAsksForTheOverlayPermissionThenGoesOn() throws Exception {
        // Robolectric gives each test fresh preferences: no overlay permission, no cached log-in
        // and no guide flag, which makes this the first-run path.
        StandInServer server = StandInSession.start();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            splash.fetchConfigInfo();
            AlertDialog dialog = awaitDialog(splash.getString(R.string.rce_open_float_window_permission));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The settings screen is started for a result, so it is read from the for-result queue
            // together with the intent it used.
            Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
            assertEquals("package:" + splash.getPackageName(), settings.getDataString());

            // back from the system screen: no cached log-in and no guide seen yet, so the guide comes next
            shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
            Intent next = awaitStarted(splash);
            assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
            // needLogin is the same extra that StartScreensTest gives the guide, whose last page
            // then leads to LoginActivity.
            assertTrue(next.getBooleanExtra("needLogin", false));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutACachedLoginTheSplashOpensLogin() throws Exception {
        StandInServer server = StandInSession.start();
        try {
            // With overlays already allowed and the guide marked as seen, the permission dialog
            // and the guide are both skipped.
            ShadowSettings.setCanDrawOverlays(true);
            AppUtils.setGuideShowed(RuntimeEnvironment.getApplication());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            splash.fetchConfigInfo();
            Intent next = awaitStarted(splash);
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertFalse(next.getBooleanExtra("otherClientLogin", false));
        } finally {
            server.stop();
        }
    }

    /** The shown dialog that has the text, once it is shown. */
    private static AlertDialog awaitDialog(String text) {
        // A one-element array lets the lambda store what it finds, since a captured local must be
        // effectively final.
        AlertDialog[] shown = new AlertDialog[1];
        waitFor(() -> {
            // Each poll rescans every dialog shown so far. If several match, the last one in the
            // list wins.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                // The match is a substring test against the joined text of the dialog's whole view
                // tree, so the wanted text may sit in a title or message next to other text.
                if (d instanceof AlertDialog && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) shown[0] = (AlertDialog) d;
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /**
     * Concatenates every TextView's text depth-first, each followed by a newline, whatever its
     * visibility. For a title A over a message B the result is A\nB\n.
     */
    private static String texts(android.view.View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The next screen the splash starts, while the screen clock moves on (it stays at least 2 s). */
    private static Intent awaitStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Each poll advances the main looper by 100 ms, so delayed posts eventually run. About
            // twenty polls cover a 2 s delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity removes the intent from the shadow's queue, so the caller
            // receives it exactly once.
            return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        return next[0];
    }
}
