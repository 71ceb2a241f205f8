/*
 * Checks two ways a chat leads to a web page, with the app logged in as u1 against a fresh
 * StandInServer. In the first, an app account's detail screen hands its page URL to the kit's
 * declared web-view activity. In the second, a quoted link message is replied to, and the quote in
 * that reply opens the same URL. The static row, bubble and started helpers come from
 * ChatTapsAndCardsTest, and openChat, typeAndSend and waitFor from ChatTest, so each test opens a
 * chat, waits for rows, acts on a bubble and collects the started intent.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import static com.mivinia.shougangtong.kit.ui.chat.ChatTapsAndCardsTest.bubble;
import static com.mivinia.shougangtong.kit.ui.chat.ChatTapsAndCardsTest.row;
import static com.mivinia.shougangtong.kit.ui.chat.ChatTapsAndCardsTest.started;
import static com.mivinia.shougangtong.kit.ui.chat.ChatTest.openChat;
import static com.mivinia.shougangtong.kit.ui.chat.ChatTest.typeAndSend;
import static com.mivinia.shougangtong.kit.ui.chat.ChatTest.waitFor;
import static com.mivinia.shougangtong.kit.ui.chat.ChatTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.rongcloud.ContactsAndFriendsTest;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.error.ProviderConfig;
import com.mivinia.shougangtong.lib.StandInSession;

import io.rong.message.ReferenceMessage;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** Links out of chats, as zhangsan (u1): an app account's page (E4) through the kit's web view action, a quoted link (D8). */
@RunWith(RobolectricTestRunner.class)
public class ChatLinksTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
    }

    @After
    public void tearDown() throws Exception {
        // settle runs before the server stops, so work still queued from the test is drained while
        // the server is up.
        StandInSession.settle();
        server.stop();
    }

    @Test
    public void appAccountsPageOpensInTheKitsDeclaredWebView() throws Exception {
        ChatActivity chat = openChat("app_public_service", "a1", "Announcements");
        // The chat's option button opens the account's detail screen.
        ContactsAndFriendsTest.click(chat.getWindow().getDecorView(), R.id.imgbtn_chat_option);
        Intent details = started(chat);
        assertEquals(PublicServiceChatDetailActivity.class.getName(), details.getComponent().getClassName());
        PublicServiceChatDetailActivity detail = Robolectric.buildActivity(PublicServiceChatDetailActivity.class, details).setup().get();
        // Waits for the account's name, so the detail screen has loaded before its portrait is
        // tapped.
        waitFor(() -> withText(detail.getWindow().getDecorView(), "Company announcements") != null);
        StandInSession.settle();

        // "open its page": the account's portrait
        detail.findViewById(R.id.userPortrait).performClick();
        Intent page = started(detail);
        // The URL is built from the server's port and the account id a1.
        assertEquals("http://127.0.0.1:" + server.port() + "/apps/a1", page.getStringExtra("url"));
        // Resolving through the package manager checks the manifest: some activity must declare
        // the intent's action, and it must be the kit's web view.
        ResolveInfo screen = detail.getPackageManager().resolveActivity(page, 0);
        assertNotNull("nothing answers " + page.getAction(), screen);
        assertEquals(io.rong.imkit.tools.RongWebviewActivity.class.getName(), screen.activityInfo.name);
    }

    @Test
    public void quotedLinkShowsInTheReplyAndOpens() throws Exception {
        // The message providers and long-press actions, as the splash registers them after log-in.
        ProviderConfig.init(RuntimeEnvironment.getApplication());
        ChatActivity chat = openChat("private", "u2", "Li Si");
        // The link message goes through the relay as the second user would send it; its contentUrl
        // is the page the quote must open.
        ChatTest.sendAsLisi(server.port(), "Custom:LinkMsg", "{\"title\":\"Quarterly report\",\"subTitle\":\"Q3\",\"contentUrl\":\"http://127.0.0.1:"
                + server.port() + "/apps/a1\",\"imageUrl\":\"\"}");

        // Long-press the link, quote it, reply.
        bubble(row(chat, m -> m.getContent() instanceof io.rong.imkit.message.CustomLinkMessage)).performLongClick();
        // The long-press shows an AlertDialog of actions; the loop clicks every item whose text
        // equals the reference action's string.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getCount(); i++) {
            if (chat.getString(R.string.rce_reference).equals(options.getItemAtPosition(i))) options.performItemClick(null, i, i);
        }
        // the reply bar takes the quote a moment after the action (ChatFragment posts it)
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        typeAndSend(chat, "Worth a read");

        // The reply is the ReferenceMessage row, and its quoted part is found by the link's title.
        View reply = bubble(row(chat, m -> m.getContent() instanceof ReferenceMessage));
        View quoted = ChatTapsAndCardsTest.containing(reply, "Quarterly report");
        assertNotNull("the reply shows no quoted link", quoted);
        quoted.performClick();
        Intent page = started(chat);
        assertEquals("http://127.0.0.1:" + server.port() + "/apps/a1", page.getStringExtra("url"));
    }
}
