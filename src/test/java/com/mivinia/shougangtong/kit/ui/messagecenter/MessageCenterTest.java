/*
 * Exercises the message centre screens under Robolectric against a server that StandInSession
 * starts before each test, with the seeded user logged in. Most tests open a screen, poll until
 * its adapter is filled from the server, lay the list out, check row text, then pass the intent
 * each click recorded to the next buildActivity call: app list, one app's messages, message
 * detail, web page. Other tests call the chat bubble provider, the push-tap handler and the
 * EventBus unread-count event directly. The last two tests send a message through the server's
 * HTTP endpoint and fire two deletes back to back. The announcements and firstRow helpers are
 * shared by several tests.
 */
package com.mivinia.shougangtong.kit.ui.messagecenter;

import static com.mivinia.shougangtong.lib.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.StandInSession;

import io.rong.imkit.model.MessageCenterBean;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Message centre (R1-R6) against its fixed hosts, served by the stand-in on 127.0.0.1:443 through the hosts file. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    /**
     * A new server is started for each test in setUp, and tearDown stops it.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        // Adds a TLS listener on port 443 so that the screens' fixed https hosts, routed here as
        // the class comment says, reach this server.
        server.tls(443);
        // Every test depends on this login, because the server answers with that user's seeded
        // apps, messages and unread counts.
        StandInSession.login("zhangsan", "123456");
    }

    @After
    public void tearDown() throws Exception {
        StandInSession.settle();
        server.stop();
    }

    /** The Announcements app's message list, opened as the message centre opens it. */
    static AppMessageListActivity announcements() {
        MessageCenterBean app = new MessageCenterBean();
        app.setAppid("a1");
        app.setAppName("Announcements");
        // The appMessage extra carries the bean, and its appid a1 is the app the server's data and
        // the other tests refer to.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppMessageListActivity.class).putExtra("appMessage", app);
        // setup drives the activity through create, start and resume before get returns it.
        return Robolectric.buildActivity(AppMessageListActivity.class, intent).setup().get();
    }

    /**
     * A RecyclerView makes no view holders until it has been measured and laid out. This helper
     * lays the list out at 1080 wide and at most 1920 tall, so row 0 has a holder. If the adapter
     * is empty, findViewHolderForAdapterPosition returns null and the itemView access throws.
     */
    static View firstRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void appListShowsAppsWithUnreadCount() throws Exception {
        MessageCenterListActivity activity = Robolectric.buildActivity(MessageCenterListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_message_center);
        // The adapter fills in the background, so the test polls until at least one app row exists
        // before it lays the list out.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() > 0);
        View row = firstRow(list);
        assertEquals("Announcements", ((TextView) row.findViewById(R.id.tv_message_center_item_title)).getText().toString());
        // The unread badge holds text, so the count is compared as the string 2. The main-screen
        // test expects the same total of two unread notices.
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_message_center_item_unread_msg_count)).getText().toString());
    }

    @Test
    public void appMessagesAreListedNewestFirst() throws Exception {
        AppMessageListActivity activity = announcements();
        RecyclerView list = activity.findViewById(R.id.rv_message_center_app_message_search);
        // The test waits for both of a1's messages rather than any row, so the first row is read
        // from the full, sorted list.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 2);
        View row = firstRow(list);
        // The title view joins the title and the body with a newline. Because this is row 0, it
        // must be the newer of the two messages.
        assertEquals("New canteen menu\nThe canteen has a new menu.", ((TextView) row.findViewById(R.id.tv_app_message_title)).getText().toString());
        assertEquals("Zhang San", ((TextView) row.findViewById(R.id.tv_message_center_app_from)).getText().toString());
    }

    @Test
    public void openedMessageShowsItsDetailAndTheLinkOpensInTheWebPage() throws Exception {
        AppMessageListActivity list = announcements();
        RecyclerView rows = list.findViewById(R.id.rv_message_center_app_message_search);
        waitFor(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 2);
        firstRow(rows).performClick();
        // getNextStartedActivity removes the intent that the row click recorded. buildActivity
        // then reuses it, so the detail screen receives the same extras.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(AppMessageInfoActivity.class.getName(), open.getComponent().getClassName());
        AppMessageInfoActivity info = Robolectric.buildActivity(AppMessageInfoActivity.class, open).setup().get();
        assertEquals("Zhang San", ((TextView) info.findViewById(R.id.tv_message_sender)).getText().toString());
        info.findViewById(R.id.rl_ap_msg_to_link).performClick();
        // peekNextStartedActivity waits without removing anything, because the web page can start
        // after a background step. The next line then takes the intent.
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent web = shadowOf(info).getNextStartedActivity();
        assertEquals(com.mivinia.shougangtong.kit.ui.oa.RceWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The message text of the assertion is the URL itself, so a failure shows what was built
        // instead of /apps/a1 with a query.
        assertTrue(web.getStringExtra("URL"), web.getStringExtra("URL").contains("/apps/a1?"));
    }

    @Test
    public void messageCentreBubbleShowsTheAppAndOpensItsPage() {
        // Among the positional arguments are the app id a1, the app name the bubble must show, and
        // the link that the click must forward as the URL extra.
        io.rong.imkit.message.XXZXMessage content = io.rong.imkit.message.XXZXMessage.obtain("Office closed", "m1", "a1", "Announcements",
                "", "0", "Zhang San", "https://app.example/notice/1", "", "token", "", 1, 1, 1);
        io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain("u1", io.rong.imlib.model.Conversation.ConversationType.PRIVATE, content);
        // The message is marked as received and sent, like an incoming message, before it is
        // wrapped in a UIMessage for the provider.
        message.setMessageDirection(io.rong.imlib.model.Message.MessageDirection.RECEIVE);
        message.setSentStatus(io.rong.imlib.model.Message.SentStatus.SENT);
        io.rong.imkit.model.UIMessage ui = io.rong.imkit.model.UIMessage.obtain(message);
        // The provider the app registers for the message type.
        io.rong.imkit.widget.provider.IContainerItemProvider.MessageProvider provider =
                io.rong.imkit.RongContext.getInstance().getMessageTemplate(io.rong.imkit.message.XXZXMessage.class);
        // A plain Activity hosts the bubble, so the intent started by the click is recorded on
        // that activity's shadow.
        android.app.Activity chat = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        View bubble = provider.newView(chat, null);
        provider.bindView(bubble, 0, content, ui);
        assertEquals("Announcements", ((TextView) bubble.findViewById(io.rong.imkit.R.id.rc_msg_link_title)).getText().toString());
        provider.onItemClick(bubble, 0, content, ui);
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals("https://app.example/notice/1", page.getStringExtra("URL"));
        // The intent is resolved through the package manager rather than read from its component,
        // so the check holds whether the intent names its target or relies on a filter.
        assertEquals(com.mivinia.shougangtong.kit.ui.oa.RceWebViewActivity.class.getName(),
                chat.getPackageManager().resolveActivity(page, 0).activityInfo.name);
    }

    @Test
    public void tappedMessageCentrePushOpensTheMessage() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        io.rong.push.notification.PushNotificationMessage push = new io.rong.push.notification.PushNotificationMessage();
        // The object name matches the one the relay test below sends for message-centre messages.
        // The extra JSON supplies the app id, message id, content and sender.
        push.setObjectName("RC:xxzx");
        push.setExtra("{\"appid\":\"a1\",\"msgId\":\"n2\",\"content\":\"New canteen menu\",\"sendUserName\":\"Zhang San\"}");
        // dispatchMessageAction must return true and start the detail screen, which is recorded on
        // the application's shadow and not on an activity.
        assertTrue(new com.mivinia.shougangtong.kit.PushEventHandler().dispatchMessageAction(app, push));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppMessageInfoActivity.class.getName(), started.getComponent().getClassName());
        AppMessageInfoActivity info = Robolectric.buildActivity(AppMessageInfoActivity.class, started).setup().get();
        // The content field from the push extra has to reach the detail screen's body text.
        assertEquals("New canteen menu", ((TextView) info.findViewById(R.id.tv_message_content)).getText().toString());
    }

    /**
     * EventBus subscriber for setXXZXUnreadCount. count stays null until the first event arrives,
     * and the test polls on that null.
     */
    public static class UnreadTotal {
        Integer count;

        public void onEventMainThread(io.rong.imkit.model.Event.setXXZXUnreadCount event) {
            count = event.count;
        }
    }

    @Test
    public void mainScreenFetchesTheMessageCentreUnreadTotal() {
        UnreadTotal total = new UnreadTotal();
        // The subscriber registers before MainActivity is built, so an event posted during setup
        // is not missed. The finally block unregisters it, so the default bus does not keep this
        // object after the test.
        io.rong.eventbus.EventBus.getDefault().register(total);
        try {
            Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.MainActivity.class).setup();
            // Both seeded message-centre notices are unread for zhangsan.
            waitFor(() -> total.count != null);
            assertEquals(2, total.count.intValue());
        } finally {
            io.rong.eventbus.EventBus.getDefault().unregister(total);
        }
    }

    @Test
    public void appRowOnTheChatsTabLeadsToItsMessagesAndTheLinkCarriesTheToken() throws Exception {
        // The Announcements app account writes to zhangsan through the relay, as the backend does.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server.port() + "/im/send").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The content field is itself JSON carried in a string, so its quotes are escaped once for
        // the string and once more for Java.
        c.getOutputStream().write(("{\"from\":\"a1\",\"to\":\"u1\",\"conversationType\":7,\"objectName\":\"RC:xxzx\",\"content\":"
                + "\"{\\\"content\\\":\\\"New canteen menu\\\",\\\"appid\\\":\\\"a1\\\",\\\"msgId\\\":\\\"n2\\\"}\"}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // A 200 response confirms the server took the message before the chats tab is read.
        assertEquals(200, c.getResponseCode());
        com.mivinia.shougangtong.kit.ui.MainActivity main = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.chatsTab();
        android.widget.ListView chats = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.rows(main);
        // Finds the public-service conversation row whose target is a1, which the posted message
        // should have created.
        int row = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.position(chats, io.rong.imlib.model.Conversation.ConversationType.APP_PUBLIC_SERVICE, "a1");
        chats.performItemClick(chats.getAdapter().getView(row, null, chats), row, row);
        // ChatsTabTest.started fetches the intent that the previous click started for the given
        // class. Each following screen is built from it in the same way.
        MessageCenterListActivity centre = Robolectric.buildActivity(MessageCenterListActivity.class, com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.started(main, MessageCenterListActivity.class)).setup().get();

        RecyclerView apps = centre.findViewById(R.id.rv_message_center);
        waitFor(() -> ((BaseQuickAdapter<?, ?>) apps.getAdapter()).getData().size() > 0);
        String sent = ((TextView) firstRow(apps).findViewById(R.id.tv_message_center_item_date)).getText().toString();
        // The date column must read as a four-digit year followed by two-digit month, day, hour,
        // minute and second, for example 2024-01-05 09:03:07.
        assertTrue(sent, sent.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        firstRow(apps).performClick();
        AppMessageListActivity list = Robolectric.buildActivity(AppMessageListActivity.class, com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.started(centre, AppMessageListActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_message_center_app_message_search);
        waitFor(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 2);
        firstRow(rows).performClick();
        AppMessageInfoActivity info = Robolectric.buildActivity(AppMessageInfoActivity.class, com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.started(list, AppMessageInfoActivity.class)).setup().get();
        info.findViewById(R.id.rl_ap_msg_to_link).performClick();
        String url = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.started(info, com.mivinia.shougangtong.kit.ui.oa.RceWebViewActivity.class).getStringExtra("URL");
        // This test is stricter than the earlier link test: the query must begin with usertoken.
        assertTrue(url, url.contains("/apps/a1?usertoken="));
    }

    @Test
    public void deletingTwoMessagesOneAfterTheOtherRemovesBoth() throws Exception {
        AppMessageListActivity activity = announcements();
        RecyclerView list = activity.findViewById(R.id.rv_message_center_app_message_search);
        waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 2);
        // The returned row is not needed here. The call lays the list out so both rows get view
        // holders for the long clicks below.
        firstRow(list);
        // both deletes are tapped before the first answer arrives
        for (int row = 0; row < 2; row++) {
            list.findViewHolderForAdapterPosition(row).itemView.performLongClick();
            // Each long click opens a popup, and its first child is the delete entry labelled 删除.
            TextView delete = (TextView) ((android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
            assertEquals("删除", delete.getText().toString());
            // Both deletes are clicked inside the loop without waiting, so the second request is
            // sent before the first one is answered.
            delete.performClick();
        }
        // messageList is the activity's own list. Both rows must leave it, even though the two
        // requests overlap.
        waitFor(() -> activity.messageList.isEmpty());
        // After pending work is settled, the list is checked again, so it must still be empty once
        // every outstanding response has run.
        StandInSession.settle();
        assertEquals(0, activity.messageList.size());
    }
}
