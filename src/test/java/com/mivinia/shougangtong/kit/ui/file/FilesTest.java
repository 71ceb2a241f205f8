package com.mivinia.shougangtong.kit.ui.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.ConversationCloudFileActivity;
import com.mivinia.shougangtong.lib.StandInSession;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Files (O1, O2): a local file saved into the personal cloud drive through the eDoc upload, then listed. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        server.tls(443);
        StandInSession.login("lisi", "123456");
        // The personal eDoc token the private upload reads: the cloud-drive check after log-in stores it (as the main screen runs it).
        waitFor(() -> io.rong.imkit.RongIM.getInstance().getCurrentUserId() != null);
        com.mivinia.shougangtong.lib.LoginManager.getInstance().checkYunPanPermission(RuntimeEnvironment.getApplication(), null);
        // The key is built from the current user id, so it must follow the wait above; before
        // log-in completes the id is null.
        String key = io.rong.imkit.RongIM.getInstance().getCurrentUserId() + "_EDoc_token";
        waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("RceSp", 0).contains(key));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 20 seconds; on timeout the failure message carries the latest toast text,
     * which may be null.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            try {
                // The short sleep between checks gives work off the main thread time to finish
                // before the looper is idled again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void localFileSavedToTheCloudDriveIsListedThere() throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("meeting minutes".getBytes());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationCloudFileActivity.class)
                .putExtra("localFilePath", local.getPath()).putExtra("fileName", "minutes.txt");
        ConversationCloudFileActivity activity = Robolectric.buildActivity(ConversationCloudFileActivity.class, intent).setup().get();
        // The adapter is looked up once; the conditions below read its live data as the activity
        // refills it.
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.rv_cloud_file_list)).getAdapter();
        View save = activity.findViewById(R.id.rce_right_title_add);
        // The top folder is loaded first (the drive starts empty): its "loading" dialog closes.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        save.performClick();
        // Any entry is enough here because the drive starts empty, so the first listed item
        // appears only after the save.
        waitFor(() -> !list.getData().isEmpty());
        // The saved file is listed after the folders.
        Object last = list.getData().get(list.getData().size() - 1);
        assertEquals("minutes.txt", ((com.mivinia.shougangtong.kit.bean.edoc.FilesInfo) last).getFileName());
        // Once the file is saved the save action is hidden and the local copy is deleted, and both
        // are asserted.
        assertEquals(View.GONE, save.getVisibility());
        assertFalse(local.exists());
    }

    @Test
    public void fileSavedUnderATakenNameGetsTheFirstFreeNumber() throws Exception {
        java.util.List<String> saved = new java.util.ArrayList<>();
        // Each name appears twice, so the second save of a name must be given a numbered variant.
        for (String name : new String[]{"minutes.txt", "minutes.txt", "notes.txt", "notes.txt"}) {
            File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(local)) {
                out.write(name.getBytes());
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationCloudFileActivity.class)
                    .putExtra("localFilePath", local.getPath()).putExtra("fileName", name);
            ConversationCloudFileActivity activity = Robolectric.buildActivity(ConversationCloudFileActivity.class, intent).setup().get();
            BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.rv_cloud_file_list)).getAdapter();
            View save = activity.findViewById(R.id.rce_right_title_add);
            // The top folder is loaded: empty at first, then holding the files saved before.
            int before = saved.size();
            // On the first round an empty list cannot be told apart from an unloaded one, so the
            // closed loading dialog is awaited instead.
            waitFor(() -> before == 0 ? org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                    : list.getData().size() == before);
            save.performClick();
            waitFor(() -> list.getData().size() == before + 1);
            // The whole listing replaces the previous one, so its size equals the number of files
            // saved so far.
            saved.clear();
            for (Object file : list.getData()) saved.add(((com.mivinia.shougangtong.kit.bean.edoc.FilesInfo) file).getFileName());
        }
        // The listing order is not relied on; after sorting, "minutes(1).txt" precedes
        // "minutes.txt" because '(' sorts before '.'.
        java.util.Collections.sort(saved);
        assertEquals("[minutes(1).txt, minutes.txt, notes(1).txt, notes.txt]", saved.toString());
    }
}
