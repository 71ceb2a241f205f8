/*
 * Checks the caller-ID overlay the main screen shows over incoming calls, and the permission
 * request the main screen makes on start. liSiRingsOnMain grants the permissions and overlay
 * drawing, opens Main, sets the phone to ringing from a colleague's number and waits until an
 * overlay window shows his name. The ringing tests then move the call off-hook and check the name
 * is gone. Overlays are checked by searching the views the shadow window manager holds for an
 * exact text.
 */
package com.mivinia.shougangtong.kit.ui.incomingcall;

import static com.mivinia.shougangtong.lib.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.lib.StandInSession;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.StandInServer;

/** The caller-ID window over incoming phone calls (N10) and the permissions Main asks for it (N11), as zhangsan. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    StandInServer server;
    /**
     * JUnit creates a new instance for each test, so this is read again for every test.
     */
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by liSiRingsOnMain and null until then, so only tests that call it can read
     * overlays.
     */
    ShadowWindowManagerImpl overlays;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
    }

    @After
    public void tearDown() throws Exception {
        // settle runs before stop, so work a test left in flight finishes while the server is
        // still up.
        StandInSession.settle();
        server.stop();
    }

    /**
     * Depth-first search that returns true when this view or any descendant is a TextView whose
     * text equals text exactly. contentEquals compares the CharSequence without converting it to a
     * String.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    static boolean overlayShows(List<View> views, String text) {
        for (View v : views) if (shows(v, text)) return true;
        return false;
    }

    /** Main with the caller-ID permissions granted; Li Si's number rings and his card shows. */
    TelephonyManager liSiRingsOnMain() {
        // The permissions and overlay drawing are granted before Main is built, so the ringing
        // below happens with all of them already in place.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // The shadow of Main's window manager records the windows that have been added, and the
        // caller card appears among them.
        overlays = ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE)));
        TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);

        // The number is passed with a dash and a space. The wait below passes only if this form is
        // enough for the colleague's name to be found.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "138-0000 0002");
        waitFor(() -> overlayShows(overlays.getViews(), "Li Si"));
        return phone;
    }

    @Test
    public void ringingFromAColleaguesNumberShowsHisNameUntilAnswered() {
        TelephonyManager phone = liSiRingsOnMain();
        // OFFHOOK means the call was answered, and the card has to be removed from the overlay
        // windows at that point.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
        assertTrue(!overlayShows(overlays.getViews(), "Li Si"));
    }

    @Test
    public void ringingReportedTwiceLeavesNoCallerCardOnceAnswered() throws Exception {
        TelephonyManager phone = liSiRingsOnMain();
        // A second RINGING for the same number, settled before the call is answered, must not
        // leave a second card behind. OFFHOOK has to clear every card that shows the name.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "138-0000 0002");
        StandInSession.settle();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
        assertTrue(!overlayShows(overlays.getViews(), "Li Si"));
    }

    @Test
    public void mainAsksForTheCallerIdPermissionsAndSaysSoWhenDenied() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Main asks for the permissions while it is being set up, so the request can be read from
        // its shadow right after setup().
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_CALL_LOG));
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS)));
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Denies only the first requested permission and grants all the rest. One denial is enough
        // for the warning toast the test expects.
        results[0] = PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        assertEquals(main.getString(R.string.ban_rce_call_show), ShadowToast.getTextOfLatestToast());
    }
}
