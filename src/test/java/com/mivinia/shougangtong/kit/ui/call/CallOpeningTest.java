/*
 * Exercises CallOpeningActivity and the screens that lead to it under Robolectric, each test
 * against a StandInServer that setUp starts and logs into as zhangsan. Some tests build the
 * opening screen with a member list in the ExtraKeys.addMembers extra and check its buttons or the
 * screen it starts. Others reach it from a chat's title bar or the group member picker and check
 * the member list passed on. Background loading is awaited by idling the main looper in short
 * sleep loops or through StandInSession helpers, and tearDown settles pending work before stopping
 * the server.
 */
package com.mivinia.shougangtong.kit.ui.call;

import static com.mivinia.shougangtong.kit.ui.chat.ChatTest.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.ui.chat.ChatActivity;
import com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest;
import com.mivinia.shougangtong.kit.ui.call.conference.ConferenceCallActivity;
import com.mivinia.shougangtong.kit.ui.call.conference.ConferenceCallSelectMemberActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.StandInSession;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Choosing the call type on the app's call-opening screen. */
@RunWith(RobolectricTestRunner.class)
public class CallOpeningTest {
    /**
     * Assigned fresh in setUp for each test; the chats-tab test needs its port to send a message.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
        // Contacts, microphone and camera permissions are granted on the application up front, so
        // the call screens find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        // Settles queued work while the server is still up, before it stops.
        StandInSession.settle();
        server.stop();
    }

    @Test
    public void phoneConferenceOpensTheConferenceScreenWithTheChosenMembers() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallOpeningActivity.class)
                .putStringArrayListExtra(ExtraKeys.addMembers, new ArrayList<>(Collections.singletonList("u2")));
        CallOpeningActivity activity = Robolectric.buildActivity(CallOpeningActivity.class, intent).setup().get();
        activity.findViewById(R.id.iv_conference_call).performClick();

        // The screen opens once the members' staff records (with their mobile numbers) are in.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            // Up to 500 rounds of 20 ms, about 10 s. Each round runs main-looper posts and gives
            // background threads time to deliver.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConferenceCallActivity.class.getName(), next.getComponent().getClassName());
        // The member list passes through unchanged: [u2] in, [u2] out.
        assertEquals(Collections.singletonList("u2"), next.getStringArrayListExtra(ExtraKeys.addMembers));
    }

    @Test
    public void oneToOneCallButtonsAreOffWithNoMemberPicked() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallOpeningActivity.class)
                .putStringArrayListExtra(ExtraKeys.addMembers, new ArrayList<>());
        CallOpeningActivity activity = Robolectric.buildActivity(CallOpeningActivity.class, intent).setup().get();
        // With an empty member list, both one-to-one buttons are disabled.
        assertEquals(false, activity.findViewById(R.id.iv_voip_audio).isEnabled());
        assertEquals(false, activity.findViewById(R.id.iv_voip_video).isEnabled());
    }

    @Test
    public void voiceCallFromAChatStartsAVoiceCall() {
        // the main screen, which sets up the chat's plugins, then the chat with Li Si
        Robolectric.buildActivity(MainActivity.class).setup();
        // This deep link points to a private conversation with u2.
        Uri uri = Uri.parse("rong://" + RuntimeEnvironment.getApplication().getPackageName() + "/conversation/private?targetId=u2&title=Li%20Si");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        // The conversation fragment's extension holds the input bar and the plugin board.
        RongExtension extension = ((ConversationFragment) chat.getSupportFragmentManager().findFragmentById(R.id.conversation)).extension;
        // The input bar's "+" (its last icon) opens the plugin board.
        ViewGroup bar = (ViewGroup) extension.getChildAt(0);
        View plus = null;
        // Keeps the last ImageView in the bar, the "+" button.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageView) plus = bar.getChildAt(i);
        plus.performClick();
        // The audio entry on the board is found by its label.
        withText(extension, chat.getString(R.string.rc_voip_audio)).performClick();
        // The call session records audio as its media type, so a voice call was started rather
        // than a video call.
        assertEquals(RongCallCommon.CallMediaType.AUDIO, RongCallClient.getInstance().getCallSession().getMediaType());
        // Hangs up so no call stays open into tearDown.
        RongCallClient.getInstance().hangUpCall();
    }

    @Test
    public void callButtonOfAChatOpenedFromTheChatsTabOpensTheCallOpeningScreen() throws Exception {
        // The private message gives the chats tab a conversation row to open.
        ChatsTabTest.lisiSays(server.port(), Conversation.ConversationType.PRIVATE, "u1", "Can we talk?");
        MainActivity main = ChatsTabTest.chatsTab();
        ListView list = ChatsTabTest.rows(main);
        // The row is located by conversation type and target id rather than by a fixed index.
        int row = ChatsTabTest.position(list, Conversation.ConversationType.PRIVATE, "u2");
        // Passing the adapter's own view for that row fires the list's item-click listener.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // ChatActivity is built from the intent the main screen started.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, ChatsTabTest.started(main, ChatActivity.class)).setup().get();
        // calls are on for staff (call.staff_enable), so the title bar keeps its call button once Li Si's record is in
        StandInSession.settle();
        View call = chat.findViewById(R.id.imgBtn_actionbar_conference_call);
        assertEquals(View.VISIBLE, call.getVisibility());
        call.performClick();
        // The helper returns the intent once a CallOpeningActivity has been started from the chat.
        Intent next = ChatsTabTest.started(chat, CallOpeningActivity.class);
        assertEquals(Collections.singletonList("u2"), next.getStringArrayListExtra(ExtraKeys.addMembers));
    }

    @Test
    public void groupMemberPickedForACallIsHandedToTheCallOpeningScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceCallSelectMemberActivity.class)
                .putExtra(ExtraKeys.groupId, "g1")
                .putExtra(ExtraKeys.fromWhere, ExtraKeys.fromConversation);
        // The picker is opened for group g1, marked as coming from a conversation.
        ConferenceCallSelectMemberActivity activity = Robolectric.buildActivity(ConferenceCallSelectMemberActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.rce_list_view_select_member);
        // Uses the same roughly 10 s polling loop, this time until the group's three members have
        // loaded.
        for (int i = 0; i < 500 && list.getAdapter().getCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(3, list.getAdapter().getCount());

        int row = -1;
        for (int i = 0; i < 3; i++) {
            View v = list.getAdapter().getView(i, null, list);
            // Each row's checkbox tag holds its user id, which is how u2's row is found.
            if ("u2".equals(v.findViewById(R.id.rce_checkbox).getTag())) {
                list.performItemClick(v, i, i);
                row = i;
            }
        }
        // Fails if no row carried u2.
        assertEquals(true, row >= 0);
        activity.findViewById(R.id.rce_btn_ok).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallOpeningActivity.class.getName(), next.getComponent().getClassName());
        // Only the picked member is passed on, as a one-element list.
        assertEquals(Collections.singletonList("u2"), next.getStringArrayListExtra(ExtraKeys.addMembers));
    }
}
