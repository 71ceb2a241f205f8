/*
 * Exercises what taps, long-presses and the input bar do in a private chat between u1 (the app)
 * and u2. Each test runs on a fresh StandInServer, and setUp runs ProviderConfig.init so that
 * message providers and click handling exist. Incoming messages are posted through the server's
 * relay. row finds a message's row by polling the fragment's adapter and building that row's view
 * fresh, bubble takes the provider's view out of the row's ViewHolder, and started waits for the
 * next intent the chat or the application launched. relayed reads back what u1 sent to a user
 * through the relay, and ChatLinksTest reuses the static helpers.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import static com.mivinia.shougangtong.kit.ui.chat.ChatTest.fragment;
import static com.mivinia.shougangtong.kit.ui.chat.ChatTest.openChat;
import static com.mivinia.shougangtong.kit.ui.chat.ChatTest.waitFor;
import static com.mivinia.shougangtong.kit.ui.chat.ChatTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivinia.shougangtong.kit.error.ProviderConfig;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.StandInSession;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Conversation;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Taps on chat rows (D9), server message types (D13), voice to text (D12), contact cards (D14) and stickers, as zhangsan (u1) with Li Si (u2). */
@RunWith(RobolectricTestRunner.class)
public class ChatTapsAndCardsTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
        // The message providers, click handling and extension modules, as the splash registers them after log-in.
        ProviderConfig.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Li Si sends through the relay, as his client would. */
    void sendAsLisi(String objectName, String content) throws Exception {
        // Delegates to ChatTest with this test's server port.
        ChatTest.sendAsLisi(server.port(), objectName, content);
    }

    /** The contents of the messages from zhangsan with that object name that the relay holds for a user, joined. */
    String relayed(String userId, String objectName) {
        // Pulls the user's whole queue and joins the contents of u1's messages with that object
        // name, giving an empty string when there are none. IOException becomes AssertionError, so
        // the method declares no checked exception and can be called from lambdas.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/im/pull?userId=" + userId + "&since=0").openConnection();
            StringBuilder found = new StringBuilder();
            try (InputStream in = c.getInputStream()) {
                for (com.google.gson.JsonElement e : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("messages")) {
                    JsonObject m = e.getAsJsonObject();
                    if ("u1".equals(m.get("from").getAsString()) && objectName.equals(m.get("objectName").getAsString())) found.append(m.get("content").getAsString());
                }
            }
            return found.toString();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search for the first ListView at or under the view, null when there is none; row
     * passes the result to getView as the parent.
     */
    static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The chat's row for the first message that matches, once the chat shows it. */
    static View row(ChatActivity chat, Predicate<UIMessage> which) {
        ChatFragment fragment = fragment(chat);
        AtomicReference<View> row = new AtomicReference<>();
        // waitFor repeats the scan until something matches. getView with a null convertView builds
        // a new row each time, so the returned view reflects the message's state at that moment.
        waitFor(() -> {
            for (int i = 0; i < fragment.adapter.getCount(); i++) {
                // The predicate runs on each adapter item in order and may record the item it
                // matched, as the voice test does.
                if (which.test(fragment.adapter.getItem(i))) {
                    row.set(fragment.adapter.getView(i, null, list(fragment.getView())));
                    return true;
                }
            }
            return false;
        });
        return row.get();
    }

    /** The first text view below the view whose text contains the text, or null. */
    static View containing(View view, String text) {
        // Depth-first like list: returns the first TextView, the view itself included, whose text
        // contains the string.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = containing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static MessageListAdapter.ViewHolder holder(View row) {
        // The adapter stores its ViewHolder as the row's tag; the cast fails for a row that
        // MessageListAdapter did not build.
        return (MessageListAdapter.ViewHolder) row.getTag();
    }

    /** The message's bubble (the provider's view), which carries the row's tap handling. */
    static View bubble(View row) {
        // The first child of the holder's content container.
        return holder(row).contentView.getChildAt(0);
    }

    /** The next screen the chat started, waiting for it. */
    static Intent started(Activity chat) {
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> {
            // Looks at the activity's started intents first, then at the application's, since a
            // screen may be launched from either context; each lookup removes the intent it
            // returns.
            next.set(shadowOf(chat).getNextStartedActivity());
            if (next.get() == null) next.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    @Test
    public void tapsOnRowsOpenTheSendersDetailsThePictureAndTheZoomedText() throws Exception {
        ChatActivity chat = openChat("private", "u2", "Li Si");
        // An image with an embedded PNG thumbnail and a server URL, then a text, both from u2.
        sendAsLisi("RC:ImgMsg", "{\"content\":\"" + ChatTest.png() + "\",\"imageUri\":\"http://127.0.0.1:" + server.port() + "/rce-api/files/board.png\"}");
        sendAsLisi("RC:TxtMsg", "{\"content\":\"Read this one closely\"}");

        View text = row(chat, m -> m.getContent() instanceof io.rong.message.TextMessage);
        // Tapping the sender's portrait on the text row opens u2's details.
        holder(text).leftIconView.performClick();
        Intent detail = started(chat);
        assertEquals(cn.rongcloud.contact.UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("u2", detail.getStringExtra(ExtraKeys.userId));

        bubble(row(chat, m -> m.getContent() instanceof io.rong.message.ImageMessage)).performClick();
        Intent pictures = started(chat);
        assertEquals(com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPagerActivity.class.getName(), pictures.getComponent().getClassName());

        // Two taps on the text within half a second.
        bubble(text).performClick();
        bubble(text).performClick();
        Intent zoom = started(chat);
        assertEquals(MessageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        // The zoom screen gets the whole Message as a parcel, and its text must match what was
        // sent.
        io.rong.imlib.model.Message zoomed = zoom.getParcelableExtra(MessageZoomActivity.MESSAGEZOOM);
        assertEquals("Read this one closely", ((io.rong.message.TextMessage) zoomed.getContent()).getContent());
    }

    @Test
    public void eDocFileOpensItsPreviewWithTheTokenTheChatFetched() throws Exception {
        server.tls(443);
        // The token is kept per IM user: the IM connection after log-in is up.
        waitFor(() -> io.rong.imkit.RongIM.getInstance().getCurrentUserId() != null);
        ChatActivity chat = openChat("private", "u2", "Li Si");
        // The file's extra carries eDocFileId 42 as JSON inside a JSON string, hence the double
        // escaping.
        sendAsLisi("RC:FileMsg", "{\"name\":\"budget.xlsx\",\"size\":4096,\"type\":\"xlsx\",\"fileUrl\":\"http://127.0.0.1:" + server.port()
                + "/files/budget.xlsx\",\"extra\":\"{\\\"eDocFileId\\\":42}\"}");
        // Opening the chat fetches the eDoc API token the previews use.
        waitFor(() -> io.rong.imkit.utils.EdocTokenTask.getEdocToken(chat) != null);

        // The preview URL carries the file id from extra and the token fetched when the chat
        // opened.
        bubble(row(chat, m -> m.getContent() instanceof io.rong.message.FileMessage)).performClick();
        Intent preview = started(chat);
        assertEquals(io.rong.imkit.CustomWebViewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("budget.xlsx", preview.getStringExtra("title"));
        Uri url = Uri.parse(preview.getStringExtra("url"));
        assertEquals("42", url.getQueryParameter("fileid"));
        // The token in the link is one the eDoc service accepts.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/services/Doc/GetTopFolderId?token="
                + url.getQueryParameter("token")).openConnection();
        // GetTopFolderId answering with result 0 is taken as the server accepting the token.
        try (InputStream in = c.getInputStream()) {
            assertEquals(0, JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("result").getAsInt());
        }
    }

    @Test
    public void tappingAFileWhoseExtraIsNotJsonOnlySaysItCannotOpen() throws Exception {
        ChatActivity chat = openChat("private", "u2", "Li Si");
        // With an extra that is not JSON, the tap only raises a toast, and its text is compared
        // with the kit's message.
        sendAsLisi("RC:FileMsg", "{\"name\":\"notes.pdf\",\"size\":2048,\"type\":\"pdf\",\"fileUrl\":\"http://127.0.0.1:" + server.port()
                + "/files/notes.pdf\",\"extra\":\"not json\"}");
        // The row is matched by name as well as by type, so only this file's row is picked.
        bubble(row(chat, m -> m.getContent() instanceof io.rong.message.FileMessage
                && "notes.pdf".equals(((io.rong.message.FileMessage) m.getContent()).getName()))).performClick();
        assertEquals("文件无法打开！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The long-press action with that title that the chat offers for the message. */
    static io.rong.imkit.widget.provider.MessageItemLongClickAction action(UIMessage message, String title) {
        for (io.rong.imkit.widget.provider.MessageItemLongClickAction a
                : io.rong.imkit.RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(message)) {
            // Titles are compared as each action reports them for the application context. The
            // method returns null when the message has no such action, which the test uses to
            // check that an action is gone.
            if (title.equals(a.getTitle(RuntimeEnvironment.getApplication()))) return a;
        }
        return null;
    }

    @Test
    public void voiceToTextShowsItsStateUnderTheBubbleAndHidesAgain() throws Exception {
        ChatActivity chat = openChat("private", "u2", "Li Si");
        // The voice content is the base64 of a short byte string, with a 3-second duration for the
        // row to show.
        sendAsLisi("RC:VcMsg", "{\"content\":\"" + android.util.Base64.encodeToString("#!AMR\n recorded".getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP)
                + "\",\"duration\":3}");
        AtomicReference<UIMessage> voice = new AtomicReference<>();
        // The predicate records the voice UIMessage it finds, so later lookups can match that same
        // object by identity.
        View row = row(chat, m -> {
            if (m.getContent() instanceof io.rong.message.VoiceMessage) voice.set(m);
            return voice.get() != null;
        });
        // The duration shows as 3 followed by a double quote mark.
        assertNotNull(withText(row, "3\""));
        assertEquals(View.GONE, holder(row).voiceConvertLayout.getVisibility());

        // No speech service is on this host: the conversion ends as failed, with a retry prompt under the bubble.
        action(voice.get(), "转文字").listener.onMessageItemLongClick(chat, voice.get());
        // The row is rebuilt after the action, so its holder reflects the new conversion state.
        View converted = row(chat, m -> m == voice.get());
        assertEquals(View.VISIBLE, holder(converted).voiceConvertLayout.getVisibility());
        assertEquals(View.VISIBLE, holder(converted).voiceConvertFailed.getVisibility());
        assertEquals("转换失败，点击重试", holder(converted).voiceConvertFailed.getText().toString());
        // While the failed result is shown, the start action is no longer offered for the message.
        assertEquals(null, action(voice.get(), "转文字"));

        // The cancel action hides the area again and brings the start action back.
        action(voice.get(), "取消转文字").listener.onMessageItemLongClick(chat, voice.get());
        assertEquals(View.GONE, holder(row(chat, m -> m == voice.get())).voiceConvertLayout.getVisibility());
        assertNotNull(action(voice.get(), "转文字"));
    }

    @Test
    public void groupInvitationShowsAndOpensTheGroupChat() throws Exception {
        ChatActivity chat = openChat("private", "u2", "Li Si");
        // A group invitation for g1, shared by u2.
        sendAsLisi("Custom:GroupInvitation", "{\"title\":\"Project Team\",\"subTitle\":\"Li Si invites you\",\"groupId\":\"g1\",\"sharerId\":\"u2\"}");
        View invitation = row(chat, m -> m.getContent() instanceof io.rong.imkit.message.CustomGroupInvitationMessage);
        // The row must show the invitation strings, which are given escaped in the code.
        assertNotNull(withText(invitation, "\u9080\u8bf7\u4f60\u52a0\u5165\u7fa4\u804a"));
        assertNotNull(containing(invitation, "\"Li Si\"\u9080\u8bf7\u4f60\u52a0\u5165\u7fa4\u804a\"Project Team\""));

        bubble(invitation).performClick();
        Intent group = started(chat);
        // The tap opens a URI to the group conversation with targetId g1; the data string is the
        // failure message.
        assertTrue(group.getDataString(), group.getDataString().contains("/conversation/group"));
        assertEquals("g1", group.getData().getQueryParameter("targetId"));
    }

    @Test
    public void replyQuotingAnImageShowsItAndOpensItInThePager() throws Exception {
        ChatActivity chat = openChat("private", "u2", "Li Si");
        String image = "{\"content\":\"" + ChatTest.png() + "\",\"imageUri\":\"http://127.0.0.1:" + server.port() + "/rce-api/files/plan.png\"}";
        // The app's own ReferenceMessage class encodes a quote of an image message, with a server
        // imageUri, attributed to u1.
        sendAsLisi("RC:ReferenceMsg", new String(new com.mivinia.shougangtong.lib.reference.ReferenceMessage("This one?", "u1", "RC:ImgMsg", image).encode(), StandardCharsets.UTF_8));
        View reply = bubble(row(chat, m -> m.getContent() instanceof io.rong.message.ReferenceMessage));
        assertNotNull(withText(reply, "This one?"));
        // The quoted image view must be visible, and tapping it opens the reference picture pager.
        View quoted = reply.findViewById(com.mivinia.shougangtong.kit.R.id.rce_msg_iv_reference);
        assertEquals(View.VISIBLE, quoted.getVisibility());
        quoted.performClick();
        Intent pager = started(chat);
        assertEquals(com.mivinia.shougangtong.kit.reference.ReferencePicturePagerActivity.class.getName(), pager.getComponent().getClassName());
    }

    @Test
    public void replyQuotingAnImageThatHasOnlyItsThumbnailShowsIt() throws Exception {
        // Wang Wu (u3) replies in his own chat, so Li Si's chat keeps only its own quotes.
        ChatActivity chat = openChat("private", "u3", "Wang Wu");
        // The message is built by hand so that its sender is u3 rather than the one sendAsLisi
        // uses.
        JsonObject body = new JsonObject();
        body.addProperty("from", "u3");
        body.addProperty("to", "u1");
        body.addProperty("conversationType", io.rong.imlib.model.Conversation.ConversationType.PRIVATE.getValue());
        body.addProperty("objectName", "RC:ReferenceMsg");
        // The quoted image has only its base64 thumbnail and no imageUri, which is the case this
        // test covers.
        body.addProperty("content", new String(new com.mivinia.shougangtong.lib.reference.ReferenceMessage("And this one?", "u1", "RC:ImgMsg",
                "{\"content\":\"" + ChatTest.png() + "\"}").encode(), StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/im/send").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Status 200 means the relay accepted the message before the chat is polled for it.
        assertEquals(200, c.getResponseCode());

        View reply = bubble(row(chat, m -> m.getContent() instanceof io.rong.message.ReferenceMessage));
        assertNotNull(withText(reply, "And this one?"));
        assertEquals(View.VISIBLE, reply.findViewById(com.mivinia.shougangtong.kit.R.id.rce_msg_iv_reference).getVisibility());
    }

    @Test
    public void contactCardPickedInTheChatIsSentAndOpensThePerson() throws Exception {
        ChatActivity chat = openChat("private", "u2", "Li Si");
        // The input bar's "+" (its last icon) opens the plugin board.
        ViewGroup bar = (ViewGroup) ((io.rong.imkit.fragment.ConversationFragment) fragment(chat)).extension.getChildAt(0);
        View plus = null;
        // Keeps the last ImageView child, which is taken as the plus button.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof android.widget.ImageView) plus = bar.getChildAt(i);
        plus.performClick();
        // Clicks the plugin whose label is the given text, which starts the card picker for a
        // result.
        withText(((io.rong.imkit.fragment.ConversationFragment) fragment(chat)).extension, "名片").performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(cn.rongcloud.contact.ContactCardSinglePickActivity.class.getName(), pick.getComponent().getClassName());
        cn.rongcloud.contact.ContactCardSinglePickActivity picker = Robolectric.buildActivity(cn.rongcloud.contact.ContactCardSinglePickActivity.class, pick).setup().get();
        // Wang Wu's row in the picker.
        picker.onStaffItemClick("u3");
        waitFor(picker::isFinishing);
        // Robolectric does not pass results between activities on its own, so the picker's result
        // intent is handed to the chat together with the original request.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        View card = row(chat, m -> m.getContent() instanceof io.rong.contactcard.message.ContactMessage);
        // The card row shows the picked contact's name.
        assertNotNull(withText(card, "Wang Wu"));
        // Li Si receives the card through the relay.
        waitFor(() -> relayed("u2", "RC:CardMsg").contains("\"u3\""));
        // Tapping the card opens the details of the person on it, u3.
        bubble(card).performClick();
        Intent person = started(chat);
        assertEquals(cn.rongcloud.contact.UserDetailActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("u3", person.getStringExtra(ExtraKeys.userId));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void stickerPackageAddedFromTheBoardGetsATabAndItsStickerIsSent() throws Exception {
        server.tls(443);
        // What the log-in screen opens for the user's sticker packages.
        io.rong.imkit.emoticon.db.StickerDbHelper.init(RuntimeEnvironment.getApplication(), "u1");
        io.rong.imkit.emoticon.task.StickerPackageStorageTask.init(RuntimeEnvironment.getApplication(), "u1");
        ChatActivity chat = openChat("private", "u2", "Li Si");
        ViewGroup extension = ((io.rong.imkit.fragment.ConversationFragment) fragment(chat)).extension;
        // The input bar's icons: voice, emoticons, "+".
        ViewGroup bar = (ViewGroup) extension.getChildAt(0);
        java.util.List<View> icons = new java.util.ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof android.widget.ImageView) icons.add(bar.getChildAt(i));
        // Index 1 is the emoticon icon, which opens the board.
        icons.get(1).performClick();
        // The board's "+" entry opens the sticker manager; the package "smiles" is added there.
        View manage = withText(extension, "+");
        // The board's plus entry is identified by its content description, which must be the
        // manage string.
        assertEquals(chat.getString(com.mivinia.shougangtong.kit.R.string.rc_ac_emotion_manage), manage.getContentDescription());
        manage.performClick();
        Intent opened = started(chat);
        assertEquals(io.rong.imkit.activity.EmotionManageActivity.class.getName(), opened.getComponent().getClassName());
        io.rong.imkit.activity.EmotionManageActivity manager = Robolectric.buildActivity(io.rong.imkit.activity.EmotionManageActivity.class, opened).setup().get();
        androidx.recyclerview.widget.RecyclerView all = manager.findViewById(com.mivinia.shougangtong.kit.R.id.rv_emotion_recommend);
        // Waits for the recommended packages to load into the list.
        waitFor(() -> !((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) all.getAdapter()).getData().isEmpty());
        StandInSession.settle();
        // The list is measured and laid out by hand at 1080 pixels wide so that the RecyclerView
        // creates holders; findViewHolderForAdapterPosition returns null before layout.
        all.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        all.layout(0, 0, 1080, all.getMeasuredHeight());
        // Adds the first recommended package.
        all.findViewHolderForAdapterPosition(0).itemView.findViewById(com.mivinia.shougangtong.kit.R.id.tv_emotion_manage_add).performClick();

        // Back in the chat, the board has a tab for the package (emoji, "smiles", "+"), showing its two pictures.
        ViewGroup board = (ViewGroup) extension.getChildAt(1);
        // Child 1 of the board is taken as the tab row and child 0 as the page; the wait ends when
        // the tab row holds three tabs.
        waitFor(() -> board.getChildCount() == 2 && ((ViewGroup) board.getChildAt(1)).getChildCount() == 3);
        ((ViewGroup) board.getChildAt(1)).getChildAt(1).performClick();
        // Once the package's tab is selected, the page's first child is the sticker grid, and it
        // must hold two stickers.
        ViewGroup stickers = (ViewGroup) ((ViewGroup) board.getChildAt(0)).getChildAt(0);
        assertEquals(2, stickers.getChildCount());
        // Saves a screenshot of the chat with the sticker board open.
        com.mivinia.shougangtong.kit.ui.StartScreensTest.shot("chat-stickers", chat.getWindow().getDecorView());

        // Sends the second sticker; the relay must then hold a sticker message from u1 with
        // sticker id 2 in package smiles.
        stickers.getChildAt(1).performClick();
        waitFor(() -> relayed("u2", "RC:StkMsg").contains("\"stickerId\":\"2\""));
        assertTrue(relayed("u2", "RC:StkMsg"), relayed("u2", "RC:StkMsg").contains("\"packageId\":\"smiles\""));
        View sticker = bubble(row(chat, m -> "RC:StkMsg".equals(m.getObjectName())));
        // getCompoundDrawables index 1 is the top drawable, where the sent sticker's picture must
        // be.
        assertNotNull(((android.widget.TextView) sticker).getCompoundDrawables()[1]);
        // Settles before the test ends, so queued work finishes while the server is still up.
        StandInSession.settle();
    }
}
