/*
 * Drives the contacts, organization, friend, starred-contact, alias and profile screens under
 * Robolectric against a local HTTP server, with user zhangsan (u1) logged in before each test.
 * Tests build activities directly, feeding each one the intent the previous screen started, and
 * then poll with waitFor until the server's asynchronous replies show up as text. The helpers
 * texts, find, scrollTo, tapRow and tapBound walk the view tree, binding adapter rows that are not
 * laid out, so rows can be read and clicked by their text. Some tests log in again, or act as
 * another user through StandInSession.asUser, so that the server pushes changes to this client.
 */
package cn.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.InviteFriendActivity;
import cn.rongcloud.contact.MyStarContactActivity;
import cn.rongcloud.contact.NewFriendsListActivity;
import cn.rongcloud.contact.R;
import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.contact.VisitorDetailFragment;
import cn.rongcloud.contactx.organization.OrganizationMemberActivity;
import cn.rongcloud.contactx.portal.ContactAdapter;
import cn.rongcloud.contactx.portal.FriendActivity;
import cn.rongcloud.search.SearchFriendActivity;

import cn.rongcloud.contact.RobotDetailActivity;
import cn.rongcloud.contact.UserBigPortraitActivity;
import cn.rongcloud.widget.ListItemSwitchButton;

import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.ui.chat.ChatActivity;
import com.mivinia.shougangtong.kit.ui.chat.ChatTest;
import com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest;
import com.mivinia.shougangtong.kit.ui.setting.SetAliasActivity;
import com.mivinia.shougangtong.kit.ui.setting.SetUserProfileActivity;
import com.mivinia.shougangtong.lib.FriendSyncTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.config.ConfigInfo;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StandInSession;

