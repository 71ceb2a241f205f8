/*
 * Exercises the skin gallery, skin search and sticker package screens for uid u2, against a
 * StandInServer that also serves TLS on port 443. setUp logs in and repeats the per-user sticker
 * and skin setup, so each test can build its activity directly. Tests poll with FilesTest.waitFor
 * until asynchronous loads reach adapters or views. They then assert on data or, for skins, on
 * pixel colours read back by drawn and shown, which render a view into a bitmap. Several tests
 * also save screenshots through StartScreensTest.shot.
 */
package com.mivinia.shougangtong.kit.ui.skin;

import static com.mivinia.shougangtong.kit.ui.file.FilesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.bean.skin.SkinInfo;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.ui.StartScreensTest;
import com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest;
import com.mivinia.shougangtong.kit.ui.skin.db.SkinDao;
import com.mivinia.shougangtong.kit.ui.skin.db.SkinDatabaseHelper;
import com.mivinia.shougangtong.lib.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** Skins (S1, S2) against the fixed skin host, served by the stand-in on 127.0.0.1:443 through the hosts file. */
@RunWith(RobolectricTestRunner.class)
public class SkinsTest {
    /**
     * Set in setUp and stopped in tearDown for each test.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        server.tls(443);
        StandInSession.login("lisi", "123456");
        // What the log-in screen sets up for the user's skins.
        Application app = RuntimeEnvironment.getApplication();
        // The sticker database and storage are set up for u2, so the sticker tests read and write
        // that user's store.
        io.rong.imkit.emoticon.db.StickerDbHelper.init(app, "u2");
        io.rong.imkit.emoticon.task.StickerPackageStorageTask.init(app, "u2");
        SkinDatabaseHelper.init(app, "u2");
        SkinFileUtils.initSkinDir(app, "u2");
        // Registers UserSkinPathProvider with the skin-support manager through the application, as
        // in SkinAtStartTest.skinStores.
        skin.support.SkinCompatManager.withoutActivity(app).addStrategy(new UserSkinPathProvider());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void chosenSkinIsDownloadedAndStoredAsInUse() {
        SkinManageActivity activity = Robolectric.buildActivity(SkinManageActivity.class).setup().get();
        ViewGroup sections = activity.findViewById(R.id.ll_skin_all);
        waitFor(() -> sections.getChildCount() > 0);
        RecyclerView grid = sections.getChildAt(0).findViewById(R.id.rv_emotion_base);
        // The grid is measured and laid out by hand at 1080 px wide; without layout there are no
        // view holders and the lookup below returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        // Position 0 is the built-in skin, 1 the server's "Blue".
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_skin_info_dialog_use_skin).performClick();
        // The in-use row is written asynchronously, so the test polls for it and then reads it
        // again for the assertions.
        waitFor(() -> SkinDao.getUsingSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), "u2") != null);
        SkinInfo stored = SkinDao.getUsingSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), "u2");
        assertEquals("blue", stored.getSkinId());
        // The file is checked by the display name Blue, while the stored id is blue.
        assertTrue(SkinFileUtils.isSkinDownloaded("Blue"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appliedSkinRecoloursTheTitleBar() throws Exception {
        // The main screen is built first so that its header can be sampled again after the skin
        // changes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInSession.settle();
        main.findViewById(R.id.tiiv_me).performClick();
        main.findViewById(R.id.liv_me_skin).performClick();
        SkinManageActivity gallery = Robolectric.buildActivity(SkinManageActivity.class, ChatsTabTest.started(main, SkinManageActivity.class)).setup().get();
        ViewGroup sections = gallery.findViewById(R.id.ll_skin_all);
        waitFor(() -> sections.getChildCount() > 0);
        RecyclerView grid = sections.getChildAt(0).findViewById(R.id.rv_emotion_base);
        // "Blue" (position 1) shows its own picture, blue, on its tile and in its dialog.
        waitFor(() -> shown(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_skin_manage_all_img)) == 0xFF0D47A1);
        StartScreensTest.shot("skin-before", gallery.getWindow().getDecorView());
        // The title bar colour is sampled at (1,1) before the skin is applied; the later poll
        // waits only for a change from this value.
        int before = drawn(gallery.findViewById(R.id.rl_actionbar));
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> shown(dialog.findViewById(R.id.iv_skin_preview)) == 0xFF0D47A1);
        StartScreensTest.shot("skin-dialog", gallery.getWindow().getDecorView(), dialog.getWindow().getDecorView());
        // Applied: the gallery's title bar takes the skin's colour.
        dialog.findViewById(R.id.tv_skin_info_dialog_use_skin).performClick();
        // The skin-support preference holds the applied name, Blue.skin, once the use button has
        // taken effect.
        waitFor(() -> "Blue.skin".equals(skin.support.utils.SkinPreference.getInstance().getSkinName()));
        // The skin is loaded on its own thread, which then posts the recolour.
        waitFor(() -> before != drawn(gallery.findViewById(R.id.rl_actionbar)));
        StandInSession.settle();
        StartScreensTest.shot("skin-after", gallery.getWindow().getDecorView());
        // The me tab's header band takes the skin's colour too.
        StartScreensTest.shot("skin-me", main.getWindow().getDecorView());
        assertEquals(0xFF0D47A1, drawn(main.findViewById(R.id.ll_me_user_top_bg)));
    }

    /** The colour a laid-out view draws at its top left corner. */
    static int drawn(View view) {
        // Samples pixel (1,1), one pixel in from the corner.
        return drawn(view, 1, 1);
    }

