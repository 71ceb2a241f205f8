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
        PushNotificationMessage message = new PushNotificationMessage();
        message.setConversationType(RongPushClient.ConversationType.PRIVATE);
        message.setObjectName("RC:TxtMsg");
        message.setTargetId("u2");
        message.setSenderId("u2");
        message.setPushTitle("Li Si");
        message.setSourceType(PushNotificationMessage.PushSourceType.FROM_OFFLINE_MESSAGE);

        RongPushClient.setPushEventListener(new PushEventHandler());
        // The notification the app shows for the message; its tap goes through RcePushReceiver.
        new PushEventHandler().preNotificationMessageArrived(app, PushType.RONG, message);
        Intent tap = new Intent(PushNotificationHelper.ACTION_NOTIFICATION_CLICKED).setClass(app, RcePushReceiver.class);
        tap.putExtra("message", message);
        new RcePushReceiver().onReceive(app, tap);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        Uri uri = started.getData();
        assertEquals("rong", uri.getScheme());
        assertEquals("/conversation/private", uri.getPath());
        assertEquals("u2", uri.getQueryParameter("targetId"));
        assertEquals("Li Si", uri.getQueryParameter("title"));
        assertEquals("true", uri.getQueryParameter("isFromPush"));
    }

    @Test
    public void closedUniAppIsReportedThroughTheMainService() throws Exception {
        IBinder binder = Robolectric.buildService(RemoteMainService.class).create().get().onBind(new Intent());
        ClosedApps subscriber = new ClosedApps();
        EventBus.getDefault().register(subscriber);
        try {
            IMainAidlInterface.Stub.asInterface(binder).onUniAppClosed("__UNI__A1");
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        assertEquals(1, subscriber.closed.size());
        assertTrue(subscriber.closed.contains("__UNI__A1"));
    }

    @Test
    public void webProcessReadsTheSessionThroughTheWebService() throws Exception {
        StandInServer server = StandInSession.start();
        try {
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
            ConversationInfoManager.getInstance().setConversationTop(Conversation.ConversationType.PRIVATE, "u2", true, new BooleanCallback() {
                @Override
                public void onTrueOnUiThread() {
                    done.countDown();
                }
            });
            StandInSession.await(done);
            assertTrue(ConversationInfoManager.getInstance().isConversationTop("u2", Conversation.ConversationType.PRIVATE));
        } finally {
            server.stop();
        }
    }

    @Test
    public void lostNetworkIsAnnounced() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        NetState subscriber = new NetState();
        org.greenrobot.eventbus.EventBus.getDefault().register(subscriber);
        try {
            new NetworkConnectChangedReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } finally {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
        }
        assertEquals(1, subscriber.flags.size());
        assertEquals(false, subscriber.flags.get(0).getSuccess());
    }

    @Test
    public void preferencesAreSharedThroughTheProvider() {
        Robolectric.setupContentProvider(MultiProcessSpProvider.class, "com.mivinia.shougangtong.MultiProcessSpProvider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri base = Uri.parse("content://com.mivinia.shougangtong.MultiProcessSpProvider");
        ContentValues values = new ContentValues();
        values.put("skinName", "blue");
        values.put("fontScale", 2);
        resolver.insert(base, values);
        try (Cursor cursor = resolver.query(base.buildUpon().appendPath("skinName").build(), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("blue", cursor.getString(cursor.getColumnIndex(PreferencesProvider.COLUMN_VALUE)));
            assertEquals(1, cursor.getCount());
        }
        resolver.delete(base.buildUpon().appendPath("skinName").build(), null, null);
        try (Cursor cursor = resolver.query(base, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals("fontScale", cursor.getString(cursor.getColumnIndex(PreferencesProvider.COLUMN_KEY)));
        }
    }

    public static class NetState {
        final List<NetResults.NetFlag> flags = new ArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void onNetFlag(NetResults.NetFlag flag) {
            flags.add(flag);
        }
    }

    public static class ClosedApps {
        final List<String> closed = new ArrayList<>();

        public void onEvent(Event.UniappCloseWebEvent event) {
            closed.add(event.uniappId);
        }
    }
}