import io.rong.imlib.model.Conversation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Contacts, organization and friends (parts G and H), logged in as Zhang San against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContactsAndFriendsTest {
    /**
     * This field is reassigned when a test restarts the server with other seed data, so tearDown
     * always stops the newest instance.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before login, because the log-in goes to it.
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
    }

    @After
    public void tearDown() throws Exception {
        // settle is called while the server is still up, before it is stopped.
        StandInSession.settle();
        server.stop();
    }

    /**
     * Polls the condition for up to 20 seconds of wall-clock time. It checks the condition first,
     * so a condition that already holds returns at once. Each round advances the paused main
     * looper by 50 ms, so posted callbacks and UI updates run, and then sleeps 20 ms of real time
     * so background network threads can progress. On timeout it throws AssertionError, which fails
     * the test.
     */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is real time, not looper time, so a condition that never holds ends the
        // test after about 20 seconds whatever the looper does.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // Runs the main-looper tasks due within the next 50 ms of virtual time. Without it,
            // callbacks posted to the UI thread would never run and no condition on the screen
            // could change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted sleep becomes a test failure instead of a silently skipped wait.
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown text views under a view. */
    static List<String> texts(View v) {
        // Text is collected depth-first. A view that is not VISIBLE contributes nothing, and
        // neither do its children. EditText is left out, so typed input never counts as shown
        // text.
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && !(v instanceof EditText)) out.add(((TextView) v).getText().toString());
        // For a RecyclerView with an adapter, every adapter position is read, not just the
        // attached children. Rows that have not been scrolled into view still count.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            // every row the list holds, bound as the list binds it (rows off screen too)
            RecyclerView.Adapter adapter = ((RecyclerView) v).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // A fresh holder is created and bound for each position. For example, an adapter
                // with 30 items yields 30 bound rows, even if only 8 are laid out on screen.
                RecyclerView.ViewHolder holder = adapter.createViewHolder((ViewGroup) v, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                out.addAll(texts(holder.itemView));
            }
            // Returning here skips the attached children, so rows that are on screen are not
            // counted twice.
            return out;
        }
        // A ListView is handled the same way, through getView with no view to reuse, so each row
        // is inflated and bound anew.
        if (v instanceof android.widget.ListView && ((android.widget.ListView) v).getAdapter() != null) {
            android.widget.ListAdapter adapter = ((android.widget.ListView) v).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) out.addAll(texts(adapter.getView(i, null, (ViewGroup) v)));
            return out;
        }
        // Any other group contributes the text of its laid-out children.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Taps the row with this text as its list binds it (rows not laid out too): the nearest view of the row that listens for clicks. */
    static boolean tapBound(View v, String text) {
        // Only RecyclerViews are bound row by row. ListViews and all other groups are searched
        // through their laid-out children alone.
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            RecyclerView.Adapter adapter = ((RecyclerView) v).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder((ViewGroup) v, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                // find returns the first visible text view in the bound row whose whole text
                // equals the given text.
                View hit = find(holder.itemView, text);
                if (hit != null) {
                    while (!hit.hasOnClickListeners() && hit != holder.itemView) hit = (View) hit.getParent();
                    // The climb stops at the row's root view even when the root has no listener,
                    // in which case performClick returns false.
                    return hit.performClick();
                }
                // A row can hold its own RecyclerView, so the bound row is searched recursively as
                // well.
                if (tapBound(holder.itemView, text)) return true;
            }
            return false;
        }
        // The search stops at the first child that reports a successful tap.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tapBound(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Clicks the view with this id that listens for clicks (the screen's own bar, when the layout repeats the id). */
    public static void click(View v, int id) {
        // A matching view without a click listener is passed over and its children are searched
        // instead.
        if (v.getId() == id && v.hasOnClickListeners()) {
            v.performClick();
            return;
        }
        // The walk goes on through the siblings after a hit, so every view with this id that has a
        // listener gets clicked.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) click(((ViewGroup) v).getChildAt(i), id);
    }

    /** The shown text view with this text. */
    public static View find(View v, String text) {
        // Only laid-out views are searched, unlike texts. A row that is not bound on screen is
        // found only after scrollTo has brought it in.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The match is on the whole text, so "Sales" does not match "Sales Dept".
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The check covers the whole window, including adapter rows that are not on screen, because
     * texts binds those rows.
     */
    static boolean shows(Activity a, String text) {
        return texts(a.getWindow().getDecorView()).contains(text);
    }

    /** Scrolls the lists until a row shows this text, then taps it (the nearest parent that listens for clicks). */
    static void tapRow(Activity a, String text) {
        // The window's root is used, so the search covers every list on the screen.
        View root = a.getWindow().getDecorView();
        // scrollTo is retried until the row exists, which covers lists that are still loading from
        // the server.
        waitFor(() -> scrollTo(root, text) != null);
        // The search is repeated from the root because scrolling has left the row laid out where
        // find can reach it.
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // The click goes to the nearest ancestor with a listener, because a row's text view
        // usually does not listen itself.
        v.performClick();
    }

    /** The shown text view with this text, scrolling the lists under v row by row until one shows it. */
    static View scrollTo(View v, String text) {
        // If a match is already laid out, no list is scrolled at all.
        View found = find(v, text);
        // A leaf view cannot hold a list, so its own match or null is the answer.
        if (found != null || !(v instanceof ViewGroup)) return found;
        // Only RecyclerViews are scrolled. A ListView is searched just through its laid-out
        // children, by the loop below.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            for (int i = 0; i < ((RecyclerView) v).getAdapter().getItemCount() && found == null; i++) {
                ((RecyclerView) v).scrollToPosition(i);
                // Idling the looper lets the scroll lay out the row at position i before the next
                // search. The loop stops at the first position where the text appears.
                shadowOf(Looper.getMainLooper()).idle();
                found = find(v, text);
            }
            return found;
        }
        // Groups are tried child by child until one yields the text.
        for (int i = 0; i < ((ViewGroup) v).getChildCount() && found == null; i++) found = scrollTo(((ViewGroup) v).getChildAt(i), text);
        return found;
    }

    /**
     * The company's name must be the title both at the organization root and after stepping into
     * the top department.
     */
    @Test
    public void organizationShowsTheSeededDepartmentUnderTheCompanysName() {
        Activity activity = fromTheContactsTab(R.string.rce_company_organization, OrganizationMemberActivity.class);
        TextView title = activity.findViewById(R.id.tv_nav_title);
        // Both conditions are awaited together, because the department list and the title arrive
        // from separate loads.
        waitFor(() -> shows(activity, "Head Office") && title.getText().toString().equals("Example Co."));
        tapRow(activity, "Head Office");
        waitFor(() -> shows(activity, "R&D"));
        // The title does not change to the department's name after descending.
        assertEquals("Example Co.", title.getText().toString());
    }

    @Test
    public void subDepartmentListsItsStaff() {
        // Here the screen is opened directly rather than from the contacts tab, so it starts at
        // the organization root.
        Activity activity = Robolectric.buildActivity(OrganizationMemberActivity.class).setup().get();
        tapRow(activity, "Head Office");
        tapRow(activity, "Sales");
        waitFor(() -> scrollTo(activity.getWindow().getDecorView(), "Wang Wu") != null);
        // The sibling department is gone, which shows that the sub-department's staff replaced the
        // list rather than being added to it.
        assertTrue(!shows(activity, "R&D"));
    }

    @Test
    public void staffDetailFromTheOrganizationShowsTitleAndDepartment() {
        Activity organization = Robolectric.buildActivity(OrganizationMemberActivity.class).setup().get();
        tapRow(organization, "Head Office");
        tapRow(organization, "R&D");
        tapRow(organization, "Li Si");
        // Robolectric does not launch the next screen by itself. The intent is taken from the
        // organization screen and checked for user u2's id.
        Intent next = shadowOf(organization).getNextStartedActivity();
        assertEquals("u2", next.getStringExtra(Const.USER_ID));
        Activity detail = Robolectric.buildActivity(UserDetailActivity.class, next).setup().get();
        // The department path is shown joined with a slash, awaited until the detail data has
        // loaded.
        waitFor(() -> shows(detail, "Head Office/R&D"));
        assertTrue(shows(detail, "Li Si"));
        assertTrue(shows(detail, "Engineer"));
    }

    @Test
    public void acceptedFriendRequestShowsInTheFriendList() {
        Activity requests = Robolectric.buildActivity(NewFriendsListActivity.class).setup().get();
        waitFor(() -> shows(requests, "Wang Wu"));
        // findViewById returns the first view with this id, which is the request row's state
        // control.
        TextView state = requests.findViewById(R.id.ship_state);
        state.performClick();
        // The control's text turns to the accepted string once the server has confirmed the
        // acceptance.
        waitFor(() -> state.getText().toString().equals(requests.getString(R.string.rce_request_friend_accepted)));
        AtomicBoolean stored = new AtomicBoolean();
        // Each round sends a new database query. Its answer arrives on the UI thread during
        // waitFor's looper idling, so a later round sees it. Once set, the flag stays true.
        waitFor(() -> {
            FriendSyncTask.getInstance().checkFriendInDb("u3", new SimpleResultCallback<Boolean>() {
                @Override
                public void onSuccessOnUiThread(Boolean isFriend) {
                    stored.set(isFriend);
                }
            });
            return stored.get();
        });
        // A new friend list reads the stored friends. The friend u2, present before the
        // acceptance, must still be there.
        Activity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
        waitFor(() -> shows(friends, "Wang Wu"));
        assertTrue(shows(friends, "Li Si"));
    }

    @Test
    public void friendInvitationFromANonFriendsProfileReachesTheServer() {
        // User u3 is not a friend of u1, so his profile offers the add-friend entry in its
        // settings.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra(Const.USER_ID, "u3");
        Activity detail = Robolectric.buildActivity(UserDetailActivity.class, start).setup().get();
        waitFor(() -> shows(detail, "Wang Wu"));
        // The option button starts the profile settings for a result, and that intent is reused to
        // build the settings screen.
        click(detail.getWindow().getDecorView(), R.id.imgbtn_nav_option);
        Activity settings = Robolectric.buildActivity(SetUserProfileActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        View add = settings.findViewById(R.id.liv_add_friend);
        // The add-friend row becomes visible only after the settings have loaded the friendship
        // state.
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        Intent invite = shadowOf(settings).getNextStartedActivity();
        assertEquals(InviteFriendActivity.class.getName(), invite.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(InviteFriendActivity.class, invite).setup().get();
        ((EditText) activity.findViewById(R.id.rce_edit_content)).setText("Hi Wang Wu");
        // The send action is the title-bar view with this id that has a listener. The screen
        // finishes once the server accepts the invitation.
        click(activity.getWindow().getDecorView(), R.id.rce_right_title);
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.rce_request_friend_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactsHomeShowsTheCompanyAndMyLists() {
        // The contacts home is built without the main screen, and the company's name shows once
        // the organization has loaded.
        Activity activity = Robolectric.buildActivity(ModuleContactActivity.class).setup().get();
        waitFor(() -> shows(activity, "Example Co."));
        assertTrue(shows(activity, activity.getString(R.string.rce_contact_my_groups)));
    }

    @Test
    public void removingAContactTheListNoLongerHoldsNotifiesNoRemoval() {
        Activity activity = Robolectric.buildActivity(ModuleContactActivity.class).setup().get();
        waitFor(() -> shows(activity, "Example Co."));
        // This is the adapter of the contacts home list. An observer records the start position of
        // each removal the adapter announces.
        ContactAdapter adapter = (ContactAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
        List<Integer> removed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart);
            }
        });
        // a row already gone, as after the list reloaded while the server removed it
        adapter.removeRecentContact("u9");
        // The same absent id is removed from the recent list and from the starred list. Neither
        // call may announce a removal.
        adapter.removeStarContact("u9");
        // The recorded positions are the failure message, so a wrong notification shows where it
        // pointed.
        assertTrue(removed.toString(), removed.isEmpty());
    }

    @Test
    public void friendsCellphoneIsLeftOutWhenThePrivacySettingHidesNumbers() {
        // The privacy flag is changed and stored back before the fragment is built, so the
        // fragment reads the hiding setting.
        ConfigInfo config = FeatureConfigManager.getInstance().getConfig();
        config.getFeatures().getPrivacy().setDisplayMobile(false);
        FeatureConfigManager.getInstance().setConfig(config);
        // Zhao Liu, a visitor, is Zhang San's friend: his page is the visitor detail
        StaffInfo zhaoLiu = StaffManager.getInstance().getStaffInfo("u4");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist by the first waitFor round.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, VisitorDetailFragment.newInstance(zhaoLiu)).commitNow();
        waitFor(() -> host.findViewById(R.id.liv_name).isShown());
        assertTrue(shows(host, "Zhao Liu"));
        // The friend's name is shown, but the seeded number is not.
        assertTrue(!shows(host, "13800000004"));
    }

    @Test
    public void findFriendByPhoneShowsTheUser() {
        Activity activity = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        EditText keyword = activity.findViewById(R.id.et_search);
        keyword.setText("13800000003");
        // The editor action alone does not show the result. After the looper has run the action,
        // rl_search is clicked, and the user found by that number must appear.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        click(activity.getWindow().getDecorView(), R.id.rl_search);
        waitFor(() -> shows(activity, "Wang Wu"));
    }

    @Test
    public void starredColleagueIsListed() {
        // The star is made on the server through StaffManager before the starred list is opened,
        // so the list loads it.
        star("u2", "Li Si");
        Activity activity = Robolectric.buildActivity(MyStarContactActivity.class).setup().get();
        waitFor(() -> shows(activity, "Li Si"));
    }

    static void star(String userId, String name) {
        AtomicBoolean starred = new AtomicBoolean();
        // The star is recorded with u1, the logged-in user, as its owner.
        StaffManager.getInstance().addContactFavorite("u1", userId, name, new HttpClientHelper.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                starred.set(true);
            }

            @Override
            public void onFail(RceErrorCode errorCode, Object data) {
            }
        });
        waitFor(starred::get);
    }

    /** Long-presses the starred colleague's row and chooses removal in its menu. */
    static void removeStarred(Activity a, String name) {
        // scrollTo returns the name's text view. The climb reaches the row, which is the nearest
        // ancestor that accepts long presses.
        View v = scrollTo(a.getWindow().getDecorView(), name);
        while (!v.isLongClickable()) v = (View) v.getParent();
        v.performLongClick();
        // The long press opens a dialog with a list of actions, and its first item is the removal.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void twoStarredColleaguesRemovedOneAfterTheOtherBothLeaveTheList() throws Exception {
        star("u2", "Li Si");
        star("u3", "Wang Wu");
        Activity activity = Robolectric.buildActivity(MyStarContactActivity.class).setup().get();
        waitFor(() -> shows(activity, "Li Si") && shows(activity, "Wang Wu"));
        // the second removal is asked for before the server answers the first
        removeStarred(activity, "Li Si");
        removeStarred(activity, "Wang Wu");
        // The pause gives both server removals real time to complete before polling starts.
        // Afterwards neither name may remain in the list.
        Thread.sleep(1000);
        waitFor(() -> !shows(activity, "Li Si") && !shows(activity, "Wang Wu"));
    }

    /**
     * This intent builds the profile settings screen for a user, carrying that user's id and name.
     */
    static Intent profileSettings(String userId, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), SetUserProfileActivity.class)
                .putExtra(Const.USER_ID, userId).putExtra(Const.USER_NAME, name);
    }

    @Test
    public void bigPortraitOpensFromTheProfile() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra(Const.USER_ID, "u2");
        Activity detail = Robolectric.buildActivity(UserDetailActivity.class, start).setup().get();
        waitFor(() -> shows(detail, "Li Si"));
        // Tapping the portrait starts the big-portrait screen, whose intent is then checked and
        // used to build it.
        detail.findViewById(R.id.img_user_portrait).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserBigPortraitActivity.class.getName(), next.getComponent().getClassName());
        UserBigPortraitActivity big = Robolectric.buildActivity(UserBigPortraitActivity.class, next).setup().get();
        android.widget.ImageView portrait = big.findViewById(R.id.userPortrait);
        // The image is set asynchronously, so the test waits until the view holds a drawable.
        waitFor(() -> portrait.getDrawable() != null);
    }

    @Test
    public void starSwitchInProfileSettingsMarksTheColleague() throws Exception {
        // The screen is opened for u3, who is not starred at the start of the test.
        SetUserProfileActivity activity = Robolectric.buildActivity(SetUserProfileActivity.class, profileSettings("u3", "Wang Wu")).setup().get();
        ListItemSwitchButton mark = activity.findViewById(R.id.lisBtn_mark);
        // The switch becomes clickable once the screen has loaded the starred state.
        waitFor(mark::isClickable);
        assertTrue(!mark.isChecked());
        // Child 1 of the switch row is the control that takes the tap.
        mark.getChildAt(1).performClick();
        // the mark is on the server before the starred list asks for it
        StandInSession.settle();
        // Leaving the screen sets the result, which must report that the starred contacts changed.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("favContactChanged", false));
        Activity starred = Robolectric.buildActivity(MyStarContactActivity.class).setup().get();
        waitFor(() -> shows(starred, "Wang Wu"));
    }

    @Test
    public void aliasSavedOnItsScreenIsReturnedAndShown() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SetAliasActivity.class)
                .putExtra(Const.USER_ID, "u2").putExtra(Const.USER_NAME, "Li Si");
        // The alias screen is opened for u2.
        SetAliasActivity activity = Robolectric.buildActivity(SetAliasActivity.class, start).setup().get();
        ((cn.rongcloud.widget.ClearWriteEditText) activity.findViewById(R.id.setAlias)).setText("Xiao Li");
        // The save action is the title-bar view with this id that has a listener.
        click(activity.getWindow().getDecorView(), R.id.tv_custom_nav_option);
        waitFor(activity::isFinishing);
        // The alias comes back in the result under the ALIAS key.
        assertEquals("Xiao Li", shadowOf(activity).getResultIntent().getStringExtra("ALIAS"));
        // The cached staff info for u2 now carries the alias as its name.
        assertEquals("Xiao Li", StaffManager.getInstance().getStaffInfo("u2").getName());
    }

    /** A fresh friend list once it has loaded (the file-transfer robot's row comes with the friends). */
    static Activity friendList() {
        Activity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
        // Waiting for the robot's row, rather than a friend's name, lets callers also check that a
        // friend is absent.
        waitFor(() -> shows(friends, friends.getString(R.string.rce_file_transfer)));
        return friends;
    }

    @Test
    public void friendListedAfterASecondLogInLeavesTheListWhenDeleted() throws Exception {
        // a second log-in on this device: the sync asks for the friends since the version it stored
        StandInSession.login("zhangsan", "123456");
        // After the second log-in, friend u2 must still appear in the list the sync has produced.
        Activity friends = friendList();
        assertTrue(shows(friends, "Li Si"));
        tapRow(friends, "Li Si");
        // Tapping the row starts the detail screen, and its intent is taken from the friend list.
        Activity detail = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(friends).getNextStartedActivity()).setup().get();
        waitFor(() -> shows(detail, "Li Si"));
        click(detail.getWindow().getDecorView(), R.id.imgbtn_nav_option);
        Activity activity = Robolectric.buildActivity(SetUserProfileActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        View delete = activity.findViewById(R.id.btn_delete_friend);
        waitFor(() -> delete.getVisibility() == View.VISIBLE);
        delete.performClick();
        // The confirmation dialog's button is found by its label and clicked.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.rce_button_delete)).performClick();
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.rce_delete_friend_success), ShadowToast.getTextOfLatestToast());
        // After the deletion the settings screen starts the friend list.
        assertEquals(FriendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the server's notice of the deletion reaches this client too
        waitFor(() -> !shows(friendList(), "Li Si"));
    }

    @Test
    public void friendRequestShowsItsCountOnTheContactsTab() throws Exception {
        com.mivinia.shougangtong.kit.ui.MainActivity main = Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.MainActivity.class).setup().get();
        // The tab's badge is searched under this view only.
        View tab = main.findViewById(com.mivinia.shougangtong.kit.R.id.tiiv_contact);
        // Zhao Liu asks from his own client: with Wang Wu's request, synced at log-in, the tab counts two
        StandInSession.asUser(server.port(), "zhaoliu", "POST", "/friends/invite", "{\"id\":\"u1\",\"content\":\"Hello\"}");
        // The badge text must read 2.
        waitFor(() -> find(tab, "2") != null);
    }

    /** The friends screen, opened by its row on the main screen's contacts tab. */
    static Activity friendsFromTheContactsTab() {
        return fromTheContactsTab(R.string.rce_contact_my_friends, FriendActivity.class);
    }

    /** The screen that this row of the main screen's contacts tab opens. */
    static Activity fromTheContactsTab(int row, Class<? extends Activity> screen) {
        // Clicking the contacts tab shows its rows. The row labelled by the string resource is
        // then tapped, and ChatsTabTest.started gives the intent that the main screen started for
        // the wanted screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.mivinia.shougangtong.kit.R.id.tiiv_contact).performClick();
        tapRow(main, main.getString(row));
        return Robolectric.buildActivity(screen, ChatsTabTest.started(main, screen)).setup().get();
    }

    @Test
    public void myFriendsRowOnTheContactsTabOpensTheFriendsAndTheNewFriends() {
        Activity friends = friendsFromTheContactsTab();
        // The row with this label must start the new-friends screen, which ChatsTabTest.started
        // checks.
        tapRow(friends, "新的好友");
        ChatsTabTest.started(friends, NewFriendsListActivity.class);
    }

    @Test
    public void newFriendsScreenWithNoRequestsSaysSo() throws Exception {
        // The tests log in as lisi here, an account that has no pending friend requests.
        StandInSession.login("lisi", "123456");
        Activity friends = friendsFromTheContactsTab();
        tapRow(friends, "新的好友");
        Activity requests = Robolectric.buildActivity(NewFriendsListActivity.class, ChatsTabTest.started(friends, NewFriendsListActivity.class)).setup().get();
        // The empty-result view must become shown once the request list has loaded with no
        // entries.
        waitFor(() -> requests.findViewById(R.id.empty_result).isShown());
    }

    @Test
    public void colleagueWhoIsAFriendIsListedAfterAFirstLogIn() throws Exception {
        // Li Si's first log-in on this device: his friend Zhang San is a colleague, known only through the sync
        StandInSession.login("lisi", "123456");
        Activity friends = friendsFromTheContactsTab();
        // The friend list must include u1 by name, even though it is known only through the friend
        // sync.
        waitFor(() -> shows(friends, "Zhang San"));
    }

    /** Wang Wu's row on the chats tab shows the notice as its latest message, and his chat shows it. */
    static void showsInWangWusChat(String notice) throws Exception {
        // The chats tab comes from ChatsTabTest, and rows gives its list.
        MainActivity main = ChatsTabTest.chatsTab();
        ListView list = ChatsTabTest.rows(main);
        // The row position is looked up again in each round, because rows can move as messages
        // arrive, until u3's private row shows the notice.
        waitFor(() -> ChatTest.withText(list.getAdapter().getView(ChatsTabTest.position(list, Conversation.ConversationType.PRIVATE, "u3"), null, list), notice) != null);
        int row = ChatsTabTest.position(list, Conversation.ConversationType.PRIVATE, "u3");
        // The row is clicked with its own view, position and id. This starts the chat, which is
        // then built from that intent.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, ChatsTabTest.started(main, ChatActivity.class)).setup().get();
        // The notice must also appear inside the chat itself.
        waitFor(() -> ChatTest.withText(chat.getWindow().getDecorView(), notice) != null);
    }

    @Test
    public void requestAcceptedOnTheNewFriendsScreenShowsTheAgreedNoticeInTheChat() throws Exception {
        // Wang Wu's request, synced at log-in; zhangsan accepts it on 新的好友, reached from the contacts tab
        Activity friends = friendsFromTheContactsTab();
        tapRow(friends, "新的好友");
        Activity requests = Robolectric.buildActivity(NewFriendsListActivity.class, ChatsTabTest.started(friends, NewFriendsListActivity.class)).setup().get();
        // The accept control is tapped by its label.
        tapRow(requests, requests.getString(R.string.rce_request_friend_accept));
        // The request must show as accepted before the chat is checked.
        waitFor(() -> shows(requests, requests.getString(R.string.rce_request_friend_accepted)));
        // the server's notice of the acceptance reaches the accepter's own client too
        showsInWangWusChat(requests.getString(R.string.rce_add_friends_agreed_by_you, "Wang Wu"));
    }

    @Test
    public void acceptedRequestShowsTheAgreedNoticeInTheRequestersChat() throws Exception {
        // zhangsan's request to Wang Wu, sent from his other client; Wang Wu accepts it on his
        StandInSession.asUser(server.port(), "zhangsan", "POST", "/friends/invite", "{\"id\":\"u3\",\"content\":\"Hi Wang Wu\"}");
        // User wangwu accepts u1's request from his own client, through the server.
        StandInSession.asUser(server.port(), "wangwu", "POST", "/friends/accept/u1", null);
        // The requester's chat with u3 must show this exact notice text.
        showsInWangWusChat("Wang Wu已同意你的好友请求，现在可以开始聊天了");
    }

    @Test
    public void messageToAOneWayFriendShowsTheAddFriendNotice() throws Exception {
        // Zhao Liu, a visitor, removes zhangsan from his friends on his client: he stays in zhangsan's list, one way
        StandInSession.asUser(server.port(), "zhaoliu", "DELETE", "/friends/u1", null);
        // the notice of his deletion has reached this client (nothing on screen tells)
        waitFor(() -> FriendSyncTask.getInstance().isOneWayFriend("u4"));
        Activity friends = friendsFromTheContactsTab();
        // Opening the friend's detail from the friend list, then its send-message row, reaches the
        // chat.
        tapRow(friends, "Zhao Liu");
        Activity detail = Robolectric.buildActivity(UserDetailActivity.class, ChatsTabTest.started(friends, UserDetailActivity.class)).setup().get();
        tapRow(detail, detail.getString(R.string.lc_send_message));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, ChatsTabTest.started(detail, ChatActivity.class)).setup().get();
        // The message is typed and sent, and the chat must then show this exact notice text.
        ChatTest.typeAndSend(chat, "Hello");
        waitFor(() -> ChatTest.withText(chat.getWindow().getDecorView(), "你还不是对方的好友，消息未发出，请先添加好友") != null);
    }

    @Test
    public void fileTransferRobotOpensItsChat() {
        // The robot's id is passed as the user id extra.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RobotDetailActivity.class).putExtra(Const.USER_ID, "robot-file");
        RobotDetailActivity activity = Robolectric.buildActivity(RobotDetailActivity.class, start).setup().get();
        waitFor(() -> shows(activity, activity.getString(R.string.rce_file_transfer)));
        activity.findViewById(R.id.btn_send).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        // The chat is started with a URI that names the robot as its target.
        assertTrue(chat.getDataString(), chat.getDataString().contains("targetId=robot-file"));
    }

    @Test
    public void colleagueWhoWroteShowsAmongRecentContacts() throws Exception {
        // the kit knows Wang Wu already (as after the chats list has shown him): the chat records only a known peer
        waitFor(() -> io.rong.imkit.userInfoCache.RongUserInfoManager.getInstance().getUserInfo("u3") != null);
        // Opening the chat through this URI makes the kit record u3 as a conversation peer.
        android.net.Uri uri = android.net.Uri.parse("rong://" + RuntimeEnvironment.getApplication().getPackageName() + "/conversation/private?targetId=u3&title=Wang%20Wu");
        Robolectric.buildActivity(com.mivinia.shougangtong.kit.ui.chat.ChatActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        // A raw POST to the server's /im/send delivers a text message from u3 to u1, as if u3 had
        // written it.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server.port() + "/im/send").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (java.io.OutputStream o = c.getOutputStream()) {
            o.write("{\"from\":\"u3\",\"to\":\"u1\",\"conversationType\":1,\"objectName\":\"RC:TxtMsg\",\"content\":{\"content\":\"Hello\"}}".getBytes("UTF-8"));
        }
        // The server must accept the message with status 200.
        assertEquals(200, c.getResponseCode());
        // Each round builds a new contacts home and waits for it to load, until the recent
        // contacts include the sender.
        waitFor(() -> {
            Activity home = Robolectric.buildActivity(ModuleContactActivity.class).setup().get();
            waitFor(() -> shows(home, "Example Co."));
            return shows(home, "Wang Wu");
        });
    }

    @Test
    public void otherCompaniesListTheSecondCompanyAndOpenItsOrganization() throws Exception {
        // the seed with a second root company
        com.google.gson.JsonObject seed = com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                new java.io.File("stubs/server/seed.json").toPath()), "UTF-8")).getAsJsonObject();
        // The first company is copied and given id 2000 and a new name, so the seed holds two
        // companies.
        com.google.gson.JsonObject company = seed.getAsJsonArray("companies").get(0).getAsJsonObject().deepCopy();
        company.addProperty("id", "2000");
        company.addProperty("name", "Partner Co.");
        seed.getAsJsonArray("companies").add(company);
        // The changed seed is written to a temporary file, which is deleted when the JVM exits.
        java.io.File file = java.io.File.createTempFile("seed", ".json");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
        // The running server is stopped before the new one starts with the standin.seed property.
        server.stop();
        System.setProperty("standin.seed", file.getPath());
        try {
            server = StandInSession.start();
            StandInSession.login("zhangsan", "123456");
        } finally {
            // The property is cleared even if the start fails, so later tests start with the
            // default seed.
            System.clearProperty("standin.seed");
        }
        // The other-companies screen lists the added company but not u1's own company.
        Activity activity = Robolectric.buildActivity(cn.rongcloud.contactx.portal.OtherCompanyActivity.class).setup().get();
        waitFor(() -> shows(activity, "Partner Co."));
        assertTrue(!shows(activity, "Example Co."));
        tapRow(activity, activity.getString(R.string.rce_company_organization));
        // Tapping the organization row starts the organization screen for company 2000.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrganizationMemberActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2000", next.getStringExtra("organizationId"));
    }

    @Test
    public void starSwitchTurnedOnThenOffInProfileSettingsLeavesTheColleagueUnmarked() throws Exception {
        // Starring u2 first gives the starred list a row whose appearance shows the list has
        // loaded.
        star("u2", "Li Si");
        SetUserProfileActivity activity = Robolectric.buildActivity(SetUserProfileActivity.class, profileSettings("u3", "Wang Wu")).setup().get();
        ListItemSwitchButton mark = activity.findViewById(R.id.lisBtn_mark);
        waitFor(mark::isClickable);
        // The switch is turned on, and settle is called, so the star is on the server before the
        // next tap.
        mark.getChildAt(1).performClick();
        StandInSession.settle();
        // The second tap turns the switch off, and settle follows it as before.
        mark.getChildAt(1).performClick();
        StandInSession.settle();
        assertTrue(!mark.isChecked());
        Activity starred = Robolectric.buildActivity(MyStarContactActivity.class).setup().get();
        waitFor(() -> shows(starred, "Li Si"));
        // The list has loaded with u2's row, yet u3, starred and then unstarred, is not in it.
        assertTrue(!shows(starred, "Wang Wu"));
    }
}
