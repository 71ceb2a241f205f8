/*
 * Drives background parts of the app directly under Robolectric. A push message's notification tap
 * is handed to RcePushReceiver and the started intent is checked. The main and web services are
 * bound in-process through their AIDL stubs. Conversation and device settings are written and read
 * through the server StandInSession starts. The network receiver and the preferences provider are
 * called without the system. Tests that need a server start one, clear the login listeners, log
 * in, and stop the server in a finally block. fromOtherDevice plays a second log-in over plain
 * HTTP, so the app can see changes made elsewhere, and the subscriber classes collect events
 * posted on the two event buses.
 */
package com.mivinia.shougangtong.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.mivinia.common.net.event.NetResults;
import com.mivinia.common.receiver.NetworkConnectChangedReceiver;
import com.mivinia.shougangtong.kit.contentProvider.MultiProcessSpProvider;
import com.mivinia.shougangtong.kit.service.RemoteMainService;
import com.mivinia.shougangtong.kit.service.RemoteService;
import com.mivinia.shougangtong.kit.ui.util.PreferencesProvider;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.ConversationInfoManager;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.StandInSession;
import com.mivinia.shougangtong.lib.model.Event;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Background parts (Y): push notification routing, the AIDL services of the main process, conversation settings kept on the server, the network watch, preferences shared between processes. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundComponentsTest {

    @Test
    public void tappedChatNotificationOpensItsConversation() {
        Application app = RuntimeEnvironment.getApplication();
        // A private text message from u2 that came in while offline; the assertions below expect
        // these fields to come back in the conversation link.
        PushNotificationMessage message = new PushNotificationMessage();
        message.setConversationType(RongPushClient.ConversationType.PRIVATE);
        message.setObjectName("RC:TxtMsg");
        message.setTargetId("u2");
        message.setSenderId("u2");
        message.setPushTitle("Li Si");
        message.setSourceType(PushNotificationMessage.PushSourceType.FROM_OFFLINE_MESSAGE);

        // The listener is set before the notification is built, so the push client and the handler
        // called directly share the same handler type.
        RongPushClient.setPushEventListener(new PushEventHandler());
        // The notification the app shows for the message; its tap goes through RcePushReceiver.
        new PushEventHandler().preNotificationMessageArrived(app, PushType.RONG, message);
        Intent tap = new Intent(PushNotificationHelper.ACTION_NOTIFICATION_CLICKED).setClass(app, RcePushReceiver.class);
        tap.putExtra("message", message);
        // The receiver is called directly, not through a broadcast, so the activity it starts is
        // at once in the application shadow's queue of started intents.
        new RcePushReceiver().onReceive(app, tap);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        Uri uri = started.getData();
        // The conversation is opened through a rong: link whose path holds the conversation type,
        // with the target, the title and the isFromPush flag in the query.
        assertEquals("rong", uri.getScheme());
        assertEquals("/conversation/private", uri.getPath());
        assertEquals("u2", uri.getQueryParameter("targetId"));
        assertEquals("Li Si", uri.getQueryParameter("title"));
        assertEquals("true", uri.getQueryParameter("isFromPush"));
    }

    @Test
    public void closedUniAppIsReportedThroughTheMainService() throws Exception {
        // onBind is called directly on the created service. Stub.asInterface on a binder in the
        // same process gives back the local implementation, so the AIDL call below runs
        // synchronously.
        IBinder binder = Robolectric.buildService(RemoteMainService.class).create().get().onBind(new Intent());
        ClosedApps subscriber = new ClosedApps();
        // ClosedApps is registered on the io.rong EventBus, not on the greenrobot bus that
        // NetState uses. The finally block unregisters it even when the call throws, so no later
        // test gets its events.
        EventBus.getDefault().register(subscriber);
        try {
            IMainAidlInterface.Stub.asInterface(binder).onUniAppClosed("__UNI__A1");
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        // Exactly one close event must arrive, carrying the id passed to onUniAppClosed.
        assertEquals(1, subscriber.closed.size());
        assertTrue(subscriber.closed.contains("__UNI__A1"));
    }

    @Test
    public void webProcessReadsTheSessionThroughTheWebService() throws Exception {
        StandInServer server = StandInSession.start();
        try {
            // Starts from an empty list of login listeners, so that only what this test registers
            // reacts to the log-in.
            LoginManager.getInstance().clearListeners();
            StandInSession.login("zhangsan", "123456");
            // The user id is the IM client's, known once it has connected after the log-in.
            long end = System.currentTimeMillis() + 20000;
            while (RongIM.getInstance().getCurrentUserId() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            IBinder binder = Robolectric.buildService(RemoteService.class).create().get().onBind(new Intent());
            IWebAidlInterface session = IWebAidlInterface.Stub.asInterface(binder);
            // The web service must report the same user as the main process: the id the IM client
            // holds, and the name AppSession holds.
            assertEquals("u1", session.getCurrentUserId());
            assertEquals(AppSession.getInstance().getUserName(), session.getUserName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void conversationPinnedOnTheServerIsPinnedLocally() throws Exception {
        StandInServer server = StandInSession.start();
        try {
            LoginManager.getInstance().clearListeners();
            StandInSession.login("zhangsan", "123456");
            CountDownLatch done = new CountDownLatch(1);
            // Only success counts the latch down. A failed pin leaves await to end the wait, and
            // the assertion below then fails.
            ConversationInfoManager.getInstance().setConversationTop(Conversation.ConversationType.PRIVATE, "u2", true, new BooleanCallback() {
                @Override
                public void onTrueOnUiThread() {
                    done.countDown();
                }
            });
            StandInSession.await(done);
            // Setting the pin through the server must also mark the conversation as pinned in the
            // local state read back here.
            assertTrue(ConversationInfoManager.getInstance().isConversationTop("u2", Conversation.ConversationType.PRIVATE));
        } finally {
            server.stop();
        }
    }

    /** The same user on another device (a second log-in) sends a request to the stand-in server; returns the answer's body. */
    static String fromOtherDevice(StandInServer server, String method, String path, String body) throws Exception {
        // Holds the session cookie from the first answer. It is null during the login call, so
        // that call goes without one.
        String cookie = null;
        String answer = null;
        // Two calls in order: a login as the same user, then the request asked for. Only the last
        // call's body is returned.
        for (String[] call : new String[][]{{"POST", "/user/login", "{\"username\":\"zhangsan\",\"password\":\"123456\"}"}, {method, path, body}}) {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server.port() + "/rce-api" + call[1]).openConnection();
            c.setRequestMethod(call[0]);
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            // A null body means no request body is written, as with GET.
            if (call[2] != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (java.io.OutputStream o = c.getOutputStream()) {
                    o.write(call[2].getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
            assertEquals(200, c.getResponseCode());
            // Only the login answer's Set-Cookie header is kept; it is sent back as-is with the
            // second call.
            if (cookie == null) cookie = c.getHeaderField("Set-Cookie");
            try (java.io.InputStream in = c.getInputStream()) {
                answer = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        }
        return answer;
    }

    @Test
    public void conversationSettingsFromAnotherDeviceAreFetched() throws Exception {
        StandInServer server = StandInSession.start();
        try {
            LoginManager.getInstance().clearListeners();
            StandInSession.login("zhangsan", "123456");
            // Another client mutes conversation 1 with u3 on the server before the app asks, so
            // the app can only learn of it by fetching.
            fromOtherDevice(server, "PUT", "/conversation/notdisturb", "{\"conversation_type\":1,\"target_id\":\"u3\",\"not_disturb\":1}");
            List<List<com.mivinia.shougangtong.lib.model.ConversationInfo>> got = new ArrayList<>();
            CountDownLatch done = new CountDownLatch(1);
            // A timestamp of 0 asks for the list from the start. Both callbacks count the latch
            // down, so a failure ends the wait with got left empty.
            ConversationInfoManager.getInstance().fetchConversationInfoListFromServer(0L, new com.mivinia.shougangtong.lib.SimpleResultCallback<List<com.mivinia.shougangtong.lib.model.ConversationInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<com.mivinia.shougangtong.lib.model.ConversationInfo> list) {
                    got.add(list);
                    done.countDown();
                }

                @Override
                public void onFailOnUiThread(com.mivinia.shougangtong.lib.RceErrorCode errorCode) {
                    done.countDown();
                }
            });
            StandInSession.await(done);
            assertEquals(1, got.size());
            // The first entry of the fetched list must be u3, marked as muted.
            assertEquals("u3", got.get(0).get(0).getTargetId());
            assertTrue(got.get(0).get(0).isMute());
        } finally {
            server.stop();
        }
    }

    /** The other-device screen once its status from the server is shown (its box then reacts to taps). */
    static android.widget.CheckBox notifyBoxOfDevicesScreen() {
        // Builds a fresh screen on each call, so a later call reads the state the screen loads
        // again from the server.
        com.mivinia.shougangtong.kit.ui.login.MoreDevicesManagerActivity screen = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.login.MoreDevicesManagerActivity.class).setup().get();
        android.widget.CheckBox box = org.robolectric.util.ReflectionHelpers.getField(screen, "notifyBox");
        long end = System.currentTimeMillis() + 20000;
        // The private listener field of the CheckBox stays null until the screen has set its
        // listener, which the helper's comment ties to the server's status being shown. The wait
        // gives up with an AssertionError after 20 seconds.
        while (org.robolectric.util.ReflectionHelpers.getField(box, "mOnCheckedChangeListener") == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
        return box;
    }

    @Test
    public void phoneNotificationsWhileOnAnotherDeviceAreKeptOnTheServer() throws Exception {
        StandInServer server = StandInSession.start();
        try {
            LoginManager.getInstance().clearListeners();
            StandInSession.login("zhangsan", "123456");
            android.widget.CheckBox box = notifyBoxOfDevicesScreen();
            // Before the change, phone notifications while on another device are off.
            assertEquals(false, box.isChecked());
            box.performClick();
            // Reads the settings as another client sees them. The read is repeated, with the main
            // looper idled and 20 ms pauses, until mobile_notify is "true" or 20 seconds have
            // passed.
            String status = fromOtherDevice(server, "GET", "/usetting/multiclient/", null);
            long end = System.currentTimeMillis() + 20000;
            while (!status.contains("{\"name\":\"mobile_notify\",\"value\":\"true\"}") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                status = fromOtherDevice(server, "GET", "/usetting/multiclient/", null);
            }
            // A newly opened screen must show the setting that was kept on the server as checked.
            assertTrue(notifyBoxOfDevicesScreen().isChecked());
        } finally {
            server.stop();
        }
    }

    @Test
    public void chatShowsThatThePeerIsOnlineOnThePhone() throws Exception {
        StandInServer server = StandInSession.start();
        try {
            LoginManager.getInstance().clearListeners();
            StandInSession.login("zhangsan", "123456");
            // Li Si logs in on his phone.
            java.net.HttpURLConnection login = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server.port() + "/rce-api/user/login").openConnection();
            login.setRequestMethod("POST");
            login.setDoOutput(true);
            login.setRequestProperty("Content-Type", "application/json");
            try (java.io.OutputStream o = login.getOutputStream()) {
                o.write("{\"username\":\"lisi\",\"password\":\"123456\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            assertEquals(200, login.getResponseCode());
            // Opens a private chat with u2 through the same kind of rong: link that a notification
            // tap produces.
            Uri chat = Uri.parse("rong://" + RuntimeEnvironment.getApplication().getPackageName() + "/conversation/private?targetId=u2&title=Li%20Si");
            com.mivinia.shougangtong.kit.ui.chat.ChatActivity screen = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.chat.ChatActivity.class, new Intent(Intent.ACTION_VIEW, chat)).setup().get();
            // The status icon of the chat's action bar.
            android.widget.ImageView status = org.robolectric.util.ReflectionHelpers.getField(screen, "loginStatusIcon");
            // The test passes once the action bar's status icon is shown with an image, that is,
            // once the chat has learned the peer's state.
            StandInSession.waitFor(() -> status.getVisibility() == android.view.View.VISIBLE && status.getDrawable() != null);
        } finally {
            server.stop();
        }
    }

    @Test
    public void tappedMultiClientNoticeWhileThePcIsLockedOpensTheLockNotice() throws Exception {
        StandInServer server = StandInSession.start();
        try {
            LoginManager.getInstance().clearListeners();
            StandInSession.login("zhangsan", "123456");
            // The PC client locks its screen.
            fromOtherDevice(server, "POST", "/user/multi_client/lock_screen", "{}");
            Application app = RuntimeEnvironment.getApplication();
            PushNotificationMessage message = new PushNotificationMessage();
            // Only the object name and the source are set; the tap is routed by the message type,
            // without a conversation.
            message.setObjectName("RCE:MultiClient");
            message.setSourceType(PushNotificationMessage.PushSourceType.FROM_OFFLINE_MESSAGE);
            RongPushClient.setPushEventListener(new PushEventHandler());
            Intent tap = new Intent(PushNotificationHelper.ACTION_NOTIFICATION_CLICKED).setClass(app, RcePushReceiver.class);
            tap.putExtra("message", message);
            new RcePushReceiver().onReceive(app, tap);
            java.util.concurrent.atomic.AtomicReference<Intent> started = new java.util.concurrent.atomic.AtomicReference<>();
            // The screen may be started after asynchronous work, so started intents are polled.
            // Each poll takes an intent off the queue, and the last one taken is the one checked.
            StandInSession.waitFor(() -> {
                started.set(shadowOf(app).getNextStartedActivity());
                return started.get() != null;
            });
            assertEquals(com.mivinia.shougangtong.kit.ui.login.RCEMultiClientActivity.class.getName(), started.get().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void lostNetworkIsAnnounced() {
        Application app = RuntimeEnvironment.getApplication();
        // With no networks left, one change must be announced once, as not successful.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        List<NetResults.NetFlag> flags = announcedOnNetworkChange(app);
        assertEquals(1, flags.size());
        assertEquals(false, flags.get(0).getSuccess());
    }

    @Test
    public void networkStillConnectingIsNotAnnouncedAsAvailable() {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.clearAllNetworks();
        // One Wi-Fi network that is reported as available but still in CONNECTING. It must still
        // be announced as not successful, so only a connected network counts.
        connectivity.addNetwork(org.robolectric.shadows.ShadowNetwork.newInstance(1), org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTING));
        List<NetResults.NetFlag> flags = announcedOnNetworkChange(app);
        assertEquals(1, flags.size());
        assertEquals(false, flags.get(0).getSuccess());
    }

    @Test
    public void preferencesAreSharedThroughTheProvider() {
        // Registers the provider under the authority the URIs below use.
        Robolectric.setupContentProvider(MultiProcessSpProvider.class, "com.mivinia.shougangtong.MultiProcessSpProvider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri base = Uri.parse("content://com.mivinia.shougangtong.MultiProcessSpProvider");
        ContentValues values = new ContentValues();
        values.put("skinName", "blue");
        values.put("fontScale", 2);
        // One insert stores two keys. A query with a key as the last path segment returns only
        // that key's row.
        resolver.insert(base, values);
        try (Cursor cursor = resolver.query(base.buildUpon().appendPath("skinName").build(), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("blue", cursor.getString(cursor.getColumnIndex(PreferencesProvider.COLUMN_VALUE)));
            assertEquals(1, cursor.getCount());
        }
        // Deleting skinName leaves one row in the full listing, and that row is fontScale.
        resolver.delete(base.buildUpon().appendPath("skinName").build(), null, null);
        try (Cursor cursor = resolver.query(base, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals("fontScale", cursor.getString(cursor.getColumnIndex(PreferencesProvider.COLUMN_KEY)));
        }
    }

    /** The network states the receiver announces for one connectivity change. */
    static List<NetResults.NetFlag> announcedOnNetworkChange(Application app) {
        // Uses the greenrobot EventBus, not the io.rong one. Events are collected only while
        // onReceive runs, so only flags posted during that call are counted.
        NetState subscriber = new NetState();
        org.greenrobot.eventbus.EventBus.getDefault().register(subscriber);
        try {
            // The receiver is called directly with the connectivity action, without a system
            // broadcast.
            new NetworkConnectChangedReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } finally {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
        }
        return subscriber.flags;
    }

    public static class NetState {
        final List<NetResults.NetFlag> flags = new ArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void onNetFlag(NetResults.NetFlag flag) {
            flags.add(flag);
        }
    }

    /**
     * Collects the ids of closed apps from the io.rong EventBus, which delivers to its onEvent
     * method.
     */
    public static class ClosedApps {
        final List<String> closed = new ArrayList<>();

        public void onEvent(Event.UniappCloseWebEvent event) {
            closed.add(event.uniappId);
        }
    }
}
