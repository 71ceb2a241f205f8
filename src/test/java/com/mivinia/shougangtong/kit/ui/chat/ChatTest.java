/*
 * Exercises the chat screen and the activities around it under Robolectric, logged in as u1,
 * against a local HTTP server that also relays IM traffic. Each test builds an activity from an
 * intent, drives its views or listeners, then polls with waitFor until the UI or the server shows
 * the expected result. Outgoing messages are checked by pulling u2's queue from /im/pull. Incoming
 * messages are injected by posting to /im/send as u2. Shared helpers are static so other test
 * classes can call them. setUp starts a fresh server per test and tearDown stops it.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.StandInSession;
import com.mivinia.shougangtong.lib.model.Event;

import cn.rongcloud.widget.ListItemSwitchButton;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Chat (D) and chat details (E) as zhangsan (u1), with Li Si (u2) on the other end of the stand-in server's IM relay. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Assigned in setUp and stopped in tearDown. Every URL the instance helpers build uses its
     * port(), so those helpers only work while a test is running.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started before the login, and login is the last setup step, so each test
        // body begins with the client signed in with this account.
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
    }

    @After
    public void tearDown() throws Exception {
        // StandInSession.settle runs while the server is still up. Stopping the server is the last
        // step.
        StandInSession.settle();
        server.stop();
    }

    /**
     * Checks the condition before any idling, so a condition that is already true returns at once.
     * Otherwise each round advances the main Looper by 100 ms, which lets posted and delayed UI
     * callbacks run, then pauses 20 ms before checking again. The 20-second limit is read from
     * System.currentTimeMillis, not from the looper's clock, and failing it throws AssertionError.
     * Exceptions thrown by the supplier are not caught here.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // The deadline is tested after the idle, so every round idles the looper at least once
            // before the test can time out.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            SystemClock.sleep(20);
        }
    }

    /** The chat screen as the IM kit opens it: rong://<package>/conversation/<type>?targetId=..&title=.. */
    static ChatActivity openChat(String type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + RuntimeEnvironment.getApplication().getPackageName() + "/conversation/" + type
                + "?targetId=" + targetId + "&title=" + Uri.encode(title));
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views and fragment exist when this returns.
        return Robolectric.buildActivity(ChatActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    static ChatFragment fragment(ChatActivity chat) {
        // Looks up the fragment hosted in the R.id.conversation container. The cast passes null
        // through when nothing is attached there.
        return (ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.conversation);
    }

    /** The messages the relay holds for a user, as that user's client pulls them. */
    JsonObject[] pulled(String userId) throws Exception {
        // since=0 asks for the user's whole queue. No cursor is kept, so each call sees every
        // message again, and repeated polls keep matching the same message.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/im/pull?userId=" + userId + "&since=0").openConnection();
        try (InputStream in = c.getInputStream()) {
            // The reply must be a JSON object with a "messages" array. If the server answers with
            // an error status, getInputStream throws and the test fails.
            JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject[] list = new JsonObject[o.getAsJsonArray("messages").size()];
            int i = 0;
            // Copies the entries in the order the server lists them, filling the array sized from
            // the same array.
            for (JsonElement e : o.getAsJsonArray("messages")) list[i++] = e.getAsJsonObject();
            return list;
        }
    }

    /** The content of the first message from zhangsan to the user with that object name, or null. */
    JsonObject received(String userId, String objectName) throws Exception {
        for (JsonObject m : pulled(userId)) {
            // Keeps only messages sent by u1. get("from") and get("objectName") must be present on
            // every entry, or getAsString fails on null.
            if ("u1".equals(m.get("from").getAsString()) && objectName.equals(m.get("objectName").getAsString())) {
                // The message's content is a JSON document stored as a string, so it is parsed a
                // second time. Because the server's first match is returned, a test that sends two
                // messages with the same object name only sees the earlier one.
                return JsonParser.parseString(m.get("content").getAsString()).getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject waitReceived(String userId, String objectName) {
        // The lambda cannot assign a local variable, so the match is carried out through this
        // reference.
        AtomicReference<JsonObject> found = new AtomicReference<>();
        waitFor(() -> {
            try {
                found.set(received(userId, objectName));
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions. Wrapping them makes a network
                // failure fail the test at once instead of being retried until the timeout.
                throw new AssertionError(e);
            }
            return found.get() != null;
        });
        return found.get();
    }

    public static View withText(View view, String text) {
        // Depth-first, in child order: returns the first view whose whole text equals the given
        // text. contentEquals compares any CharSequence, so styled text still matches. Buttons are
        // TextViews, which lets this find the send button by its label. It does not check
        // visibility.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether a title view (tv_chat_title) below the view shows the text. */
    static boolean titled(View view, String text) {
        // Requires both the id and an exact text match. Unlike withText it only answers yes or no
        // and does not return the view.
        if (view.getId() == R.id.tv_chat_title && view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (titled(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Types into the chat's input bar and presses its send button. */
    public static void typeAndSend(ChatActivity chat, String text) {
        // setText replaces the whole field without key events, so any earlier content, such as an
        // inserted mention, is lost. The send button is found by its rce_send label; if no view
        // shows that label, performClick throws NullPointerException.
        EditText input = fragment(chat).getInputEditText();
        input.setText(text);
        withText(chat.getWindow().getDecorView(), chat.getString(R.string.rce_send)).performClick();
    }

    @Test
    public void openingAPrivateChatShowsThePeersName() {
        // The title in the URI is empty, so the name the test waits for must be resolved for u2,
        // not read from the intent.
        ChatActivity chat = openChat("private", "u2", "");
        waitFor(() -> titled(chat.getWindow().getDecorView(), "Li Si"));
        assertNotNull(fragment(chat));
    }

    @Test
    public void textTypedInAPrivateChatReachesThePeerThroughTheRelay() throws Exception {
        ChatActivity chat = openChat("private", "u2", "Li Si");
        typeAndSend(chat, "Lunch at noon?");
        // A plain text goes out under the object name RC:TxtMsg, and its "content" field holds
        // exactly the typed text.
        assertEquals("Lunch at noon?", waitReceived("u2", "RC:TxtMsg").get("content").getAsString());
    }

    @Test
    public void quotingAMessageSendsTheReplyWithTheQuote() throws Exception {
        ChatActivity chat = openChat("private", "u2", "Li Si");
        // The quoted message is built in memory and never sent. Its sender is set to u2 and its
        // status to SENT.
        Message quoted = Message.obtain("u2", Conversation.ConversationType.PRIVATE, TextMessage.obtain("Ship it on Friday"));
        quoted.setSenderUserId("u2");
        quoted.setSentStatus(Message.SentStatus.SENT);
        // Starts the quote by posting this event on the default EventBus instead of through a long
        // press. The idle that follows lets the main-thread handling run before the reply is
        // typed.
        EventBus.getDefault().post(new Event.OnReferenceLongClickEvent(UIMessage.obtain(quoted)));
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        typeAndSend(chat, "Agreed");
        // A quoting reply travels as RC:ReferenceMsg, not RC:TxtMsg. Its "content" holds the new
        // text, "referMsgUserId" holds the quoted sender, and "referMsg" holds the quoted message,
        // whose text is checked by substring.
        JsonObject reference = waitReceived("u2", "RC:ReferenceMsg");
        assertEquals("Agreed", reference.get("content").getAsString());
        assertEquals("u2", reference.get("referMsgUserId").getAsString());
        assertTrue(reference.get("referMsg").toString().contains("Ship it on Friday"));
    }

    @Test
    public void topSwitchInChatDetailsPinsTheConversation() {
        ChatActivity chat = openChat("private", "u2", "Li Si");
        // Sending first creates the conversation with u2, so the later getConversation call has
        // something to return and the top flag can be read from it.
        typeAndSend(chat, "hi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatDetailActivity.class);
        intent.putExtra(ExtraKeys.targetId, "u2");
        intent.putExtra(ExtraKeys.conversationTypeExtra, Conversation.ConversationType.PRIVATE.getValue());
        PrivateChatDetailActivity detail = Robolectric.buildActivity(PrivateChatDetailActivity.class, intent).setup().get();
        ListItemSwitchButton top = detail.findViewById(R.id.setChatTop);
        // Only the switch is toggled. Any pinning that follows comes from the activity's own
        // handling of the change.
        top.setChecked(true);
        AtomicReference<Conversation> conversation = new AtomicReference<>();
        waitFor(() -> {
            // The query is issued again on every poll because its callback may arrive later.
            // onError is ignored, so an error just leads to another poll until the timeout.
            RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "u2", new RongIMClient.ResultCallback<Conversation>() {
                public void onSuccess(Conversation c) {
                    conversation.set(c);
                }

                public void onError(RongIMClient.ErrorCode e) {
                }
            });
            // Runs any callback posted to the main looper, so onSuccess can fill the reference
            // before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            return conversation.get() != null && conversation.get().isTop();
        });
    }
    /** Li Si sends through the relay, as his client would. */
    void sendAsLisi(String objectName, String content) throws Exception {
        // Uses this test's server port and delegates to the static form, which sends a private
        // message to u1.
        sendAsLisi(server.port(), objectName, content);
    }

    static void sendAsLisi(int port, String objectName, String content) throws Exception {
        // Defaults the recipient to u1 in a private conversation.
        sendAsLisi(port, "u1", Conversation.ConversationType.PRIVATE, objectName, content);
    }

    /** Li Si sends to that user or group. */
    static void sendAsLisi(int port, String to, Conversation.ConversationType type, String objectName, String content) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("from", "u2");
        body.addProperty("to", to);
        // The conversation type is sent as its numeric value, not its name.
        body.addProperty("conversationType", type.getValue());
        body.addProperty("objectName", objectName);
        body.addProperty("content", content);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/im/send").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (java.io.OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode is what actually sends the request and waits for the reply, so the
        // message has been accepted by the server, with status 200, before this method returns.
        assertEquals(200, c.getResponseCode());
    }

    /** Li Si's chat's file list, opened once his file with that name has reached the app. */
    static android.widget.ListView fileListWith(String name) {
        waitFor(() -> {
            // Waits until u2's file with that name shows in the 20 messages the client returns for
            // this private conversation, so the file list has something to load.
            for (Message m : RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "u2", -1, 20)) {
                if (m.getContent() instanceof io.rong.message.FileMessage && name.equals(((io.rong.message.FileMessage) m.getContent()).getName())) return true;
            }
            return false;
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.mivinia.shougangtong.kit.ui.file.FileListActivity.class);
        intent.putExtra(ExtraKeys.targetId, "u2");
        intent.putExtra(ExtraKeys.conversationTypeExtra, Conversation.ConversationType.PRIVATE.getValue());
        com.mivinia.shougangtong.kit.ui.file.FileListActivity files = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.file.FileListActivity.class, intent).setup().get();
        android.widget.ListView list = files.findViewById(R.id.fileList);
        // The list fills asynchronously after setup, so it is polled until it has at least one
        // row.
        waitFor(() -> list.getCount() > 0);
        return list;
    }

    @Test
    public void fileListOfAConversationShowsTheReceivedFile() throws Exception {
        // The fileUrl points back at the test server's /files path. The size is 2048 bytes.
        sendAsLisi("RC:FileMsg", "{\"name\":\"plan.pdf\",\"size\":2048,\"type\":\"pdf\",\"fileUrl\":\"http://127.0.0.1:" + server.port() + "/files/plan.pdf\"}");
        android.widget.ListView list = fileListWith("plan.pdf");
        // getView with no recycled view builds a fresh row for position 0. The check only looks at
        // the first row, so the received file must come first in the list.
        assertNotNull(withText(list.getAdapter().getView(0, null, list), "plan.pdf"));
    }

    @Test
    public void tappingAReceivedFileWhoseExtraIsNotJsonOnlySaysItCannotOpen() throws Exception {
        // Same file message as above, except that its "extra" field holds text that is not JSON.
        sendAsLisi("RC:FileMsg", "{\"name\":\"notes.pdf\",\"size\":2048,\"type\":\"pdf\",\"extra\":\"not json\",\"fileUrl\":\"http://127.0.0.1:" + server.port() + "/files/notes.pdf\"}");
        android.widget.ListView list = fileListWith("notes.pdf");
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Clicks each row showing the name. The rows are built by the adapter and never
            // attached to the list, so the click only does something if the row view has its own
            // click handling.
            if (withText(row, "notes.pdf") != null) row.performClick();
        }
        // Only the text of the latest toast is checked, and it must match exactly.
        assertEquals("文件无法打开！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupChatDetailsShowTheGroupFromTheServer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatDetailActivity.class);
        intent.putExtra(ExtraKeys.targetId, "g1");
        intent.putExtra(ExtraKeys.conversationTypeExtra, Conversation.ConversationType.GROUP.getValue());
        GroupChatDetailActivity detail = Robolectric.buildActivity(GroupChatDetailActivity.class, intent).setup().get();
        // Both checks poll, because the group's name and member count arrive from the server after
        // the activity is set up.
        waitFor(() -> withText(detail.getWindow().getDecorView(), "Project Team") != null);
        // The members label is formatted with the string "3", so the server's group g1 must report
        // three members for this text to appear.
        String members = detail.getString(R.string.rce_group_members, "3");
        waitFor(() -> withText(detail.getWindow().getDecorView(), members) != null);
    }

    @Test
    public void zoomedTextShowsTheWholeMessage() {
        Message message = Message.obtain("u2", Conversation.ConversationType.PRIVATE, TextMessage.obtain("A long message to read in full"));
        // The message goes in as a Parcelable extra. The assertion below does not wait, so the
        // activity must set the zoomed text while it is being set up.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageZoomActivity.class).putExtra(MessageZoomActivity.MESSAGEZOOM, message);
        MessageZoomActivity zoom = Robolectric.buildActivity(MessageZoomActivity.class, intent).setup().get();
        assertEquals("A long message to read in full", ((TextView) zoom.findViewById(R.id.zoom_txt)).getText().toString());
    }
    @Test
    public void publicServiceDetailsShowTheAccountFromTheServer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicServiceChatDetailActivity.class);
        intent.putExtra(ExtraKeys.targetId, "a1");
        intent.putExtra(ExtraKeys.conversationTypeExtra, Conversation.ConversationType.APP_PUBLIC_SERVICE.getValue());
        PublicServiceChatDetailActivity detail = Robolectric.buildActivity(PublicServiceChatDetailActivity.class, intent).setup().get();
        waitFor(() -> withText(detail.getWindow().getDecorView(), "Company announcements") != null);
        // Once the description has loaded, the name view is read right away with no further wait,
        // and it must match exactly.
        assertEquals("Announcements", ((TextView) detail.findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void managerPicksANewGroupPortraitFromTheAlbum() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatDetailActivity.class);
        intent.putExtra(ExtraKeys.targetId, "g1");
        intent.putExtra(ExtraKeys.conversationTypeExtra, Conversation.ConversationType.GROUP.getValue());
        GroupChatDetailActivity detail = Robolectric.buildActivity(GroupChatDetailActivity.class, intent).setup().get();
        waitFor(() -> withText(detail.getWindow().getDecorView(), "Project Team") != null);
        // Granting both permissions up front keeps the portrait flow from stopping at a permission
        // request under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        android.content.pm.ResolveInfo gallery = new android.content.pm.ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        // Registers a resolvable activity for the image-pick intent, so the package manager
        // reports a handler. The package and class names are only labels and are never launched.
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(pick, gallery);

        // Waits until the portrait view exists and is clickable, because it may not accept clicks
        // until the group has loaded.
        waitFor(() -> detail.findViewById(R.id.groupPortrait) != null && detail.findViewById(R.id.groupPortrait).isClickable());
        detail.findViewById(R.id.groupPortrait).performClick();
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        withText(chooser.getWindow().getDecorView(), "从相册选择").performClick();
        // Robolectric records started activities instead of launching them. The recorded intent
        // must be an image pick, as checked below.
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, started.getAction());
        assertEquals("image/*", started.getType());
    }
    @Test
    public void recallingASentTextTellsThePeerAndReplacesTheRow() throws Exception {
        // The message providers and long-click actions, as the splash registers them after log-in.
        com.mivinia.shougangtong.kit.error.ProviderConfig.init(RuntimeEnvironment.getApplication());
        // ProviderConfig.init is called before the chat opens, so the registered providers and
        // long-click actions apply to the rows built for this chat.
        ChatActivity chat = openChat("private", "u2", "Li Si");
        typeAndSend(chat, "Wrong chat, sorry");
        // Waiting for the relay first means the text has reached the server before the test looks
        // at the local row.
        waitReceived("u2", "RC:TxtMsg");
        ChatFragment fragment = fragment(chat);
        // Waits until the newest adapter item, at count-1, is marked SENT. The recall action is
        // looked up for that item below.
        waitFor(() -> fragment.adapter.getCount() > 0
                && fragment.adapter.getItem(fragment.adapter.getCount() - 1).getSentStatus() == Message.SentStatus.SENT);
        UIMessage sent = fragment.adapter.getItem(fragment.adapter.getCount() - 1);
        String recall = chat.getString(R.string.rc_dialog_item_message_recall);
        io.rong.imkit.widget.provider.MessageItemLongClickAction action = null;
        for (io.rong.imkit.widget.provider.MessageItemLongClickAction a
                : io.rong.imkit.RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(sent)) {
            // Picks the action whose title equals the recall string. If several match, the last
            // one wins. If none match, the assertNotNull below fails.
            if (recall.equals(a.getTitle(chat))) action = a;
        }
        assertNotNull(action);
        // Calls the action's listener directly instead of showing the long-press menu, with the
        // activity as the context.
        action.listener.onMessageItemLongClick(chat, sent);
        waitReceived("u2", "RC:RcCmd");
        // Finds the row again by message id, because its position or item object may change. The
        // test ends when the content at that position has become a RecallNotificationMessage.
        waitFor(() -> fragment.adapter.getItem(fragment.adapter.findPosition(sent.getMessageId())).getContent() instanceof io.rong.message.RecallNotificationMessage);
    }
    @Test
    public void mentioningAGroupMemberSendsTheMention() throws Exception {
        ChatActivity chat = openChat("group", "g1", "Project Team");
        // In this group chat, appending "@" to the input is what must start ChatMentionActivity.
        // The next assertion checks that it was started.
        fragment(chat).getInputEditText().append("@");
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatMentionActivity.class.getName(), pick.getComponent().getClassName());
        ChatMentionActivity mention = Robolectric.buildActivity(ChatMentionActivity.class, pick).setup().get();
        android.widget.ListView members = mention.findViewById(R.id.rce_mention_list);
        // The member picker loads asynchronously. The test expects exactly two entries, and the
        // loop below scans only those two.
        waitFor(() -> members.getAdapter().getCount() == 2);
        int lisi = -1;
        for (int i = 0; i < 2; i++) {
            if (withText(members.getAdapter().getView(i, null, members), "Li Si") != null) lisi = i;
        }
        // Clicks the row showing u2's name, passing its position as both position and id, with no
        // view.
        members.performItemClick(null, lisi, lisi);
        assertTrue(mention.isFinishing());
        // Hands the picker's result intent back to the chat as an OK activity result, which is
        // what inserts the mention text checked next.
        shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(mention).getResultIntent());
        assertTrue(fragment(chat).getInputEditText().getText().toString().contains("@Li Si"));

        fragment(chat).getInputEditText().append("please check");
        // Clicks send directly instead of calling typeAndSend, because typeAndSend's setText would
        // wipe out the inserted mention.
        withText(chat.getWindow().getDecorView(), chat.getString(R.string.rce_send)).performClick();
        JsonObject sent = waitReceived("u2", "RC:TxtMsg");
        assertTrue(sent.toString(), sent.get("content").getAsString().contains("please check"));
        // The mention is carried in the content's "mentionedInfo" object, which must name u2.
        assertTrue(sent.toString(), sent.getAsJsonObject("mentionedInfo").toString().contains("u2"));
    }
    @Test
    public void groupMadeFromAChatInvitesTheOtherMember() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.mivinia.shougangtong.kit.ui.group.SetGroupInfoActivity.class);
        // Passes the members u1 and u2 under the activity's GROUP_MEMBERS key, as an ArrayList
        // because putStringArrayListExtra needs one.
        intent.putStringArrayListExtra(com.mivinia.shougangtong.kit.ui.group.SetGroupInfoActivity.GROUP_MEMBERS, new java.util.ArrayList<>(java.util.Arrays.asList("u1", "u2")));
        com.mivinia.shougangtong.kit.ui.group.SetGroupInfoActivity create = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.group.SetGroupInfoActivity.class, intent).setup().get();
        ((cn.rongcloud.widget.ClearWriteEditText) create.findViewById(R.id.editGroupName)).setText("Release crew");
        ((EditText) create.findViewById(R.id.et_create_group_invite_desc)).setText("Release planning");
        create.findViewById(R.id.bt_create_group).performClick();
        // Creating the group must send u2 a Custom:GroupInvitation whose content mentions the new
        // group's name.
        JsonObject invitation = waitReceived("u2", "Custom:GroupInvitation");
        assertTrue(invitation.toString(), invitation.toString().contains("Release crew"));
    }
    @Test
    public void readReceiptDetailSplitsGroupMembersIntoReadAndUnread() {
        Message message = Message.obtain("g1", Conversation.ConversationType.GROUP, TextMessage.obtain("Minutes are up"));
        io.rong.imlib.model.ReadReceiptInfo receipt = new io.rong.imlib.model.ReadReceiptInfo();
        // Only u2 is recorded as having read the message. The screen is expected to show one
        // reader and one member who has not read it.
        receipt.getRespondUserIdList().put("u2", System.currentTimeMillis());
        message.setReadReceiptInfo(receipt);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadReceiptDetailActivity.class).putExtra(ExtraKeys.message, message);
        ReadReceiptDetailActivity detail = Robolectric.buildActivity(ReadReceiptDetailActivity.class, intent).setup().get();
        String read = detail.getString(R.string.rce_read_receipt_read_number, 1), unread = detail.getString(R.string.rce_read_receipt_unread_number, 1);
        // Both headers are polled together, since the member split loads asynchronously.
        waitFor(() -> read.contentEquals(((TextView) detail.findViewById(R.id.tv_title_read)).getText())
                && unread.contentEquals(((TextView) detail.findViewById(R.id.tv_title_unread)).getText()));
    }
    @Test
    public void readReceiptDetailCountsAResponderWhoLeftAndHasNoPortrait() {
        // Zhao Liu (u4) read the message but is not in the group; his cached user info has no portrait.
        io.rong.imkit.RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo("u4", "Zhao Liu", null));
        Message message = Message.obtain("g1", Conversation.ConversationType.GROUP, TextMessage.obtain("Minutes are up"));
        io.rong.imlib.model.ReadReceiptInfo receipt = new io.rong.imlib.model.ReadReceiptInfo();
        receipt.getRespondUserIdList().put("u2", System.currentTimeMillis());
        // u4 is added as a second reader next to u2, so the read header must count two readers.
        receipt.getRespondUserIdList().put("u4", System.currentTimeMillis());
        message.setReadReceiptInfo(receipt);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadReceiptDetailActivity.class).putExtra(ExtraKeys.message, message);
        ReadReceiptDetailActivity detail = Robolectric.buildActivity(ReadReceiptDetailActivity.class, intent).setup().get();
        String read = detail.getString(R.string.rce_read_receipt_read_number, 2);
        waitFor(() -> read.contentEquals(((TextView) detail.findViewById(R.id.tv_title_read)).getText()));
    }
    @Test
    public void mentionAtTheEndOfAGroupTextIsHighlighted() throws Exception {
        com.mivinia.shougangtong.kit.error.ProviderConfig.init(RuntimeEnvironment.getApplication());
        ChatActivity chat = openChat("group", "g1", "Project Team");
        // Waits until u3's member record for g1 is stored locally with the expected name, before
        // the mention arrives, so the row can link it.
        waitFor(() -> "Wang Wu".equals(com.mivinia.shougangtong.lib.GroupTask.getInstance().getGroupMemberFromDb("g1", "u3").getName()));
        // mentionedInfo of type 2 with userIdList [u3] marks a mention of u3. The text ends with
        // the mention, which is the case under test.
        sendAsLisi(server.port(), "g1", Conversation.ConversationType.GROUP, "RC:TxtMsg",
                "{\"content\":\"Please check @Wang Wu\",\"mentionedInfo\":{\"type\":2,\"userIdList\":[\"u3\"]}}");
        View row = ChatTapsAndCardsTest.row(chat, m -> m.getContent() instanceof TextMessage && ((TextMessage) m.getContent()).getContent().endsWith("@Wang Wu"));
        android.text.Spanned text = (android.text.Spanned) ((TextView) ChatTapsAndCardsTest.containing(row, "@Wang Wu")).getText();
        // Exactly one UserLinkSpan must cover the text, which means the trailing mention was
        // linked once.
        assertEquals(1, text.getSpans(0, text.length(), com.mivinia.shougangtong.kit.ui.chat.text.span.UserLinkSpan.class).length);
    }
    /** The first shown text view below the view whose text contains the text, or null. */
    static View containing(View view, String text) {
        // Unlike withText, this matches a substring and only counts views that are shown.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = containing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void searchInAChatsHistoryFindsTheReceivedText() throws Exception {
        // Sends a text that the search below finds by a word in the middle of it.
        sendAsLisi("RC:TxtMsg", "{\"content\":\"Deploy tonight at nine\"}");
        waitFor(() -> {
            // Opening the search before the text is stored locally would search without it, hence
            // the wait on local history.
            for (Message m : RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "u2", -1, 20)) {
                if (m.getContent() instanceof TextMessage && ((TextMessage) m.getContent()).getContent().startsWith("Deploy")) return true;
            }
            return false;
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cn.rongcloud.group.ConversationMessageSearchActivity.class)
                .putExtra("conversationType", Conversation.ConversationType.PRIVATE.getValue()).putExtra("conversationId", "u2").putExtra("conversationTitle", "Li Si");
        cn.rongcloud.group.ConversationMessageSearchActivity search = Robolectric.buildActivity(cn.rongcloud.group.ConversationMessageSearchActivity.class, intent).setup().get();
        EditText keyword = search.findViewById(R.id.et_search);
        keyword.setText("tonight");
        // Fires the keyboard's search action on the field, which is what starts the search after
        // the keyword has been set.
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> containing(search.getWindow().getDecorView(), "Deploy tonight") != null);
    }
    @Test
    public void conversationListShowsTheChatWithItsLastTextAndOpensIt() throws Exception {
        // The row providers, as the splash registers them after log-in.
        com.mivinia.shougangtong.kit.error.ProviderConfig.init(RuntimeEnvironment.getApplication());
        // The initial tab index opens MainActivity on the chats tab, which holds the conversation
        // list.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), com.mivinia.shougangtong.kit.ui.MainActivity.class)
                .putExtra(com.mivinia.shougangtong.kit.ui.MainActivity.INITIAL_TAB_INDEX, com.mivinia.shougangtong.kit.ui.MainActivity.TAB_CHATS_INDEX);
        com.mivinia.shougangtong.kit.ui.MainActivity main = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.MainActivity.class, start).setup().get();
        sendAsLisi("RC:TxtMsg", "{\"content\":\"Standup moved to ten\"}");
        // The list's id is looked up by name at runtime, and "rc_list" must exist as an id
        // resource in the app's package.
        android.widget.ListView list = main.findViewById(main.getResources().getIdentifier("rc_list", "id", main.getPackageName()));
        AtomicReference<View> row = new AtomicReference<>();
        waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                // Row views are built afresh on every poll, so the check sees the latest name and
                // last-message text.
                View v = list.getAdapter().getView(i, null, list);
                if (withText(v, "Li Si") != null && ChatTapsAndCardsTest.containing(v, "Standup moved to ten") != null) row.set(v);
            }
            return row.get() != null;
        });
        // Finds the adapter position of the conversation with u2 and clicks that position. The
        // loop relies on such a row existing, which the wait above made sure of.
        int position = 0;
        while (!((io.rong.imkit.model.UIConversation) list.getAdapter().getItem(position)).getConversationTargetId().equals("u2")) position++;
        list.performItemClick(row.get(), position, position);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // If the activity recorded no started intent, the start may have gone through the
        // application context, so that shadow is checked next.
        if (opened == null) opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(opened.getDataString(), opened.getDataString().contains("/conversation/private"));
        assertEquals("u2", opened.getData().getQueryParameter("targetId"));
    }

    @Test
    public void addingAMemberToAPrivateChatLeadsToANewGroupOfThree() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatDetailActivity.class);
        intent.putExtra(ExtraKeys.targetId, "u2");
        intent.putExtra(ExtraKeys.conversationTypeExtra, Conversation.ConversationType.PRIVATE.getValue());
        PrivateChatDetailActivity detail = Robolectric.buildActivity(PrivateChatDetailActivity.class, intent).setup().get();
        waitFor(() -> withText(detail.getWindow().getDecorView(), "Li Si") != null);
        detail.findViewById(R.id.liv_add_member).performClick();
        // Clicking add-member must start an activity for a result. The recorded intent is used
        // both to build the picker and to return its result.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        cn.rongcloud.picker.portal.SimpleContactMultiPickActivity picker = Robolectric.buildActivity(cn.rongcloud.picker.portal.SimpleContactMultiPickActivity.class, pick.intent).setup().get();
        // Selects u3 through the PickManager singleton instead of tapping a row. The confirm
        // button is then polled until it is enabled.
        cn.rongcloud.picker.PickManager.getInstance().checkStaff("u3", true);
        waitFor(() -> withText(picker.getWindow().getDecorView(), picker.getString(R.string.rce_confirm)) != null
                && withText(picker.getWindow().getDecorView(), picker.getString(R.string.rce_confirm)).isEnabled());
        withText(picker.getWindow().getDecorView(), picker.getString(R.string.rce_confirm)).performClick();
        waitFor(picker::isFinishing);
        // Delivers the picker's own result code and data back to the detail screen, which then
        // starts the group-setup screen.
        shadowOf(detail).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent setup = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(com.mivinia.shougangtong.kit.ui.group.SetGroupInfoActivity.class.getName(), setup.getComponent().getClassName());
        // Compared as sets, so the order of members does not matter. The members must be u1, the
        // peer u2 and the added u3.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("u1", "u2", "u3")), new java.util.HashSet<>(setup.getStringArrayListExtra("groupMembers")));
    }

    @Test
    public void invitationToAGroupImNotInOpensTheJoinScreenAndJoins() throws Exception {
        // The message providers, as the splash registers them after log-in.
        com.mivinia.shougangtong.kit.error.ProviderConfig.init(RuntimeEnvironment.getApplication());
        server.tls(443);
        // Li Si makes a group of his own with Wang Wu, then invites Zhang San to it.
        String base = "http://127.0.0.1:" + server.port() + "/rce-api";
        // Logs in as the other account over the REST API. The body is written now, but the request
        // only goes out when the reply is read below.
        HttpURLConnection login = (HttpURLConnection) new URL(base + "/user/login").openConnection();
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        login.setRequestProperty("Content-Type", "application/json");
        login.getOutputStream().write("{\"username\":\"lisi\",\"password\":\"123456\"}".getBytes(StandardCharsets.UTF_8));
        HttpURLConnection create = (HttpURLConnection) new URL(base + "/groups").openConnection();
        create.setRequestMethod("POST");
        create.setDoOutput(true);
        create.setRequestProperty("Content-Type", "application/json");
        // Reading the Set-Cookie header makes the login request run and returns its session
        // cookie, which lets the group be created as that account.
        create.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie"));
        create.getOutputStream().write("{\"name\":\"Design Crew\",\"member_ids\":[\"u3\"]}".getBytes(StandardCharsets.UTF_8));
        String groupId;
        try (InputStream in = create.getInputStream()) {
            // The new group's id is read from result.id in the reply. The invitation and the final
            // targetId check both use it.
            groupId = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("result").get("id").getAsString();
        }
        ChatActivity chat = openChat("private", "u2", "Li Si");
        // The invitation carries the group id, a title and a subtitle. Both the title and the
        // subtitle are checked on the join screen.
        sendAsLisi("Custom:GroupInvitation", "{\"title\":\"Design Crew\",\"subTitle\":\"Li Si invites you\",\"groupId\":\"" + groupId + "\",\"sharerId\":\"u2\"}");
        ChatTapsAndCardsTest.bubble(ChatTapsAndCardsTest.row(chat, m -> m.getContent() instanceof io.rong.imkit.message.CustomGroupInvitationMessage
                && groupId.equals(((io.rong.imkit.message.CustomGroupInvitationMessage) m.getContent()).getGroupId()))).performClick();
        Intent join = ChatTapsAndCardsTest.started(chat);
        assertEquals(com.mivinia.shougangtong.kit.ui.group.JoinGroupStatusActivity.class.getName(), join.getComponent().getClassName());

        com.mivinia.shougangtong.kit.ui.group.JoinGroupStatusActivity screen = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.group.JoinGroupStatusActivity.class, join).setup().get();
        android.widget.Button button = screen.findViewById(com.mivinia.shougangtong.kit.R.id.rce_join_status);
        // The join button is polled until it is enabled and has a click listener, because the
        // group details load after setup.
        waitFor(() -> withText(screen.getWindow().getDecorView(), "Design Crew") != null && button.isEnabled() && button.hasOnClickListeners());
        assertNotNull(withText(screen.getWindow().getDecorView(), "Li Si invites you"));
        button.performClick();
        Intent group = ChatTapsAndCardsTest.started(screen);
        assertTrue(group.getDataString(), group.getDataString().contains("/conversation/group"));
        // Joining must open the group conversation whose targetId is the group created above.
        assertEquals(groupId, group.getData().getQueryParameter("targetId"));
    }

    /** Taps the item with this text of the popup menu now shown. */
    static void tapPopupItem(String text) {
        // Takes the popup window opened most recently in the application. The assert fails if
        // there is none or it is no longer showing.
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        withText(menu.getContentView(), text).performClick();
    }

    @Test
    public void longPressedTextIsSelectedCopiedAndForwarded() throws Exception {
        // The message providers, as the splash registers them after log-in.
        com.mivinia.shougangtong.kit.error.ProviderConfig.init(RuntimeEnvironment.getApplication());
        ChatActivity chat = openChat("private", "u2", "Li Si");
        sendAsLisi("RC:TxtMsg", "{\"content\":\"Room 4B at three\"}");
        View bubble = ChatTapsAndCardsTest.bubble(ChatTapsAndCardsTest.row(chat, m -> m.getContent() instanceof io.rong.message.TextMessage
                && "Room 4B at three".equals(((io.rong.message.TextMessage) m.getContent()).getContent())));
        android.widget.TextView text = ((com.mivinia.shougangtong.kit.ui.chat.adapter.TextMessageProvider.ViewHolder) bubble.getTag()).messageText;

        // A long press on the message text opens the popup menu. The test opens it twice, once for
        // copy and once for forward.
        text.performLongClick();
        tapPopupItem(chat.getString(com.mivinia.shougangtong.kit.R.string.rc_dialog_item_message_copy));
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) chat.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Copy must put exactly the message text into the first item of the primary clip.
        assertEquals("Room 4B at three", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        text.performLongClick();
        tapPopupItem(chat.getString(com.mivinia.shougangtong.kit.R.string.rc_dialog_item_message_forward));
        Intent forward = ChatTapsAndCardsTest.started(chat);
        assertEquals(com.mivinia.shougangtong.kit.ui.forward.ForwardActivity.class.getName(), forward.getComponent().getClassName());
        // The forward screen gets the selected message under EXTRA_MESSAGE, and its text must be
        // the long-pressed one.
        io.rong.imlib.model.Message selected = forward.getParcelableExtra(com.mivinia.shougangtong.kit.ui.forward.ForwardConstants.EXTRA_MESSAGE);
        assertEquals("Room 4B at three", ((io.rong.message.TextMessage) selected.getContent()).getContent());
    }

    /** A small PNG as Base64, for image messages' thumbnails. */
    static String png() {
        // A 4×4 ARGB bitmap compressed to PNG. PNG is lossless, so the quality value of 100 has no
        // effect.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps line breaks out of the Base64 text, which is pasted straight into a JSON
        // string literal.
        return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
    }

    /** Li Si sends images with these names; returns them as zhangsan's client stored them. */
    java.util.List<Message> imagesFromLisi(String... names) throws Exception {
        for (String name : names) {
            String url = "http://127.0.0.1:" + server.port() + "/rce-api/files/" + name;
            // Each image is first uploaded with PUT to /rce-api/files/<name>. The message's
            // imageUri points at that URL, and the thumbnail rides in "content".
            HttpURLConnection upload = (HttpURLConnection) new URL(url).openConnection();
            upload.setRequestMethod("PUT");
            upload.setDoOutput(true);
            try (java.io.OutputStream o = upload.getOutputStream()) {
                o.write(android.util.Base64.decode(png(), android.util.Base64.NO_WRAP));
            }
            assertEquals(200, upload.getResponseCode());
            sendAsLisi("RC:ImgMsg", "{\"content\":\"" + png() + "\",\"imageUri\":\"" + url + "\"}");
            // Puts a 5 ms pause between consecutive sends.
            SystemClock.sleep(5);
        }
        java.util.List<Message> images = new java.util.ArrayList<>();
        waitFor(() -> {
            // The list is cleared on every poll so matches are not added twice. The wait ends once
            // the count of matches equals the number of names.
            images.clear();
            for (Message m : RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "u2", -1, 20)) {
                // A message matches when the last path segment of its media URL is one of the
                // given names.
                if (m.getContent() instanceof io.rong.message.ImageMessage && java.util.Arrays.asList(names)
                        .contains(((io.rong.message.ImageMessage) m.getContent()).getMediaUrl().getLastPathSegment())) images.add(m);
            }
            return images.size() == names.length;
        });
        return images;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
    public void conversationPicturesGridShowsTheReceivedImage() throws Exception {
        imagesFromLisi("whiteboard.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity.class)
                .putExtra(com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity.CONVERSATION_TYPE, Conversation.ConversationType.PRIVATE.getValue())
                .putExtra(com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity.TARGET_ID, "u2");
        com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity grid = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPreviewActivity.class, intent).setup().get();
        AtomicReference<View> cell = new AtomicReference<>();
        waitFor(() -> {
            cell.set(grid.findViewById(R.id.imageView));
            // The image cell counts as present only once it exists and is shown.
            return cell.get() != null && cell.get().isShown();
        });
    }

    @Test
    public void picturePagerPagesBackToTheOlderImage() throws Exception {
        Message second = null;
        for (Message m : imagesFromLisi("first.png", "second.png")) {
            // Picks the image whose media URL ends with second.png. The pager is opened on that
            // image.
            if (((io.rong.message.ImageMessage) m.getContent()).getMediaUrl().toString().endsWith("second.png")) second = m;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPagerActivity.class).putExtra(ExtraKeys.message, second);
        com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPagerActivity pager = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPagerActivity.class, intent).setup().get();
        androidx.viewpager.widget.ViewPager view = pager.findViewById(R.id.viewpager);
        waitFor(() -> view.getAdapter() != null);
        com.mivinia.shougangtong.kit.ui.preview.gallery.ImagePagerAdapter adapter = (com.mivinia.shougangtong.kit.ui.preview.gallery.ImagePagerAdapter) view.getAdapter();
        int opened = view.getCurrentItem();
        // Moves one page back, without animation, from the page the pager opened on.
        view.setCurrentItem(opened - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        AtomicReference<String> shown = new AtomicReference<>();
        waitFor(() -> {
            try {
                // getImageUri throws NullPointerException until that page's data has loaded, so
                // the exception is treated as not ready yet.
                shown.set(adapter.getImageUri(opened - 1));
            } catch (NullPointerException notLoadedYet) {
                return false;
            }
            return true;
        });
        String first = "http://127.0.0.1:" + server.port() + "/rce-api/files/first.png";
        // The page must show the local file that ImageLoader's disk cache holds for first.png's
        // URL, so that image must have been downloaded into the cache.
        assertEquals(Uri.fromFile(io.rong.imageloader.core.ImageLoader.getInstance().getDiskCache().get(first)).toString(), shown.get());
    }

    @Test
    public void picturePagerClosedBeforeItsHistoryArrivesClosesCleanly() throws Exception {
        Message image = imagesFromLisi("closed.png").get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPagerActivity.class).putExtra(ExtraKeys.message, image);
        org.robolectric.android.controller.ActivityController<com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPagerActivity> pager =
                Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPagerActivity.class, intent).create().start().postCreate(null).resume();
        pager.get().onBackPressed();
        // The remaining lifecycle steps are driven by hand after the back press. The idle then
        // runs whatever was still posted to the main looper.
        pager.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The test passes only if no exception was thrown along the way and the activity reports
        // that it is destroyed.
        assertTrue(pager.get().isDestroyed());
    }
}