    /** The colour a laid-out image view shows at its centre (none before it is laid out). */
    static int shown(View view) {
        // Width 0 means the view is not laid out yet; returning 0 avoids Bitmap.createBitmap,
        // which rejects a zero size.
        return view.getWidth() == 0 ? 0 : drawn(view, view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * Renders the whole view into a new ARGB_8888 bitmap of its own size and returns one pixel as
     * an ARGB int; the view needs a non-zero size and x, y must lie inside it, or the Bitmap calls
     * throw.
     */
    static int drawn(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchFindsSkinsByName() throws Exception {
        SkinSearchActivity activity = Robolectric.buildActivity(SkinSearchActivity.class).setup().get();
        View searchBar = activity.findViewById(R.id.search_bar);
        EditText input = searchBar.findViewById(R.id.et_search);
        // "spr" is the start of Spring Festival, and exactly one result is expected.
        input.setText("spr");
        // Triggers the search the way the keyboard's search key does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        BaseQuickAdapter<?, ?> results = (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.rv_skin_search)).getAdapter();
        waitFor(() -> !results.getData().isEmpty());
        assertEquals(1, results.getData().size());
        assertEquals("Spring Festival", ((SkinInfo) results.getData().get(0)).getName());
        // Its own picture, red, on the result and in its dialog.
        RecyclerView list = activity.findViewById(R.id.rv_skin_search);
        // The poll also waits for the first row's view holder to exist before sampling its icon,
        // because the lookup returns null until then.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null && shown(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_emotion_search_icon)) == 0xFFD32F2F);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> shown(ShadowDialog.getLatestDialog().findViewById(R.id.iv_skin_preview)) == 0xFFD32F2F);
        // The screenshot combines the search screen with the dialog opened by the click.
        StartScreensTest.shot("skin-search", activity.getWindow().getDecorView(), ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void searchTextWithAnAmpersandIsSentWhole() throws Exception {
        SkinSearchActivity activity = Robolectric.buildActivity(SkinSearchActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.search_bar).findViewById(R.id.et_search);
        BaseQuickAdapter<?, ?> results = (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.rv_skin_search)).getAdapter();
        // A first search that returns results comes first, so that an empty list later shows the
        // second search replaced them rather than nothing having loaded.
        input.setText("spr");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !results.getData().isEmpty());
        // No skin is named with "R&B": the list empties.
        input.setText("R&B");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // There is no non-empty state to wait for, so settle replaces a poll; the list must be
        // empty once all pending work is done.
        StandInSession.settle();
        assertTrue(results.getData().isEmpty());
    }

    @Test
    public void addedStickerPackageIsDownloadedAndListedInUse() throws Exception {
        io.rong.imkit.activity.EmotionManageActivity activity = Robolectric.buildActivity(io.rong.imkit.activity.EmotionManageActivity.class).setup().get();
        RecyclerView all = activity.findViewById(R.id.rv_emotion_recommend);
        BaseQuickAdapter<?, ?> allAdapter = (BaseQuickAdapter<?, ?>) all.getAdapter();
        // Waits for the recommended list, which is the one clicked below.
        waitFor(() -> !allAdapter.getData().isEmpty());
        // the in-use list's first load has landed too
        StandInSession.settle();
        // Laid out by hand so that position 0's view holder exists for the click.
        all.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        all.layout(0, 0, 1080, all.getMeasuredHeight());
        // Adds the first recommended package, which should then download and appear in the in-use
        // list.
        all.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_emotion_manage_add).performClick();
        BaseQuickAdapter<?, ?> using = (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.rv_emotion_using)).getAdapter();
        waitFor(() -> !using.getData().isEmpty());
        assertEquals("smiles", ((io.rong.imkit.model.EmotionStatus) using.getData().get(0)).getEmojiId());
    }

    @Test
    public void stickerSearchFindsPackagesByName() {
        io.rong.imkit.activity.EmotionSearchActivity activity = Robolectric.buildActivity(io.rong.imkit.activity.EmotionSearchActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.search_bar).findViewById(R.id.et_search);
        input.setText("smi");
        // Triggers the search through the editor's search action, as in the skin search tests; the
        // list fills asynchronously.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        BaseQuickAdapter<?, ?> results = (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.rv_emotion_search_list)).getAdapter();
        waitFor(() -> !results.getData().isEmpty());
        // "smi" should match exactly one package by name.
        assertEquals(1, results.getData().size());
    }
}
