/*
 * Exercises the group owner's screens as zhangsan (u1), who owns the seeded group g1, against the
 * StandInServer. Each test builds a screen with Robolectric, acts on it, and then checks either
 * the screen's result or the server's state read back through call(). call() sends a request as a
 * named user and returns the "result" member of the JSON answer, which lets tests seed groups as
 * other users and inspect g1 without the UI. setUp starts the server, logs in and empties a static
 * click-time map in Utils, because that map outlives each test. The helpers chain screens by
 * taking each started intent from the previous activity's shadow.
 */
package cn.rongcloud.group;

import static cn.rongcloud.ContactsAndFriendsTest.click;
import static cn.rongcloud.ContactsAndFriendsTest.find;
import static cn.rongcloud.ContactsAndFriendsTest.waitFor;
import static com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.R;
import cn.rongcloud.group.search.activities.GroupTransferManagerActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivinia.shougangtong.kit.ui.group.UpdateGroupAliasActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.StandInSession;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** Group owner's screens (part F) as Zhang San (u1), the owner of the seeded "Project Team" (g1). */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    StandInServer server;

    /**
     * Runs before every test, so each test begins with a fresh server and a logged-in u1.
     */
    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
        // the app drops a search key press within 800 ms of the last one it recorded (static, kept across tests)
        java.lang.reflect.Field lastClicks = cn.rongcloud.util.Utils.class.getDeclaredField("mapLastClickTime");
        lastClicks.setAccessible(true);
        ((java.util.Map<?, ?>) lastClicks.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        // Pending work is allowed to finish before the server goes away.
        StandInSession.settle();
        server.stop();
    }

    /** Waits for a row showing this text and taps it (the nearest parent that listens for clicks). */
    static void tapRow(Activity a, String text) {
        // Rows load asynchronously, so the view is searched again after the wait rather than kept
        // from the lambda.
        waitFor(() -> find(a.getWindow().getDecorView(), text) != null);
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // The loop above climbs from the text view to the first ancestor with a click listener,
        // since a row's listener can sit on a parent rather than on the label itself.
        v.performClick();
    }

    /** Presses the positive button of the dialog now shown. */
    static void confirm() {
        // The dialog can appear after asynchronous work, so the test waits until it is both
        // created and showing before pressing its positive button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A request to the stand-in server as that user (another client); returns the answer's result. */
    JsonElement call(String user, String method, String path, String body) {
        try {
            // Parses the answer as a JSON object and takes its "result" member; Gson returns null
            // if that member is absent.
            return JsonParser.parseString(StandInSession.asUser(server.port(), user, method, path, body)).getAsJsonObject().get("result");
        } catch (Exception e) {
            // Every failure (I/O, parsing, an answer that is not an object) becomes an
            // AssertionError with its cause. This keeps call() free of checked exceptions, so it
            // can run inside waitFor lambdas.
            throw new AssertionError(e);
        }
    }

    JsonObject g1() {
        // Reads g1 as its owner; tests read notice, mute_status and manager_id from this object.
        return call("zhangsan", "GET", "/groups/g1", null).getAsJsonObject();
    }

    @Test
    public void publishedNoticeIsTheGroupsNoticeOnTheServer() {
        // GROUP_ID tells the editor which group's notice to edit.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupNoticeEditActivity.class).putExtra(Const.GROUP_ID, "g1");
        GroupNoticeEditActivity edit = Robolectric.buildActivity(GroupNoticeEditActivity.class, start).setup().get();
        ((EditText) edit.findViewById(R.id.editText_notice)).setText("Release on Thursday");
        // The right-hand text button publishes the notice, and confirm() accepts the dialog that
        // follows.
        click(edit.getWindow().getDecorView(), R.id.tv_right_text);
        confirm();
        // The editor finishes only after publishing, so the result code is read once isFinishing
        // turns true.
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Checked with contains, so the test still passes if the server's notice holds more than
        // the typed text.
        assertTrue(g1().get("notice").getAsString().contains("Release on Thursday"));
    }

    @Test
    public void allMuteSwitchMutesTheGroupOnTheServer() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupMuteActivity.class).putExtra(Const.GROUP_ID, "g1");
        GroupMuteActivity mute = Robolectric.buildActivity(GroupMuteActivity.class, start).setup().get();
        ViewGroup allMute = mute.findViewById(R.id.groupAllMute);
        // Waits for the screen's loaded state (black-list layout visible, white-list title not
        // clickable) before toggling, so the click acts on loaded settings.
        waitFor(() -> mute.findViewById(R.id.layoutBlackList).getVisibility() == View.VISIBLE && !mute.findViewById(R.id.whiteListTitle).isClickable());
        // Child 1 of the groupAllMute container is the control that turns all-mute on.
        allMute.getChildAt(1).performClick();
        // Polls the server until g1's mute_status becomes 1, since the change is sent
        // asynchronously.
        waitFor(() -> g1().get("mute_status").getAsInt() == 1);
    }

    @Test
    public void allMuteTurnedOnShowsOnWhenTheScreenOpensAgain() throws Exception {
        // Opens the group chat's details for g1, passing GROUP's numeric value as the conversation
        // type.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), com.mivinia.shougangtong.kit.ui.chat.GroupChatDetailActivity.class)
                .putExtra(ExtraKeys.targetId, "g1").putExtra(ExtraKeys.conversationTypeExtra, io.rong.imlib.model.Conversation.ConversationType.GROUP.getValue());
        Activity detail = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.chat.GroupChatDetailActivity.class, start).setup().get();
        // The management entry becomes visible only after the details load, so the test waits
        // before tapping it.
        waitFor(() -> detail.findViewById(R.id.layoutGroupManagement).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.layoutGroupManagement).performClick();
        // The details screen starts management for a result, so its intent is read with
        // getNextStartedActivityForResult.
        Activity management = Robolectric.buildActivity(GroupManagementActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        management.findViewById(R.id.groupMute).performClick();
        GroupMuteActivity mute = Robolectric.buildActivity(GroupMuteActivity.class, shadowOf(management).getNextStartedActivity()).setup().get();
        waitFor(() -> mute.findViewById(R.id.layoutBlackList).getVisibility() == View.VISIBLE && !mute.findViewById(R.id.whiteListTitle).isClickable());
        ((ViewGroup) mute.findViewById(R.id.groupAllMute)).getChildAt(1).performClick();
        waitFor(() -> g1().get("mute_status").getAsInt() == 1);
        // Closes the mute screen, returning to management, so the next tap opens a fresh instance.
        mute.finish();

        // back in the group management, the mute screen again
        management.findViewById(R.id.groupMute).performClick();
        // A new GroupMuteActivity instance, which must read the all-mute state itself rather than
        // reuse the one toggled above.
        GroupMuteActivity again = Robolectric.buildActivity(GroupMuteActivity.class, shadowOf(management).getNextStartedActivity()).setup().get();
        // Lets the new screen finish loading before its switch is read.
        StandInSession.settle();
        assertTrue(((cn.rongcloud.widget.ListItemSwitchButton) again.findViewById(R.id.groupAllMute)).isChecked());
    }

    @Test
    public void ownershipGoesToThePickedMember() {
        // This screen takes the group id under TARGET_ID rather than GROUP_ID.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupTransferManagerActivity.class).putExtra(Const.TARGET_ID, "g1");
        GroupTransferManagerActivity transfer = Robolectric.buildActivity(GroupTransferManagerActivity.class, start).setup().get();
        tapRow(transfer, "Li Si");
        confirm();
        waitFor(transfer::isFinishing);
        // The extra defaults to false, so a result without it fails the test.
        assertTrue(shadowOf(transfer).getResultIntent().getBooleanExtra("group_owner_transfer_success", false));
        // The picked member's id, u2, must now be g1's manager_id on the server.
        assertEquals("u2", g1().get("manager_id").getAsString());
    }

    @Test
    public void myAliasInTheGroupIsSavedOnTheServer() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UpdateGroupAliasActivity.class).putExtra(ExtraKeys.targetId, "g1");
        UpdateGroupAliasActivity alias = Robolectric.buildActivity(UpdateGroupAliasActivity.class, start).setup().get();
        ((cn.rongcloud.widget.ClearWriteEditText) alias.findViewById(R.id.updateGroupAlias)).setText(" Team lead ");
        // The navigation option button saves the alias.
        click(alias.getWindow().getDecorView(), R.id.tv_custom_nav_option);
        waitFor(alias::isFinishing);
        // The typed " Team lead " comes back trimmed as "Team lead".
        assertEquals("Team lead", shadowOf(alias).getResultIntent().getStringExtra(ExtraKeys.groupAlias));
        // The member list is read as lisi, another member, to show that the alias is stored on the
        // server and not only on this client. The whole list is passed as the assertion message.
        String members = call("lisi", "GET", "/groups/g1/members", null).toString();
        assertTrue(members, members.contains("Team lead"));
    }

    @Test
    public void inviteeOfAMemberIsApprovedByTheOwner() {
        // A group of Zhang San's where joining needs his approval; Li Si invites Wang Wu.
        String id = call("zhangsan", "POST", "/groups", "{\"name\":\"Design Crew\",\"member_ids\":[\"u2\"]}").getAsJsonObject().get("id").getAsString();
        // need_join_permit 1 makes invitations wait for the owner's approval.
        call("zhangsan", "PUT", "/groups/" + id + "/permission", "{\"need_join_permit\":1}");
        // lisi invites u3, which leaves one pending request for the owner.
        call("lisi", "POST", "/groups/" + id + "/invite", "{\"ids\":[\"u3\"]}");

        // The approval list is built with no intent; it loads the owner's pending requests itself.
        GroupJoinApprovalListActivity approvals = Robolectric.buildActivity(GroupJoinApprovalListActivity.class).setup().get();
        ListView list = approvals.findViewById(R.id.rce_group_receiver_list);
        String pending = approvals.getString(R.string.rce_group_pending_approval);
        // Exactly one request is expected: the invitation made above.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The row is built straight from the adapter with no view to reuse, so the test does not
        // depend on the ListView having laid out its children.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(find(row, "Wang Wu") != null);
        // Tapping the "pending approval" label in the row approves the request.
        find(row, pending).performClick();
        // Polls the group until "u3" appears in quotes, so only that exact id string matches.
        waitFor(() -> call("zhangsan", "GET", "/groups/" + id, null).toString().contains("\"u3\""));
    }

    @Test
    public void memberSearchReturnsTheFoundMemberToTheMention() throws Exception {
        // This screen takes the group id under the plain "groupId" key.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), cn.rongcloud.search.newSearch.GroupMemberSearchActivity.class).putExtra("groupId", "g1");
        cn.rongcloud.search.newSearch.GroupMemberSearchActivity search = Robolectric.buildActivity(cn.rongcloud.search.newSearch.GroupMemberSearchActivity.class, start).setup().get();
        EditText keyword = search.findViewById(R.id.et_search);
        keyword.setText("Wang");
        // Sends the search key through the editor action; this is the press that the map cleared
        // in setUp could otherwise drop.
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        tapRow(search, "Wang Wu");
        waitFor(search::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The chosen member comes back as a UserInfo parcelable under USER_INFO.
        io.rong.imlib.model.UserInfo picked = shadowOf(search).getResultIntent().getParcelableExtra(Const.USER_INFO);
        assertEquals("u3", picked.getUserId());
    }

    @Test
    public void memberSearchLeftBeforeItsEmptyResultCameCanBeSearchedAgain() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupTransferManagerActivity.class).putExtra(Const.TARGET_ID, "g1");
        GroupTransferManagerActivity members = Robolectric.buildActivity(GroupTransferManagerActivity.class, start).setup().get();
        // Waits for the member list to load before opening the search.
        waitFor(() -> find(members.getWindow().getDecorView(), "Wang Wu") != null);
        members.findViewById(R.id.rl_search_textview).performClick();
        // The search opens as a fragment tagged "searchFragment"; the test waits for it to be
        // added.
        waitFor(() -> members.getSupportFragmentManager().findFragmentByTag("searchFragment") != null);
        EditText keyword = members.findViewById(R.id.et_search_member);
        // No member matches "Nobody", so this search's answer is empty.
        keyword.setText("Nobody");
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // back out of the search before its empty result is in
        members.findViewById(R.id.iv_back).performClick();
        // Runs the fragment removal now instead of on a later frame, so the empty answer arrives
        // after the search has closed.
        members.getSupportFragmentManager().executePendingTransactions();
        // Lets that late empty answer come in while the search is closed.
        StandInSession.settle();
        // the screen takes one search key press in 800 ms
        Thread.sleep(800);
        // Reopens the search on the same screen.
        members.findViewById(R.id.rl_search_textview).performClick();
        waitFor(() -> members.getSupportFragmentManager().findFragmentByTag("searchFragment") != null);
        // keyword still refers to the field found before the search was left.
        keyword.setText("Wang");
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The result is looked for inside the search fragment's own view, not the whole screen.
        waitFor(() -> find(members.getSupportFragmentManager().findFragmentByTag("searchFragment").getView(), "Wang Wu") != null);
    }

    @Test
    public void quitButtonOfTheGroupDetailsLeavesTheGroup() throws Exception {
        // Contacts -> my groups -> the group -> its chat -> the chat's details
        com.mivinia.shougangtong.kit.ui.MainActivity main = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.MainActivity.class).setup().get();
        // Switches MainActivity to the contacts tab.
        main.findViewById(R.id.tiiv_contact).performClick();
        tapRow(main, main.getString(R.string.rce_contact_my_groups));
        // started() gives the intent main started for that class, which Robolectric then builds.
        Activity groups = Robolectric.buildActivity(cn.rongcloud.contact.MyGroupActivity.class, started(main, cn.rongcloud.contact.MyGroupActivity.class)).setup().get();
        tapRow(groups, "Project Team");
        Activity chat = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.chat.ChatActivity.class, started(groups, com.mivinia.shougangtong.kit.ui.chat.ChatActivity.class)).setup().get();
        // The details screen returned here finishes once the quit goes through.
        Activity detail = quitFromDetails(chat);
        waitFor(detail::isFinishing);
        // g1 must be missing from zhangsan's groups on the server; the quotes keep other ids from
        // matching.
        assertTrue(!call("zhangsan", "GET", "/groups/mine", null).toString().contains("\"g1\""));
    }

    @Test
    public void quittingFromTheChatsTabsGroupChatTakesItOffTheChatsTab() throws Exception {
        // Opens MainActivity on the chats tab.
        com.mivinia.shougangtong.kit.ui.MainActivity main = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.chatsTab();
        ListView list = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.rows(main);
        // Opening the chat first posts in g1, so the group has a row to open.
        Activity chat = groupChatFromTheChatsTab(main, list);
        quitFromDetails(chat);
        // Polls every row until none has g1 as its target, meaning the quit removed the row.
        waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                io.rong.imkit.model.UIConversation c = (io.rong.imkit.model.UIConversation) list.getAdapter().getItem(i);
                if ("g1".equals(c.getConversationTargetId())) return false;
            }
            return true;
        });
    }

    /** Li Si posts in g1; its row on the chats tab opens the group's chat. */
    private Activity groupChatFromTheChatsTab(com.mivinia.shougangtong.kit.ui.MainActivity main, ListView list) throws Exception {
        // Posts as lisi so g1 gets a row with a latest message.
        com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.lisiSays(server.port(), io.rong.imlib.model.Conversation.ConversationType.GROUP, "g1", "Kick-off on Monday");
        // Finds g1's row by conversation type and target id, not by a fixed position.
        int row = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.position(list, io.rong.imlib.model.Conversation.ConversationType.GROUP, "g1");
        // Builds the row view from the adapter and clicks it at its own position, as on a real
        // tap.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.chat.ChatActivity.class, started(main, com.mivinia.shougangtong.kit.ui.chat.ChatActivity.class)).setup().get();
    }

    @Test
    public void renamedGroupsRowOnTheChatsTabReadsTheNewName() throws Exception {
        com.mivinia.shougangtong.kit.ui.MainActivity main = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.chatsTab();
        ListView list = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.rows(main);
        Activity chat = groupChatFromTheChatsTab(main, list);
        // The chat's option button opens the group details.
        chat.findViewById(R.id.imgbtn_chat_option).performClick();
        Activity detail = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.chat.GroupChatDetailActivity.class,
                started(chat, com.mivinia.shougangtong.kit.ui.chat.GroupChatDetailActivity.class)).setup().get();
        // Lets the details load before the name entry is tapped.
        StandInSession.settle();
        // Tapping the group name opens the rename screen.
        detail.findViewById(R.id.groupName).performClick();
        Activity rename = Robolectric.buildActivity(cn.rongcloud.group.ChangeGroupNameActivity.class, started(detail, cn.rongcloud.group.ChangeGroupNameActivity.class)).setup().get();
        ((EditText) rename.findViewById(R.id.changeGroupName)).setText("Release Team");
        // The navigation option button saves the new name.
        click(rename.getWindow().getDecorView(), R.id.tv_custom_nav_option);
        waitFor(rename::isFinishing);
        // the rename notice reaches the chats tab; then the group's row reads the new name
        waitFor(() -> ((io.rong.imkit.model.UIConversation) list.getAdapter().getItem(com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.position(list, io.rong.imlib.model.Conversation.ConversationType.GROUP, "g1")))
                .getMessageContent() instanceof com.mivinia.shougangtong.lib.message.GroupNotifyMessage);
        // After the rename notice is the row's latest message, pending work settles so the row's
        // view is built from the updated data.
        StandInSession.settle();
        // The position is looked up again, since the new message can move the row.
        int at = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.position(list, io.rong.imlib.model.Conversation.ConversationType.GROUP, "g1");
        assertTrue(find(list.getAdapter().getView(at, null, list), "Release Team") != null);
    }

    @Test
    public void createNoticeReadsTheSameAfterTheNextLogIn() throws Exception {
        com.mivinia.shougangtong.kit.ui.MainActivity main = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.chatsTab();
        // lisi creates a group with u1 in it, so u1 gets a group chat that starts with the
        // creation notice.
        String id = call("lisi", "POST", "/groups", "{\"name\":\"Design Crew\",\"member_ids\":[\"u1\"]}").getAsJsonObject().get("id").getAsString();
        // The expected notice is the app's own string formatted with the creator's display name.
        String notice = main.getString(com.mivinia.shougangtong.kit.R.string.rc_item_created_group, "Li Si");
        showsInTheGroupsChat(main, id, notice);
        // log out on the settings and in again: the chats are read from the store anew
        com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager.getInstance().init(RuntimeEnvironment.getApplication()); // set up at start by the splash screen
        Activity settings = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.me.SettingActivity.class).setup().get();
        // The exit entry on the settings asks for confirmation, and its OK button is found by
        // label.
        settings.findViewById(com.mivinia.shougangtong.kit.R.id.tv_exit).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(android.R.string.ok)).performClick();
        // Logs in again, so the chats tab below is built from the store.
        StandInSession.login("zhangsan", "123456");
        // A fresh chats tab must show the same notice in the row and in the chat.
        showsInTheGroupsChat(com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.chatsTab(), id, notice);
    }

    /** The group's row on the chats tab shows the notice as its latest message, and its chat shows it. */
    static void showsInTheGroupsChat(com.mivinia.shougangtong.kit.ui.MainActivity main, String groupId, String notice) throws Exception {
        // Rows of the given chats tab, searched for the group by id.
        ListView list = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.rows(main);
        int row = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.position(list, io.rong.imlib.model.Conversation.ConversationType.GROUP, groupId);
        // The notice is looked for anywhere in the list, then the group's row is opened.
        waitFor(() -> find(list, notice) != null);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The chat the row opened, read from main's started intents.
        Activity chat = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.chat.ChatActivity.class, started(main, com.mivinia.shougangtong.kit.ui.chat.ChatActivity.class)).setup().get();
        // The opened chat must show the notice as well.
        waitFor(() -> find(chat.getWindow().getDecorView(), notice) != null);
    }

    /** Opens the group chat's details, taps 退出群组 and confirms; returns the details screen. */
    static Activity quitFromDetails(Activity chat) throws Exception {
        // The option button opens the group chat details.
        chat.findViewById(R.id.imgbtn_chat_option).performClick();
        Activity detail = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.chat.GroupChatDetailActivity.class,
                started(chat, com.mivinia.shougangtong.kit.ui.chat.GroupChatDetailActivity.class)).setup().get();
        // Lets the details load so the quit button acts on the loaded group.
        StandInSession.settle();

        detail.findViewById(R.id.btnQuitGroup).performClick();
        // The quit button asks for confirmation in a dialog; the test waits until it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Presses the button labelled with the platform's OK text inside the dialog.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(android.R.string.ok)).performClick();
        return detail;
    }
}
