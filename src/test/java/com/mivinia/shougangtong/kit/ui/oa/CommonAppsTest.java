/*
 * Drives the workbench under Robolectric for the second seeded user, against a server started for
 * each test. Tests cover editing the common-apps group, reordering it by long press and drag, and
 * updating a mini program from the About screen. Because tiles sit inside nested lists, allViews
 * flattens the view tree, and tile and group search it by tile text and group title. idle drains
 * the main looper after clicks. Each test polls with waitFor until server data is shown, then
 * checks toasts, dialog text, the saved order or files on disk.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import static com.mivinia.shougangtong.lib.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.ui.me.AboutActivity;
import com.mivinia.shougangtong.lib.StandInSession;
import com.mivinia.shougangtong.lib.utils.MiniProgramUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Workbench common apps (Q2) and the mini-program update (Q5), for Li Si, whose common apps hold "Announcements". */
@RunWith(RobolectricTestRunner.class)
public class CommonAppsTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        StandInSession.login("lisi", "123456");
    }

    @After
    public void tearDown() throws Exception {
        StandInSession.settle();
        server.stop();
    }

    /**
     * Walks the tree depth first, putting each parent before its children, and includes root
     * itself. The result therefore follows layout order, which the first-match and last-match
     * loops below rely on.
     */
    static List<View> allViews(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(allViews(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** The app tile (item_linear) named name under root, or null. */
    static View tile(View root, String name) {
        for (View v : allViews(root)) {
            // contentEquals compares the label without making a String. If an item_linear view has
            // no text child, findViewById returns null and the cast and read throw.
            if (v.getId() == R.id.item_linear && name.contentEquals(((TextView) v.findViewById(R.id.text)).getText())) return v;
        }
        return null;
    }

    /** The group of the workbench page titled title, or null. */
    static View group(View page, String title) {
        for (View v : allViews(page)) {
            // Titles with no parent are skipped, and the first title whose text matches is used.
            if (v.getId() == R.id.title && v.getParent() != null && title.contentEquals(((TextView) v).getText())) {
                // From the title's parent, the loop climbs until an ancestor contains
                // recyclerView1 and treats that ancestor as the group. If no ancestor contains it,
                // the climb leaves the view tree and throws instead of returning null.
                View g = (View) v.getParent();
                while (g.findViewById(R.id.recyclerView1) == null) g = (View) g.getParent();
                return g;
            }
        }
        return null;
    }

    static void idle() {
        // Runs every task queued on the main looper, so UI updates posted by a click take effect
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editedCommonAppsAreSavedAndTheWorkbenchShowsThem() {
        // The OA tab index makes MainActivity open straight on the workbench page.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.INITIAL_TAB_INDEX, MainActivity.TAB_OA_INDEX);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        View page = main.findViewById(R.id.oa_group_list);
        // The seeded common apps hold Announcements, so its tile shows that the group has loaded.
        waitFor(() -> group(page, "常用应用") != null && tile(group(page, "常用应用"), "Announcements") != null);
        group(page, "常用应用").findViewById(R.id.edit).performClick();
        // Other activities can be started before the editor, so intents are removed until one
        // targets EditWordActivity or the queue runs out.
        Intent edit = shadowOf(main).getNextStartedActivity();
        while (edit != null && !EditWordActivity.class.getName().equals(edit.getComponent().getClassName())) edit = shadowOf(main).getNextStartedActivity();
        assertNotNull(edit);

        EditWordActivity activity = Robolectric.buildActivity(EditWordActivity.class, edit).setup().get();
        View grid = activity.findViewById(R.id.dragGridView);
        DragGridView selected = null;
        // Keeps the last DragGridView in tree order as the common-apps grid. The other groups'
        // tiles are looked up through grid.
        for (View v : allViews(grid)) if (v instanceof DragGridView) selected = (DragGridView) v;
        // Copied into an effectively final local so the waitFor lambdas can capture it.
        DragGridView dragGrid = selected;
        waitFor(() -> tile(dragGrid, "Announcements") != null && tile(grid, "Leave") != null);
        // 管理: edit mode; add "Leave" from the other groups, remove "Announcements"; 保存.
        TextView manage = activity.actionBarController.getRightTextView();
        manage.performClick();
        idle();
        // After the first click the right action label reads 保存, which shows edit mode is on.
        assertEquals("保存", manage.getText().toString());
        tile(grid, "Leave").performClick();
        idle();
        // Clicking a tile in another group while editing must add it to the drag grid. The next
        // click removes Announcements from it.
        waitFor(() -> tile(dragGrid, "Leave") != null);
        tile(dragGrid, "Announcements").performClick();
        idle();
        waitFor(() -> tile(dragGrid, "Announcements") == null);
        manage.performClick();
        // A second click on the same label saves, and the test waits for the 保存成功 toast.
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // The main screen hears of it and loads its workbench again.
        waitFor(() -> group(page, "常用应用") != null && tile(group(page, "常用应用"), "Leave") != null);
        // After the reload the workbench group must show Leave and no longer show Announcements.
        assertTrue(tile(group(page, "常用应用"), "Announcements") == null);
    }

    static DragGridView dragGridOf(EditWordActivity activity) {
        for (View v : allViews(activity.findViewById(R.id.dragGridView))) if (v instanceof DragGridView) return (DragGridView) v;
        return null;
    }

    /**
     * The event is placed at the centre of cell. cell's left and top are relative to its parent,
     * the grid, so a 200-wide cell at left 300 gives x = 400. Both timestamps are the same uptime,
     * and the event is recycled after it is dispatched.
     */
    static void touch(View view, int action, View cell) {
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void longPressAndDragMovesACommonAppAndTheOrderIsSaved() {
        EditWordActivity activity = Robolectric.buildActivity(EditWordActivity.class).setup().get();
        View page = activity.findViewById(R.id.dragGridView);
        DragGridView first = dragGridOf(activity);
        waitFor(() -> tile(first, "Announcements") != null && tile(page, "Leave") != null);
        DragGridView dragGrid;
        TextView manage = activity.actionBarController.getRightTextView();
        manage.performClick();
        idle();
        tile(page, "Leave").performClick();
        idle();
        manage.performClick();
        // One shown toast marks this first save. The second save below is detected by the count
        // reaching two.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // Common apps now: Announcements, Leave. On the screen opened again, hold Announcements, drag it onto Leave, let go.
        activity.finish();
        // A new editor loads the saved list, Announcements then Leave, so the drag grid holds
        // exactly two cells.
        activity = Robolectric.buildActivity(EditWordActivity.class).setup().get();
        manage = activity.actionBarController.getRightTextView();
        dragGrid = dragGridOf(activity);
        DragGridView grid = dragGrid;
        waitFor(() -> grid.getChildCount() == 2);
        // Let a frame pass so that the grid lays out both cells.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // If cell 1 were not laid out to the right of cell 0, both touch points would fall on the
        // same spot.
        assertTrue(dragGrid.getChildAt(1).getLeft() > 0);
        touch(dragGrid, MotionEvent.ACTION_DOWN, dragGrid.getChildAt(0));
        // Advancing the looper 1800 ms while the finger is down is how the long press is simulated
        // before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        touch(dragGrid, MotionEvent.ACTION_MOVE, dragGrid.getChildAt(1));
        // Moving to and releasing over cell 1's centre drops Announcements onto Leave.
        touch(dragGrid, MotionEvent.ACTION_UP, dragGrid.getChildAt(1));
        idle();
        // The drag switches to editing; saving keeps the new order.
        assertEquals("保存", manage.getText().toString());
        manage.performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // The save must end with the 保存成功 toast, checked as the latest toast text.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // A third editor reads back the stored order, and the drop should have swapped the two
        // apps.
        EditWordActivity again = Robolectric.buildActivity(EditWordActivity.class).setup().get();
        DragGridView saved = dragGridOf(again);
        waitFor(() -> saved.getChildCount() == 2);
        assertEquals("Leave", ((TextView) saved.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals("Announcements", ((TextView) saved.getChildAt(1).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void miniProgramUpdateDownloadsUnpacksAndKeepsTheVersion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The mini program "Leave" (mp1), version 2 on the server: a zip that holds its wgt package.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The mini-program row runs a version check. Its dialog's details must name Leave, which
        // has version 2 on the server.
        about.findViewById(R.id.rl_mini_program_version).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog tips = ShadowDialog.getLatestDialog();
        String details = ((TextView) tips.getWindow().findViewById(R.id.dialog_app_details)).getText().toString();
        assertTrue(details, details.contains("Leave"));
        tips.getWindow().findViewById(R.id.dialog_oa_update).performClick();

        // The expected path joins the uni-app directory, the mini program folder, the app name,
        // rootApp and the wgt file.
        File unpacked = new File(MiniProgramUtils.getUniAppDir(app) + "/" + MiniProgramUtils.miniProgramFolder + "/Leave/rootApp/Leave.wgt");
        // The test polls until the file is unpacked and the version stored for mp1 reads 2.
        waitFor(() -> unpacked.isFile() && "2".equals(MiniProgramUtils.getResourceVersionCode(app, "mp1")));
        // The update dialog must close after the unpack finishes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(tips.isShowing());

        // Asked again: everything is up to date.
        about.findViewById(R.id.rl_mini_program_version).performClick();
        // On a second check every mini program is current, so the rce_miniprogram_all_updated
        // toast text is expected.
        waitFor(() -> app.getString(R.string.rce_miniprogram_all_updated).equals(ShadowToast.getTextOfLatestToast()));
    }
}
