/*
 * Drives the forward screens end to end. A text message is forwarded to a saved group or a recent
 * private chat by running a row's click listener and pressing send in the confirmation dialog. The
 * test then polls the server's pull endpoint for the receiver until the message shows up in the
 * expected conversation. Anything that finishes off the main thread is waited for with until,
 * which advances the main looper in steps. Each test starts a fresh StandInServer, logs in first
 * and stops the server afterwards.
 */
package com.mivinia.shougangtong.kit.ui.forward;

import static com.mivinia.shougangtong.lib.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.StandInSession;

import java.io.InputStream;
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

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import server.StandInServer;

/** Forwarding through the app's forward screens; the receivers' messages are read back from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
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

    /** The texts of the messages the relay holds for a user, with the conversation they came in. */
    String received(String userId) throws Exception {
        StringBuilder out = new StringBuilder();
        // since=0 asks for every message held for the user. Each message becomes one line,
        // "type:to:content". Content is the raw string the server stores, such as
        // {"content":"hello"} for a text, so callers check the "type:to:" prefix and the text
        // separately with contains.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/im/pull?userId=" + userId + "&since=0").openStream()) {
            JsonObject r = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : r.getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                out.append(m.get("conversationType").getAsInt()).append(':').append(m.get("to").getAsString()).append(':').append(m.get("content").getAsString()).append('\n');
            }
        }
        return out.toString();
    }

    /** Runs the main looper until the condition holds. */
    static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds: 100 ms of looper time plus 20 ms of real sleep each, about 50 s
        // of looper time and 10 s of real time. The real sleep lets background threads such as
        // network calls make progress.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Checks the condition once more so that a timeout fails the test instead of passing
        // silently.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void messageForwardedToASavedGroupReachesItsMembers() throws Exception {
        Message original = Message.obtain("u3", Conversation.ConversationType.PRIVATE, TextMessage.obtain("minutes of Monday"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardSelectGroupActivity.class)
                .putExtra(ForwardConstants.EXTRA_MESSAGE, original);
        ForwardSelectGroupActivity activity = Robolectric.buildActivity(ForwardSelectGroupActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.rv_select_forward_group_view);
        ForwardGroupAdapter adapter = (ForwardGroupAdapter) list.getAdapter();
        // The group list fills asynchronously, and this user is expected to have exactly one saved
        // group.
        until(() -> adapter.getItems().size() == 1);
        assertTrue(adapter.getItems().get(0).getName().startsWith("Project Team"));

        // Calls the item's click listener directly, so no row has to be laid out. The listener
        // opens the confirmation dialog, and its send button performs the forward.
        adapter.getItems().get(0).getClickListener().onClick(list);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_send).performClick();

        until(() -> {
            try {
                // Type 3 addressed to g1 means u2 got the forward as a member of the group, not as
                // a private message.
                return received("u2").contains("3:g1:") && received("u2").contains("minutes of Monday");
            } catch (Exception e) {
                return false;
            }
        });
        // The screen finishes itself once the forward has been sent.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageForwardedToARecentChatReachesTheContact() throws Exception {
        // Li Si wrote first, so the chat with him is among the recent conversations.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/im/send").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Posting a private text from u2 to u1 straight to the server creates the recent chat the
        // forward screen should list. The content is itself a JSON string, so its quotes are
        // escaped twice.
        c.getOutputStream().write("{\"from\":\"u2\",\"to\":\"u1\",\"conversationType\":1,\"objectName\":\"RC:TxtMsg\",\"content\":\"{\\\"content\\\":\\\"hello\\\"}\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());

        // The chat appears once the client has pulled Li Si's message.
        boolean[] has = new boolean[1];
        until(() -> {
            io.rong.imlib.RongIMClient.getInstance().getConversationList(new io.rong.imlib.RongIMClient.ResultCallback<java.util.List<Conversation>>() {
                @Override
                public void onSuccess(java.util.List<Conversation> list) {
                    // The value is ORed in, so a later callback without u2 cannot clear a match
                    // already found.
                    for (Conversation conversation : list) has[0] |= "u2".equals(conversation.getTargetId());
                }

                @Override
                public void onError(io.rong.imlib.RongIMClient.ErrorCode e) {
                }
            });
            return has[0];
        });

        Message original = Message.obtain("u3", Conversation.ConversationType.PRIVATE, TextMessage.obtain("see the plan"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardActivity.class).putExtra(ForwardConstants.EXTRA_MESSAGE, original);
        ForwardActivity activity = Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
        // The same one-element array trick keeps the matching row found inside the lambda.
        ForwardAdapter.ContactItem[] row = new ForwardAdapter.ContactItem[1];
        until(() -> {
            // Reads the activity's adapter field directly. Rows are filtered with instanceof
            // because the list can hold items other than contacts, and they are matched by title.
            for (ForwardAdapter.ForwardItem it : activity.adapter.getItems())
                if (it instanceof ForwardAdapter.ContactItem && "Li Si".equals(((ForwardAdapter.ContactItem) it).getTitle())) row[0] = (ForwardAdapter.ContactItem) it;
            return row[0] != null;
        });
        row[0].getClickListener().onClick(activity.findViewById(R.id.rv_select_forward_contact));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();

        until(() -> {
            try {
                // Type 1 addressed to u2 shows the forward arrived in the private chat with u2.
                return received("u2").contains("1:u2:") && received("u2").contains("see the plan");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
