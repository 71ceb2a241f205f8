package com.mivinia.shougangtong.kit.ui.forward;

import static com.mivinia.shougangtong.kit.ui.chat.ChatTest.waitFor;
import static com.mivinia.shougangtong.kit.ui.chat.ChatTest.withText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.ui.chat.ChatActivity;
import com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest;
import com.mivinia.shougangtong.lib.StandInSession;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * Forwarding from a chat (D7, P1, P3) as zhangsan (u1): Li Si (u2) writes to him and in the group
 * "Project Team" (g1, with Wang Wu u3); the chat is opened from the chats tab and the app's forward
 * screen picks the targets.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatForwardTest {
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

    /** The messages zhangsan sent that the relay holds for a user, one "type:to:content" a line. */
    String fromZhangsan(String userId) {
        StringBuilder out = new StringBuilder();
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/im/pull?userId=" + userId + "&since=0").openStream()) {
            for (JsonElement e : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                if ("u1".equals(m.get("from").getAsString())) {
                    out.append(m.get("conversationType").getAsInt()).append(':').append(m.get("to").getAsString()).append(':').append(m.get("content").getAsString()).append('\n');
                }
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return out.toString();
    }

    /** Opens Li Si's chat from the chats tab, once his texts are in it. */
    ChatActivity openLisisChat() throws Exception {
        ChatsTabTest.lisiSays(server.port(), Conversation.ConversationType.GROUP, "g1", "Kick-off on Monday");
        ChatsTabTest.lisiSays(server.port(), Conversation.ConversationType.PRIVATE, "u1", "Room 4B at three");
        ChatsTabTest.lisiSays(server.port(), Conversation.ConversationType.PRIVATE, "u1", "Bring the slides");
        MainActivity main = ChatsTabTest.chatsTab();
        ListView list = ChatsTabTest.rows(main);
        int row = ChatsTabTest.position(list, Conversation.ConversationType.PRIVATE, "u2");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return Robolectric.buildActivity(ChatActivity.class, ChatsTabTest.started(main, ChatActivity.class)).setup().get();
    }

    /** The chat's row of that text as the chat shows it, laid out at phone size. */
    static View row(ChatActivity chat, String text) {
        ListView list = chat.findViewById(chat.getResources().getIdentifier("rc_list", "id", chat.getPackageName()));
        View decor = chat.getWindow().getDecorView();
        AtomicReference<View> row = new AtomicReference<>();
        waitFor(() -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                Object m = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
                if (m instanceof UIMessage && ((UIMessage) m).getContent() instanceof TextMessage
                        && text.equals(((TextMessage) ((UIMessage) m).getContent()).getContent())) row.set(list.getChildAt(i));
            }
            return row.get() != null;
        });
        return row.get();
    }

    /** Long-presses the text in the chat and taps that item of the menu it opens. */
    public static void longPress(ChatActivity chat, String text, String item) {
        withText(row(chat, text), text).performLongClick();
        // The message menu follows the long press by a tenth of a second.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        withText(menu.getContentView(), item).performClick();
    }

    /** Taps the forward screen's row with that title, once the list shows it. */
    static void tapTarget(ForwardActivity forward, String title) {
        RecyclerView list = forward.findViewById(R.id.rv_select_forward_contact);
        AtomicReference<View> row = new AtomicReference<>();
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.rce_title);
                if (t != null && title.contentEquals(t.getText())) row.set(list.getChildAt(i));
            }
            return row.get() != null;
        });
        row.get().performClick();
    }

    /** The view below the given one described as that action. */
    static View action(View view, String description) {
        if (description.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = action(((ViewGroup) view).getChildAt(i), description);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void checkedMessagesAreForwardedThroughTheAppsForwardScreen() throws Exception {
        ChatActivity chat = openLisisChat();
        // Long press on the first text, "更多" (more): the chat's multi-select with it checked; a tap checks the second.
        longPress(chat, "Room 4B at three", "更多");
        row(chat, "Bring the slides").performClick();
        action(chat.getWindow().getDecorView(), "转发").performClick();

        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, ChatsTabTest.started(chat, ForwardActivity.class)).setup().get();
        tapTarget(forward, "Project Team");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();

        waitFor(() -> fromZhangsan("u3").contains("3:g1:{\"content\":\"Room 4B at three\"")
                && fromZhangsan("u3").contains("3:g1:{\"content\":\"Bring the slides\""));
        assertTrue(forward.isFinishing());
    }

    @Test
    public void aMessageIsForwardedToEachOfTwoChosenTargets() throws Exception {
        ChatActivity chat = openLisisChat();
        longPress(chat, "Room 4B at three", chat.getString(R.string.rce_forward_message));
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, ChatsTabTest.started(chat, ForwardActivity.class)).setup().get();

        forward.findViewById(R.id.tv_select_forward_contact_multi).performClick();
        tapTarget(forward, "Li Si");
        tapTarget(forward, "Project Team");
        forward.findViewById(R.id.tv_selected_confirm).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();

        waitFor(() -> fromZhangsan("u2").contains("1:u2:{\"content\":\"Room 4B at three\"")
                && fromZhangsan("u2").contains("3:g1:{\"content\":\"Room 4B at three\""));
    }
}
