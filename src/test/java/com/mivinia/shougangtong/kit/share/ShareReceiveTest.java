/*
 * Tests the screen that receives text shared from other apps. Each test runs against a server
 * started through StandInSession; setUp logs in and tearDown stops the server. The first test
 * seeds a conversation by posting a text message from u2 to u1 to the server's /im/send relay and
 * waits until the IM client lists it. It then shares text that contains a link, taps the first
 * chat row and confirms the dialog, and polls the relay's /im/pull for u2 until the link's key
 * shows up. The second test checks that text without a link does not leave the loading dialog
 * showing. Both tests rely on until for every asynchronous step.
 */
package com.mivinia.shougangtong.kit.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.StandInSession;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** A link shared from another app is sent to a chat chosen on the app's share screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareReceiveTest {
    /**
     * Set in setUp and stopped in tearDown, so each test gets its own server.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the relay holds for a user. */
    String received(String userId) throws Exception {
        // Returns everything the relay holds for the user from the start (since=0) as one UTF-8
        // string. Callers only search it for a substring.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/im/pull?userId=" + userId + "&since=0").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Polls up to 500 times. Each pass moves the main looper 100 ms forward in virtual time and
     * sleeps 20 ms in real time, so network and IM threads can make progress. That gives at most
     * about 10 s of wall time before the final assertion fails.
     */
    static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The chat has to exist before the share screen opens, because that screen lists recent
     * conversations.
     */
    @Test
    public void sharedLinkIsSentToTheChosenChat() throws Exception {
        // Li Si wrote first, so his chat is among the recent ones the share screen lists.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/im/send").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Unlike the relay posts in MainActivityTest, the "content" field here is a JSON string
        // that holds escaped JSON, not a nested object.
        c.getOutputStream().write("{\"from\":\"u2\",\"to\":\"u1\",\"conversationType\":1,\"objectName\":\"RC:TxtMsg\",\"content\":\"{\\\"content\\\":\\\"hello\\\"}\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        // A one-element array lets the anonymous callback write the flag. Because it is set with
        // |=, a later callback that finds nothing cannot clear it.
        boolean[] has = new boolean[1];
        until(() -> {
            // Each poll starts a new asynchronous query, so a match may only be seen on a later
            // pass.
            io.rong.imlib.RongIMClient.getInstance().getConversationList(new io.rong.imlib.RongIMClient.ResultCallback<java.util.List<io.rong.imlib.model.Conversation>>() {
                @Override
                public void onSuccess(java.util.List<io.rong.imlib.model.Conversation> list) {
                    for (io.rong.imlib.model.Conversation conversation : list) has[0] |= "u2".equals(conversation.getTargetId());
                }

                @Override
                public void onError(io.rong.imlib.RongIMClient.ErrorCode e) {
                }
            });
            return has[0];
        });

        // The key k42 is the marker searched for later in what the relay delivered to u2.
        String link = "http://127.0.0.1:" + server.port() + "/QR.html?key=k42";
        Intent share = new Intent(RuntimeEnvironment.getApplication(), SharedReceiverActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see " + link);
        SharedReceiverActivity activity = Robolectric.buildActivity(SharedReceiverActivity.class, share).setup().get();
        RecyclerView list = activity.findViewById(R.id.rce_share_rv);
        // Waits for both adapter items and laid-out child views, because getChildAt(0) below needs
        // a bound row and not just data.
        until(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);

        View row = list.getChildAt(0);
        row.performClick();
        // Tapping the row opens a confirmation dialog; only its OK button sends the shared text.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_ok).performClick();

        // Any failure while reading the relay counts as "not yet", so a busy server does not end
        // the poll early.
        until(() -> {
            try {
                return received("u2").contains("k42");
            } catch (Exception e) {
                return false;
            }
        });
        // The share screen closes itself once the message has gone.
        until(activity::isFinishing);
    }

    /**
     * The loading dialog is taken as the latest dialog right after setup. The test fails through
     * until's assertion if that dialog is still showing after the polling ends.
     */
    @Test
    public void sharedTextWithoutALinkDoesNotLeaveTheLoadingDialogUp() throws Exception {
        Intent share = new Intent(RuntimeEnvironment.getApplication(), SharedReceiverActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "just some words");
        Robolectric.buildActivity(SharedReceiverActivity.class, share).setup();
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        until(() -> !loading.isShowing());
    }
}
