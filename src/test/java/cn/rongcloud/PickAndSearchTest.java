/*
 * Runs the app's contact pickers, group screens and search screens under Robolectric, with every
 * test logged in as zhangsan against a server that setUp starts and tearDown stops. Each screen is
 * built from the intent the app would send. Picks go straight to the shared PickManager singleton.
 * The next screen's intent is taken from the shadow's started-activity queue and built in turn, so
 * one test can follow a flow across several activities. Server state is checked over HTTP:
 * groupOnServer and memberIdsOnServer read group g1, relayed reads a user's queued messages, and
 * foundAfterWangWuSends posts a message as u3.
 */
package cn.rongcloud;

import static cn.rongcloud.ContactsAndFriendsTest.shows;
import static cn.rongcloud.ContactsAndFriendsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.MyGroupActivity;
import cn.rongcloud.contact.R;
import cn.rongcloud.group.ChangeGroupNameActivity;
import cn.rongcloud.group.GroupManagementActivity;
import cn.rongcloud.group.GroupMuteActivity;
import cn.rongcloud.group.GroupNoticeActivity;
import cn.rongcloud.group.search.activities.GroupMemberListEditActivity;
import cn.rongcloud.group.search.activities.GroupMemberListMuteActivity;
import cn.rongcloud.group.CreateGroupActivity;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.picker.organization.PickedStaffListActivity;
import cn.rongcloud.picker.portal.SimpleContactSinglePickActivity;
import cn.rongcloud.searchx.SearchCenterActivity;
import cn.rongcloud.searchx.SimpleSearchActivity;
import cn.rongcloud.searchx.modules.FavGroupSearchModule;
import cn.rongcloud.util.Utils;
import cn.rongcloud.widget.ListItemSwitchButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivinia.shougangtong.lib.StandInSession;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** Contact pickers, groups and search (parts F, I and J), logged in as Zhang San against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PickAndSearchTest {
    /**
     * Set again by each setUp and stopped by each tearDown; its port() builds every direct HTTP
     * request the helpers below make.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Started before login, because the login goes against this server; the returned handle is
        // kept for port() and stop().
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
        // the app drops a search key press within 800 ms of the last one it recorded; that record is static and
        // would otherwise carry over from an earlier test in this JVM, whose clock started anew
        Field lastClicks = Utils.class.getDeclaredField("mapLastClickTime");
        // getDeclaredField finds the field whatever its access, and setAccessible lets the
        // reflective read go through; get(null) works because the field is static. Clearing the
        // map in place, rather than swapping it, keeps the app's own reference pointing at the
        // same, now empty, map.
        lastClicks.setAccessible(true);
        ((Map<?, ?>) lastClicks.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        // Settle runs while the server is still up, so whatever it waits on can still be answered;
        // stopping first would leave that work with no server to reach.
        StandInSession.settle();
        server.stop();
    }

    @Test
    public void createGroupPassesThePickedMembersAndMeToTheGroupSetup() {
        // The same intent that groupPicker builds. The self flag keeps the signed-in user off the
        // checkable list but still counts them in the result, which is why u1 appears in the
        // member set asserted below although only u2 and u3 are checked.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CreateGroupActivity.class)
                .putExtra("limit", 500).putExtra("selfCheckFlag", PickManager.FLAG_SELF_UNCHECKABLE_BUT_INCLUDE).putExtra("from", 101);
        CreateGroupActivity activity = Robolectric.buildActivity(CreateGroupActivity.class, start).setup().get();
        // Checks go to the PickManager singleton instead of through list rows; waitFor gives both
        // to land before confirm is pressed, since confirming early would send a shorter member
        // list.
        PickManager.getInstance().checkStaff("u2", true);
        PickManager.getInstance().checkStaff("u3", true);
        waitFor(() -> PickManager.getInstance().getCheckedStaffIds().size() == 2);
        TextView confirm = (TextView) ContactsAndFriendsTest.find(activity.getWindow().getDecorView(), activity.getString(R.string.rce_confirm));
        confirm.performClick();
        // Pops the intent that the confirm started for a result, so it can be read once and no
        // further screen is launched.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // The group-setup screen is addressed by an action string made of the package name and a
        // class path, not by a component, so the action is what gets compared.
        assertEquals(activity.getPackageName() + ".kit.ui.group.SetGroupInfoActivity", next.intent.getAction());
        // Both sides become sets, so the check does not depend on the order the picker lists the
        // members in.
        assertEquals(new HashSet<>(Arrays.asList("u1", "u2", "u3")), new HashSet<>(next.intent.getStringArrayListExtra("groupMembers")));
    }

    @Test
    public void pickedColleagueStaysPickedWhenTheScreenTurns() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CreateGroupActivity.class)
                .putExtra("limit", 500).putExtra("selfCheckFlag", PickManager.FLAG_SELF_UNCHECKABLE_BUT_INCLUDE).putExtra("from", 101);
        // The controller is kept, not just the activity, because recreate() is called on it below.
        org.robolectric.android.controller.ActivityController<CreateGroupActivity> picker = Robolectric.buildActivity(CreateGroupActivity.class, start).setup();
        PickManager.getInstance().checkStaff("u2", true);
        waitFor(() -> PickManager.getInstance().getCheckedStaffIds().size() == 1);
        // recreate destroys the activity and builds a new one from its saved state, as a screen
        // rotation does; get() afterwards returns the new instance, so the activity is fetched
        // only then.
        picker.recreate();
        CreateGroupActivity activity = picker.get();
        // The selected-count label with 1 shows that the new instance picked up the check made
        // before the rotation.
        waitFor(() -> shows(activity, activity.getString(R.string.rce_selected_contacts_count, 1)));
        assertEquals(new HashSet<>(Arrays.asList("u2")), PickManager.getInstance().getCheckedStaffIds());
        // and can still be taken off again
        PickManager.getInstance().checkStaff("u2", false);
        // The label has to fall to 0, which shows that the recreated screen still follows changes
        // in PickManager.
        waitFor(() -> shows(activity, activity.getString(R.string.rce_selected_contacts_count, 0)));
    }

    /** Presses the keyboard's search key. */
    static void pressSearch(EditText keyword) {
        // onEditorAction delivers the IME search action to the field's editor-action listener,
        // just as a soft keyboard would, so no keyboard is needed.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void globalSearchFindsASeededStaffMember() {
        SearchCenterActivity activity = Robolectric.buildActivity(SearchCenterActivity.class).setup().get();
        EditText keyword = activity.findViewById(R.id.et_search);
        keyword.setText("Li");
        // Nothing is typed key by key; the text is set whole and then the search key is pressed
        // once.
        pressSearch(keyword);
        waitFor(() -> shows(activity, "Li Si"));
        // The second check proves the keyword filters the results, not just that a full list was
        // shown.
        assertTrue(!shows(activity, "Wang Wu"));
    }

    @Test
    public void organizationSearchFindsASeededDepartment() {
        SearchCenterActivity activity = Robolectric.buildActivity(SearchCenterActivity.class).setup().get();
        EditText keyword = activity.findViewById(R.id.et_search);
        keyword.setText("Sales");
        pressSearch(keyword);
        // The department row is matched by its full path from the root, so a bare "Sales"
        // elsewhere on screen would not count.
        waitFor(() -> shows(activity, "Example Co./Head Office/Sales"));
    }

    @Test
    public void myGroupsListTheSavedGroup() {
        MyGroupActivity activity = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        // MyGroupActivity loads the saved groups by itself when it is set up, so no input is
        // needed here.
        waitFor(() -> shows(activity, "Project Team"));
    }

    @Test
    public void renamedGroupIsReturnedAfterTheServerAccepts() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ChangeGroupNameActivity.class)
                .putExtra(Const.TARGET_ID, "g1").putExtra(Const.GROUP_NAME, "Project Team");
        // The intent carries the group id and its current name, as the group screen would pass
        // them.
        ChangeGroupNameActivity activity = Robolectric.buildActivity(ChangeGroupNameActivity.class, start).setup().get();
        ((EditText) activity.findViewById(R.id.changeGroupName)).setText("Release Team");
        // The nav bar's option button saves the name; the screen only finishes once the server has
        // answered.
        ContactsAndFriendsTest.click(activity.getWindow().getDecorView(), R.id.tv_custom_nav_option);
        waitFor(activity::isFinishing);
        // The new name comes back in the result intent under GROUP_NAME with RESULT_OK, for the
        // caller to show.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Release Team", shadowOf(activity).getResultIntent().getStringExtra(Const.GROUP_NAME));
        // A fresh MyGroupActivity loads the list again, which proves the rename was kept on the
        // server and not only in the result intent.
        MyGroupActivity groups = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        waitFor(() -> shows(groups, "Release Team"));
    }

    @Test
    public void saveBeforeTypingANameLeavesTheGroupsName() throws Exception {
        // No GROUP_NAME extra is given, so the edit box starts empty.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ChangeGroupNameActivity.class).putExtra(Const.TARGET_ID, "g1");
        ChangeGroupNameActivity activity = Robolectric.buildActivity(ChangeGroupNameActivity.class, start).setup().get();
        ContactsAndFriendsTest.click(activity.getWindow().getDecorView(), R.id.tv_custom_nav_option);
        // Lets any request the save started finish before the server is read, so the check below
        // is not racing it.
        StandInSession.settle();
        // The stored name is unchanged, so an empty save does not overwrite the group's name.
        assertEquals("Project Team", groupOnServer().get("name").getAsString());
    }

    @Test
    public void positionSearchFindsTheSeededTitle() {
        SearchCenterActivity activity = Robolectric.buildActivity(SearchCenterActivity.class).setup().get();
        EditText keyword = activity.findViewById(R.id.et_search);
        keyword.setText("Engineer");
        pressSearch(keyword);
        // Matched with startsWith, because the title row can carry more text after the title.
        waitFor(() -> ContactsAndFriendsTest.texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Engineer")));
    }

    @Test
    public void groupSearchFindsMyGroup() {
        SearchCenterActivity activity = Robolectric.buildActivity(SearchCenterActivity.class).setup().get();
        EditText keyword = activity.findViewById(R.id.et_search);
        keyword.setText("Project");
        pressSearch(keyword);
        // The group row shows the name followed by its member count in brackets: three for g1, the
        // same u1, u2 and u3 that the member tests below work with.
        waitFor(() -> shows(activity, "Project Team(3)"));
    }

    @Test
    public void groupNoticeShowsTheSeededNotice() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupNoticeActivity.class).putExtra(Const.GROUP_ID, "g1");
        GroupNoticeActivity activity = Robolectric.buildActivity(GroupNoticeActivity.class, start).setup().get();
        waitFor(() -> shows(activity, "Weekly meeting on Monday"));
    }

    @Test
    public void savedGroupSearchFindsTheGroup() {
        MyGroupActivity groups = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        waitFor(() -> shows(groups, "Project Team"));
        // The nav option on the group list opens a search over the saved groups only.
        ContactsAndFriendsTest.click(groups.getWindow().getDecorView(), R.id.imgbtn_nav_option);
        Intent start = shadowOf(groups).getNextStartedActivity();
        // The search screen is told which module to search by the module's class name in the
        // searchableClazz extra.
        assertEquals(FavGroupSearchModule.class.getName(), start.getStringExtra("searchableClazz"));
        // Built from the very intent the group list started, so the module choice is tested as the
        // app passes it.
        SimpleSearchActivity activity = Robolectric.buildActivity(SimpleSearchActivity.class, start).setup().get();
        EditText keyword = activity.findViewById(R.id.et_search);
        keyword.setText("Project");
        pressSearch(keyword);
        // startsWith, because the result row can show more than the bare name.
        waitFor(() -> ContactsAndFriendsTest.texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Project Team")));
    }

    @Test
    public void pickedStaffListShowsThePickedColleagues() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CreateGroupActivity.class)
                .putExtra("limit", 500).putExtra("selfCheckFlag", PickManager.FLAG_SELF_UNCHECKABLE_BUT_INCLUDE).putExtra("from", 101);
        CreateGroupActivity activity = Robolectric.buildActivity(CreateGroupActivity.class, start).setup().get();
        PickManager.getInstance().checkStaff("u2", true);
        PickManager.getInstance().checkStaff("u3", true);
        waitFor(() -> PickManager.getInstance().getCheckedStaffIds().size() == 2);
        // The selected-count label doubles as a button that opens the list of picked colleagues.
        ContactsAndFriendsTest.find(activity.getWindow().getDecorView(), activity.getString(R.string.rce_selected_contacts_count, 2)).performClick();
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picked-list screen is built from the label's intent, with the two picks still held
        // by PickManager.
        PickedStaffListActivity picked = Robolectric.buildActivity(PickedStaffListActivity.class, next).setup().get();
        waitFor(() -> shows(picked, "Li Si") && shows(picked, "Wang Wu"));
    }

    @Test
    public void ownerOnlyInvitingIsSavedOnTheServer() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupManagementActivity.class).putExtra(Const.GROUP_ID, "g1");
        GroupManagementActivity activity = Robolectric.buildActivity(GroupManagementActivity.class, start).setup().get();
        // Looked up as a ViewGroup so that a child can be tapped below; it is cast to
        // ListItemSwitchButton only to read its state.
        ViewGroup ownerOnly = activity.findViewById(R.id.groupOwnerOnly);
        // both lookups of the group have set the switch
        StandInSession.settle();
        // The switch starts off for g1, so the tap below turns it on.
        assertTrue(!((ListItemSwitchButton) ownerOnly).isChecked());
        // Child 1 of the row is the toggle itself; a tap on the row as a whole is not what is used
        // here.
        ownerOnly.getChildAt(1).performClick();
        // invite_member becomes 1 on the server once the toggle's request has gone through;
        // groupOnServer is read again on each poll.
        waitFor(() -> groupOnServer().get("invite_member").getAsInt() == 1);
    }

    @Test
    public void singlePickReturnsTheConfirmedColleague() {
        SimpleContactSinglePickActivity activity = Robolectric.buildActivity(SimpleContactSinglePickActivity.class).setup().get();
        // a tap on a staff row of the pick list
        activity.onStaffItemClick("u3");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the positive button posted, so the finish and
        // the result are in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // This single pick comes back as one id string under selectedStaffIds, not as a list.
        assertEquals("u3", shadowOf(activity).getResultIntent().getStringExtra("selectedStaffIds"));
    }

    @Test
    public void removedMemberLeavesTheGroupOnTheServer() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupMemberListEditActivity.class)
                .putExtra(Const.TARGET_ID, "g1").putExtra(Const.IS_SELECT, true);
        GroupMemberListEditActivity activity = Robolectric.buildActivity(GroupMemberListEditActivity.class, start).setup().get();
        // Rows are picked by their shown name; here the picked row is u3's.
        ContactsAndFriendsTest.tapRow(activity, "Wang Wu");
        ContactsAndFriendsTest.click(activity.getWindow().getDecorView(), R.id.tag_delete_container);
        // The confirm dialog's OK button is found by the platform's own "OK" string inside that
        // dialog's window.
        ContactsAndFriendsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(android.R.string.ok)).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Compared as a list, so the server must keep the other two members in this order, u1 then
        // u2.
        assertEquals(Arrays.asList("u1", "u2"), memberIdsOnServer());
    }

    @Test
    public void pickedMemberIsMutedOnTheServer() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupMuteActivity.class).putExtra(Const.GROUP_ID, "g1");
        GroupMuteActivity mute = Robolectric.buildActivity(GroupMuteActivity.class, start).setup().get();
        // the black list's "add" button
        ((ViewGroup) mute.findViewById(R.id.blackListContainer)).getChildAt(0).performClick();
        // The add button opens the member picker only after a delay, so the test waits for the
        // started intent to appear.
        waitFor(() -> shadowOf(mute).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(mute).getNextStartedActivityForResult().intent;
        // The member picker is built from the intent the mute screen started, so g1 and any other
        // extras come from there.
        GroupMemberListMuteActivity activity = Robolectric.buildActivity(GroupMemberListMuteActivity.class, pick).setup().get();
        ContactsAndFriendsTest.tapRow(activity, "Li Si");
        activity.findViewById(R.id.confirmButton).performClick();
        waitFor(activity::isFinishing);
        // The picked ids come back under selectedContacts; here only u2's.
        assertEquals(Arrays.asList("u2"), shadowOf(activity).getResultIntent().getStringArrayListExtra("selectedContacts"));
        // Every member is checked: mute_status is 1 for u2 alone and 0 for everyone else, so no
        // one else is muted by mistake.
        for (JsonElement m : groupOnServer().getAsJsonArray("members")) {
            JsonObject member = m.getAsJsonObject();
            assertEquals(member.get("id").getAsString().equals("u2") ? 1 : 0, member.get("mute_status").getAsInt());
        }
    }

    List<String> memberIdsOnServer() {
        List<String> ids = new ArrayList<>();
        // Ids in the order the server lists the members, which is the order the member test above
        // compares against.
        for (JsonElement m : groupOnServer().getAsJsonArray("members")) ids.add(m.getAsJsonObject().get("id").getAsString());
        return ids;
    }

    /** The group as the server now holds it, read with Zhang San's own session. */
    JsonObject groupOnServer() {
        try {
            // GET /groups/g1 with no body, sent with zhangsan's session; the group sits under the
            // reply's result field.
            return JsonParser.parseString(StandInSession.asUser(server.port(), "zhangsan", "GET", "/groups/g1", null)).getAsJsonObject().getAsJsonObject("result");
        } catch (Exception e) {
            // Turned into an AssertionError, so a failed read fails the test and the method can be
            // called inside waitFor lambdas, which cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** The global search screen with this keyword searched (the keyboard's search key). */
    static SearchCenterActivity search(String text) {
        // Returns right after the key press, without waiting; each caller waits for the result it
        // needs.
        SearchCenterActivity activity = Robolectric.buildActivity(SearchCenterActivity.class).setup().get();
        EditText keyword = activity.findViewById(R.id.et_search);
        keyword.setText(text);
        pressSearch(keyword);
        return activity;
    }

    @Test
    public void appFoundBySearchOpensItsHomePage() {
        SearchCenterActivity activity = search("Announce");
        waitFor(() -> shows(activity, "Announcements"));
        // tapBound reports whether it found a row to tap; a false here means the result row was
        // not there to tap.
        assertTrue(ContactsAndFriendsTest.tapBound(activity.getWindow().getDecorView(), "Announcements"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // the app's home page opens in the app's web view
        assertEquals(activity.getPackageName() + ".kit.ui.oa.RceWebViewActivity", next.getAction());
        // The actual URL is the assertion's message, so a failure shows it; the home page is
        // served by the test server on loopback at its port under /apps/a1.
        assertTrue(next.getStringExtra(Const.URL), next.getStringExtra(Const.URL).startsWith("http://127.0.0.1:" + server.port() + "/apps/a1"));
    }

    /** Wang Wu sends zhangsan that message; the search center, searched again until it has reached the app, lists his chat. */
    SearchCenterActivity foundAfterWangWuSends(String objectName, String content, String keyword) throws Exception {
        // POST /im/send on the test server queues a message as if another user had sent it.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/im/send").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            // From u3 to u1, conversation type 1. content is pasted in unquoted, so callers must
            // pass a JSON object; objectName is put between quotes.
            o.write(("{\"from\":\"u3\",\"to\":\"u1\",\"conversationType\":1,\"objectName\":\"" + objectName + "\",\"content\":" + content + "}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        // A holder is needed because the lambda can only capture effectively final variables, yet
        // each poll replaces the screen.
        java.util.concurrent.atomic.AtomicReference<SearchCenterActivity> found = new java.util.concurrent.atomic.AtomicReference<>();
        waitFor(() -> {
            // Each poll builds a new search screen, because a screen searched before the message
            // reached the app would never list it.
            found.set(search(keyword));
            // idleFor moves the main looper's clock on by one second and runs the work due in that
            // time, before the screen is checked.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return shows(found.get(), "Wang Wu");
        });
        return found.get();
    }

    @Test
    public void conversationSearchFindsTheChatByItsMessage() throws Exception {
        SearchCenterActivity found = foundAfterWangWuSends("RC:TxtMsg", "{\"content\":\"Budget numbers attached\"}", "Budget");
        assertTrue(ContactsAndFriendsTest.tapBound(found.getWindow().getDecorView(), "Wang Wu"));
        Intent next = shadowOf(found).getNextStartedActivity();
        // The data string is the message, so a failure shows it; the tapped result opens the
        // private chat with u3.
        assertTrue(next.getDataString(), next.getDataString().contains("/conversation/private?targetId=u3"));
    }

    @Test
    public void conversationFoundByALinkCardShowsTheCardPrefix() throws Exception {
        // A rich-content message with a title and a content field, found by a word in its title.
        SearchCenterActivity found = foundAfterWangWuSends("RC:ImgTextMsg", "{\"title\":\"Quarterly budget\",\"content\":\"figures inside\"}", "Quarterly");
        // The result line is the rich-content prefix, then the title, a space and the content: the
        // prefix followed by "Quarterly budget figures inside".
        assertTrue(shows(found, found.getString(R.string.rce_search_rich_content_prefix) + "Quarterly budget figures inside"));
    }

    @Test
    public void searchedKeywordIsOfferedInTheHistory() {
        SearchCenterActivity first = search("Li");
        // Waiting for a result makes sure the search has really run before the screen is left.
        waitFor(() -> shows(first, "Li Si"));
        // A second, fresh search screen with nothing typed; the keyword that shows there can only
        // come from the search history.
        SearchCenterActivity again = Robolectric.buildActivity(SearchCenterActivity.class).setup().get();
        waitFor(() -> shows(again, "Li"));
    }

    /** Presses the picker's confirm button. */
    static void confirmPick(Activity activity) {
        ((TextView) ContactsAndFriendsTest.find(activity.getWindow().getDecorView(), activity.getString(R.string.rce_confirm))).performClick();
    }

    @Test
    public void memberAddedToAGroupGoesOnToTheGroupSetup() {
        // Called before the picker opens, so that whatever the group details call needs is set up.
        server.tls(443);
        // as the group's details screen starts it: the members can't be picked again
        Intent start = new Intent(RuntimeEnvironment.getApplication(), cn.rongcloud.picker.portal.SimpleContactMultiPickActivity.class)
                .putExtra("uncheckableIds", new ArrayList<>(Arrays.asList("u1", "u2"))).putExtra("limit", 498).putExtra("selfCheckFlag", 0)
                .putExtra("overLimitPrompt", "max 500").putExtra("from", 109).putExtra("groupId", "g1");
        // The limit of 498 plus the two members already in g1 makes the 500 named in
        // overLimitPrompt; from 109 and groupId g1 tell the picker it is adding members to an
        // existing group.
        Activity activity = Robolectric.buildActivity(cn.rongcloud.picker.portal.SimpleContactMultiPickActivity.class, start).setup().get();
        PickManager.getInstance().checkStaff("u3", true);
        waitFor(() -> PickManager.getInstance().getCheckedStaffIds().size() == 1);
        confirmPick(activity);
        // The confirm starts the next screen with a delay, so the test waits for the intent before
        // popping it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(activity.getPackageName() + ".kit.ui.group.SetGroupInfoActivity", next.getAction());
        // Only the newly picked u3 is passed on, not the members already in the group.
        assertEquals(Arrays.asList("u3"), next.getStringArrayListExtra("groupMembers"));
        // The setup screen is told it is adding a member, not creating a group.
        assertEquals("addMember", next.getStringExtra("from"));
    }

    @Test
    public void staffPickedForAMiniProgramReachesItsCallback() {
        // A bare host activity gives the module a context that can start activities for results
        // and receive them.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.mivinia.uniappplugin.UniAppModule module = new com.mivinia.uniappplugin.UniAppModule();
        // The module's instance field is set by hand, since nothing else creates it here.
        module.mUniSDKInstance = new io.dcloud.feature.uniapp.common.UniSDKInstance(host);
        List<Object> answers = new ArrayList<>();
        // No options are given; each value the callback gets is collected in answers.
        module.selectStaff(null, answers::add);
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SimpleContactSinglePickActivity.class.getName(),
                host.getPackageManager().resolveActivity(pick.intent, 0).activityInfo.name);
        SimpleContactSinglePickActivity activity = Robolectric.buildActivity(SimpleContactSinglePickActivity.class, pick.intent).setup().get();
        activity.onStaffItemClick("u3");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not send the picker's result back to the module, so the request code,
        // result code and result intent are passed to it by hand.
        module.onActivityResult(pick.requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // The callback got exactly one answer, the picked id u3.
        assertEquals(Arrays.asList("u3"), answers);
    }

    @Test
    public void callParticipantsPickedGoToTheCallOpeningScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.mivinia.shougangtong.kit.ui.call.conference.CallContactPickActivity.startCallContactPickActivityForResult(host,
                com.mivinia.shougangtong.kit.ui.call.conference.CallContactPickActivity.class, 100, null, null, null, 16, 1, 105);
        Intent start = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity activity = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.call.conference.CallContactPickActivity.class, start).setup().get();
        PickManager.getInstance().checkStaff("u2", true);
        waitFor(() -> PickManager.getInstance().getCheckedStaffIds().contains("u2"));
        confirmPick(activity);
        // The call-opening screen is started as a plain activity, not for a result.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.mivinia.shougangtong.kit.ui.call.CallOpeningActivity.class.getName(), next.getComponent().getClassName());
        // The picked ids reach that screen under addMembers.
        assertEquals(Arrays.asList("u2"), next.getStringArrayListExtra("addMembers"));
    }

    @Test
    public void messageForwardedToAPickedColleagueReachesHim() {
        // Opened in new-chat mode, for a message received from u3.
        Activity activity = forwardPicker("u3", "minutes for Li Si", true);
        PickManager.getInstance().checkStaff("u2", true);
        // confirmed once the picked colleague's record is in: the dialog then names him
        waitFor(() -> confirmedDialogNames(activity, "Li Si"));
        // The dialog's send button forwards the message.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        // Polls u2's relay queue until the forwarded text is in it.
        waitFor(() -> relayed("u2").contains("minutes for Li Si"));
    }

    @Test
    public void forwardConfirmedAgainAfterChangingTheColleagueGoesToTheNewOne() {
        // Opened without new-chat mode; the message came from u4.
        Activity activity = forwardPicker("u4", "minutes for Wang Wu", false);
        PickManager.getInstance().checkStaff("u2", true);
        waitFor(() -> confirmedDialogNames(activity, "Li Si"));
        // cancelled, the colleague changed, then confirmed again
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        PickManager.getInstance().checkStaff("u2", false);
        PickManager.getInstance().checkStaff("u3", true);
        // The dialog named after the swap must show the new pick, so nothing from the cancelled
        // dialog is kept.
        waitFor(() -> confirmedDialogNames(activity, "Wang Wu"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        waitFor(() -> relayed("u3").contains("minutes for Wang Wu"));
        // The earlier pick, u2, got nothing, so the cancelled pick was dropped.
        assertTrue(!relayed("u2").contains("minutes for Wang Wu"));
    }

    /** The forward's colleague picker for a text from that sender, as the chat starts it. */
    static Activity forwardPicker(String from, String text, boolean createNewChat) {
        // The sender's id is the message's target, in a private conversation, wrapping a plain
        // text message.
        io.rong.imlib.model.Message original = io.rong.imlib.model.Message.obtain(from, io.rong.imlib.model.Conversation.ConversationType.PRIVATE,
                io.rong.message.TextMessage.obtain(text));
        // The message rides in the intent; limit 100, self flag 2 and from 102 are the extras the
        // forward picker is opened with.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), com.mivinia.shougangtong.kit.ui.forward.ForwardSelectContactActivity.class)
                .putExtra(com.mivinia.shougangtong.kit.ui.forward.ForwardConstants.EXTRA_MESSAGE, original)
                .putExtra("limit", 100).putExtra("selfCheckFlag", 2).putExtra("from", 102);
        // The new-chat extra is only added when asked for, so its absence is tested as well as its
        // presence.
        if (createNewChat) start.putExtra(com.mivinia.shougangtong.kit.ui.forward.ForwardConstants.EXTRA_CREATE_NEW_CHAT, true);
        return Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.forward.ForwardSelectContactActivity.class, start).setup().get();
    }

    /** Confirms the pick (again) and tells whether the forward dialog then shown names the colleague. */
    static boolean confirmedDialogNames(Activity activity, String name) {
        // A dialog left from an earlier try is closed first; otherwise, if the confirm shows no
        // new dialog, the old one would still count as showing.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        confirmPick(activity);
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        // True only if a dialog is up after this confirm and it holds a view with the given text,
        // the picked colleague's name.
        return shown != null && shown.isShowing() && ContactsAndFriendsTest.find(shown.getWindow().getDecorView(), name) != null;
    }

    @Test
    public void pinReceiversPickedAreReturnedWithTheirNames() {
        com.mivinia.shougangtong.kit.ui.rtc.RTCMainActivity rtc = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.rtc.RTCMainActivity.class).setup().get();
        // The pin-receipt row starts the member picker as a plain activity.
        rtc.findViewById(R.id.rl_rtc_pin_receipt).performClick();
        Intent start = shadowOf(rtc).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.pin.PinAddMemberSelectActivity.class, start).setup().get();
        PickManager.getInstance().checkStaff("u2", true);
        waitFor(() -> PickManager.getInstance().getCheckedStaffIds().contains("u2"));
        confirmPick(activity);
        waitFor(activity::isFinishing);
        // Picks come back as parcelable staff records, which carry the names as well as the ids.
        ArrayList<com.mivinia.shougangtong.lib.model.StaffInfo> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selectedContacts");
        assertEquals("Li Si", picked.get(0).getName());
        // Exactly one record, so the name above is all that was picked.
        assertEquals(1, picked.size());
    }

    /** The messages the relay holds for a user (what that user's client pulls), as text. */
    String relayed(String userId) {
        // since=0 asks for everything held for the user from the start, so earlier messages count
        // too.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/im/pull?userId=" + userId + "&since=0").openStream()) {
            // The whole reply is read as UTF-8 text; callers only look for a substring in it.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the picker's member search and gives back its search box. */
    static EditText openMemberSearch(Activity picker) {
        // A tap on the search bar row shows the member search box.
        picker.findViewById(R.id.rl_search_textview).performClick();
        // Idling runs the work that the tap posted, so the box can be found by its id.
        shadowOf(Looper.getMainLooper()).idle();
        return picker.findViewById(R.id.et_search_member);
    }

    static CreateGroupActivity groupPicker() {
        // The same extras as the other create-group tests, so the signed-in user is counted but
        // cannot be unchecked.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CreateGroupActivity.class)
                .putExtra("limit", 500).putExtra("selfCheckFlag", PickManager.FLAG_SELF_UNCHECKABLE_BUT_INCLUDE).putExtra("from", 101);
        return Robolectric.buildActivity(CreateGroupActivity.class, start).setup().get();
    }

    /** Taps the row with this text once the lists show it. */
    static void tapListed(Activity activity, String text) {
        // Waiting first, because lists fill in after loading.
        waitFor(() -> shows(activity, text));
        assertTrue(ContactsAndFriendsTest.tapBound(activity.getWindow().getDecorView(), text));
        // Idling runs what the tap posted before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void departmentCheckedInTheOrganizationTreeIsPicked() {
        CreateGroupActivity activity = groupPicker();
        // The entry for the user's own department opens the organization tree.
        tapListed(activity, activity.getString(R.string.rce_contact_my_department));
        // a tap on the Sales row checks the whole department
        tapListed(activity, "Sales");
        // The count label shows 1, which counts the checked department as a single entry.
        waitFor(() -> shows(activity, activity.getString(R.string.rce_selected_contacts_count, 1)));
        confirmPick(activity);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // the department holds one colleague only: a chat with him opens instead of a new group
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The data string is the message, so a failure shows it.
        assertTrue(next.getDataString(), next.getDataString().contains("/conversation/private?targetId=u3"));
    }

    @Test
    public void colleagueCheckedInThePickersSearchIsCounted() {
        CreateGroupActivity activity = groupPicker();
        // Uses the picker's own search box, not the global search center.
        EditText keyword = openMemberSearch(activity);
        keyword.setText("Li");
        pressSearch(keyword);
        tapListed(activity, "Li Si");
        waitFor(() -> shows(activity, activity.getString(R.string.rce_selected_contacts_count, 1)));
        // The tapped search result checks u2 in the shared PickManager, just as a row in the main
        // list would.
        assertEquals(new HashSet<>(Arrays.asList("u2")), PickManager.getInstance().getCheckedStaffIds());
    }

    @Test
    public void titleSearchedInThePickerIsListedWithItsHeadcount() {
        CreateGroupActivity activity = groupPicker();
        EditText keyword = openMemberSearch(activity);
        keyword.setText("Engineer");
        pressSearch(keyword);
        // The title is followed by the result-item string formatted with a headcount of 1.
        waitFor(() -> shows(activity, "Engineer" + activity.getString(R.string.rce_search_result_item, 1)));
    }

    @Test
    public void groupOfThreeIsCreatedWithTheSmsCodeSentToMe() throws Exception {
        // Opens the main screen and taps its create-group menu item.
        com.mivinia.shougangtong.kit.ui.MainActivity main = com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.plusMenuItem(R.id.menuItemCreateGroup);
        // The picker is built from the intent the main screen started, so it gets the same extras
        // the app sends.
        CreateGroupActivity picker = Robolectric.buildActivity(CreateGroupActivity.class, com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.started(main, CreateGroupActivity.class)).setup().get();
        EditText keyword = openMemberSearch(picker);
        keyword.setText("Li");
        pressSearch(keyword);
        tapListed(picker, "Li Si");
        // the picker takes one search key press in 800 ms
        Thread.sleep(800);
        keyword.setText("Wang");
        pressSearch(keyword);
        tapListed(picker, "Wang Wu");
        // The count reaches 2 only when both searches added their pick.
        waitFor(() -> shows(picker, picker.getString(R.string.rce_selected_contacts_count, 2)));
        confirmPick(picker);
        Activity setup = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.group.SetGroupInfoActivity.class,
                com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest.started(picker, com.mivinia.shougangtong.kit.ui.group.SetGroupInfoActivity.class)).setup().get();
        // Lets the setup screen's start-up requests finish before the code is asked for.
        StandInSession.settle();

        // the stand-in server "sends" SMS codes to its standard output
        java.io.ByteArrayOutputStream sms = new java.io.ByteArrayOutputStream();
        // Standard output is kept so that it can be put back; the new stream flushes at once, so
        // the server's line reaches the buffer right away.
        java.io.PrintStream stdout = System.out;
        System.setOut(new java.io.PrintStream(sms, true));
        java.util.regex.Matcher code;
        try {
            setup.findViewById(R.id.tv_create_group_send_code).performClick();
            // The group captures the digits of the sent code.
            java.util.regex.Pattern sent = java.util.regex.Pattern.compile("verification code for \\S+: (\\d+)");
            waitFor(() -> sent.matcher(sms.toString()).find());
            // A new matcher is made, since the ones inside the waitFor lambda are thrown away;
            // find() must run before group(1) can be read.
            code = sent.matcher(sms.toString());
            code.find();
        } finally {
            // Put back in finally, so a failed wait does not leave the output captured for the
            // tests that follow.
            System.setOut(stdout);
        }
        ((cn.rongcloud.widget.ClearWriteEditText) setup.findViewById(R.id.editGroupName)).setText("Launch crew");
        ((EditText) setup.findViewById(R.id.et_create_group_invite_desc)).setText("Launch planning");
        ((EditText) setup.findViewById(R.id.et_create_group_code)).setText(code.group(1));
        // Creating needs the name, the invite text and the code; the code was typed just above.
        setup.findViewById(R.id.bt_create_group).performClick();
        // the app tells that the invitations to the new group went out
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ContactsAndFriendsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "入群邀请已发送") != null);
        // The new group shows up in zhangsan's own group list, read straight from the server.
        assertTrue(StandInSession.asUser(server.port(), "zhangsan", "GET", "/groups/mine", null).contains("Launch crew"));
    }
}
