package com.mivinia.shougangtong.kit.ui.chat;

import static com.mivinia.shougangtong.lib.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.lib.StandInSession;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** The chats tab (C, D1) as zhangsan (u1), with Li Si (u2) writing to him and in the group "Project Team" (g1). */
@RunWith(RobolectricTestRunner.class)
public class ChatsTabTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
    }

    @After
    public void tearDown() throws Exception {
        StandInSession.settle();
        server.stop();
    }

    /** The main screen on the chats tab, once its start-up calls have answered (the start page the server keeps may turn it to another tab). */
    public static MainActivity chatsTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.INITIAL_TAB_INDEX, MainActivity.TAB_CHATS_INDEX)).setup().get();
        StandInSession.settle();
        main.findViewById(com.mivinia.shougangtong.kit.R.id.tiiv_chat).performClick();
        return main;
    }

    /** The chats tab with that item of its "+" menu tapped. */
    public static MainActivity plusMenuItem(int item) throws Exception {
        MainActivity main = chatsTab();
        main.findViewById(com.mivinia.shougangtong.kit.R.id.base_title_right_button_2).performClick();
        android.widget.PopupWindow menu = org.robolectric.util.ReflectionHelpers.getField(main, "addPopupMenu");
        menu.getContentView().findViewById(item).performClick();
        return main;
    }

    /** The position of the conversation's row on the chats tab, once it is listed. */
    public static int position(ListView list, Conversation.ConversationType type, String targetId) {
        AtomicReference<Integer> found = new AtomicReference<>();
        waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                UIConversation c = (UIConversation) list.getAdapter().getItem(i);
                if (c.getConversationType() == type && targetId.equals(c.getConversationTargetId())) found.set(i);
            }
            return found.get() != null;
        });
        return found.get();
    }

    public static ListView rows(MainActivity main) {
        return main.findViewById(main.getResources().getIdentifier("rc_list", "id", main.getPackageName()));
    }

    /** Li Si sends a text to zhangsan or to a group through the relay, as his client would. */
    public static void lisiSays(int port, Conversation.ConversationType type, String to, String text) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + port + "/im/send").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (java.io.OutputStream o = c.getOutputStream()) {
            o.write(("{\"from\":\"u2\",\"to\":\"" + to + "\",\"conversationType\":" + type.getValue()
                    + ",\"objectName\":\"RC:TxtMsg\",\"content\":\"{\\\"content\\\":\\\"" + text + "\\\"}\"}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** The next start of that screen (by the activity or the app), waiting for it; other starts on the way (permission requests) are passed over. */
    public static Intent started(android.app.Activity activity, Class<?> screen) {
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(() -> {
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null
                    || (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                android.content.pm.ResolveInfo to = activity.getPackageManager().resolveActivity(next, 0);
                if (to != null && screen.getName().equals(to.activityInfo.name)) {
                    found.set(next);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    @Test
    public void groupRowShowsTheGroupsName() throws Exception {
        lisiSays(server.port(), Conversation.ConversationType.GROUP, "g1", "Kick-off on Monday");
        MainActivity main = chatsTab();
        ListView list = rows(main);
        int row = position(list, Conversation.ConversationType.GROUP, "g1");
        waitFor(() -> ChatTest.withText(list.getAdapter().getView(row, null, list), "Project Team") != null);
    }

    @Test
    public void firstTapsOpenTheSearchAndTheChatDetails() throws Exception {
        lisiSays(server.port(), Conversation.ConversationType.PRIVATE, "u1", "Lunch?");
        MainActivity main = chatsTab();
        main.findViewById(R.id.rl_main_search).performClick();
        started(main, cn.rongcloud.searchx.SearchCenterActivity.class);

        ListView list = rows(main);
        int row = position(list, Conversation.ConversationType.PRIVATE, "u2");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started(main, ChatActivity.class)).setup().get();
        chat.findViewById(R.id.imgbtn_chat_option).performClick();
        started(chat, PrivateChatDetailActivity.class);
    }
}
