/*
 * Drives the app under Robolectric from the contacts tab, through the department tree, to a
 * colleague's profile, then checks that the call button starts a voice call. setUp starts the
 * StandInServer through StandInSession, logs in as zhangsan and grants RECORD_AUDIO. The single
 * test follows each screen to the next by taking the intent the previous activity started from its
 * shadow. It picks the voice entry in the chooser dialog and asserts that the call client holds an
 * AUDIO session to u2. It hangs up the call it started, and tearDown settles pending work before
 * stopping the server.
 */
package cn.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.rongcloud.contact.R;
import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.contactx.organization.OrganizationMemberActivity;

import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.lib.StandInSession;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** The call button of a colleague's profile, reached from the contacts tab, logged in as Zhang San. */
@RunWith(RobolectricTestRunner.class)
public class ProfileCallTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
        // Robolectric reports a permission as granted only after grantPermissions, so the audio
        // permission is granted before any screen asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        // Lets pending background work finish while the server still answers, and only then stops
        // it.
        StandInSession.settle();
        server.stop();
    }

    @Test
    public void callButtonOfAColleaguesProfileStartsAVoiceCall() {
        // INITIAL_TAB_INDEX makes MainActivity open straight on the contacts tab, so no tab tap is
        // needed.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.INITIAL_TAB_INDEX, MainActivity.TAB_CONTACTS_INDEX);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        ContactsAndFriendsTest.tapRow(main, main.getString(R.string.rce_contact_my_department));
        // Robolectric does not launch a started activity by itself, so the intent MainActivity
        // started is read from its shadow and built here.
        Activity organization = Robolectric.buildActivity(OrganizationMemberActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ContactsAndFriendsTest.tapRow(organization, "R&D");
        ContactsAndFriendsTest.tapRow(organization, "Li Si");
        Activity profile = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(organization).getNextStartedActivity()).setup().get();
        // The profile fills in asynchronously, so the test polls until the call button both exists
        // and is shown before clicking it.
        StandInSession.waitFor(() -> profile.findViewById(R.id.btn_start_call) != null && profile.findViewById(R.id.btn_start_call).isShown());

        profile.findViewById(R.id.btn_start_call).performClick();
        // The call button opens a chooser rather than calling at once; the latest dialog is that
        // chooser.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = choice.getListView();
        // voice starts at the first entry, and the loop below advances it until an entry's text
        // equals the voice label, so the test does not depend on where that option sits in the
        // list.
        int voice = 0;
        while (!profile.getString(R.string.rce_start_voice).equals(options.getAdapter().getItem(voice))) voice++;
        // Clicks the voice entry with no row view, passing its position as both position and id.
        options.performItemClick((View) null, voice, voice);
        // u2 is the id behind the row that was tapped on the department screen.
        assertEquals("u2", RongCallClient.getInstance().getCallSession().getTargetId());
        assertEquals(RongCallCommon.CallMediaType.AUDIO, RongCallClient.getInstance().getCallSession().getMediaType());
        // Hangs up so the call started here does not stay open.
        RongCallClient.getInstance().hangUpCall();
    }
}
