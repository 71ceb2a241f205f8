/*
 * Checks which skin and sticker state the app reaches at start-up and at log-in, against a
 * StandInServer that also listens with TLS on port 443. Each test logs in, calls skinStores for
 * the per-user skin setup, then opens MainActivity, the skin gallery or LoginActivity. It polls
 * two probes: loadedSkin, the skin-support library's current skin name, and using, the row SkinDao
 * reports as in use for a uid. One test restarts the server on a seed whose holiday date is
 * rewritten to today; another changes a password and adds a sticker package over plain HTTP
 * through post.
 */
package com.mivinia.shougangtong.kit.ui.skin;

import static com.mivinia.shougangtong.lib.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.bean.skin.SkinInfo;
import com.mivinia.shougangtong.kit.screenlock.analytics.ScreenLockManager;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest;
import com.mivinia.shougangtong.kit.ui.login.LoginActivity;
import com.mivinia.shougangtong.kit.ui.skin.db.SkinDao;
import com.mivinia.shougangtong.kit.ui.skin.db.SkinDatabaseHelper;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.StandInSession;

import cn.rongcloud.widget.ClearWriteEditText;

import io.rong.imkit.emoticon.db.StickerDbHelper;
import io.rong.imkit.emoticon.db.StickerPackageTable;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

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

/** Skins and stickers at start: the holiday or saved skin when the main screen opens (S3), the saved skin (S4) and the user's sticker packages (S7) at log-in. */
@RunWith(RobolectricTestRunner.class)
public class SkinAtStartTest {
    /**
     * Reassigned when a test restarts the server, so tearDown stops whichever instance is current.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        server.tls(443);
    }

    @After
    public void tearDown() throws Exception {
        // Settling comes before stop so that queued work can still reach a running server.
        StandInSession.settle();
        server.stop();
        // Clearing here as well covers a test that threw between setting and clearing the
        // property, so later starts read the default seed.
        System.clearProperty("standin.seed");
    }

    /** What the log-in screen sets up for the user's skins (LoginActivity.onLoginSuccess). */
    static void skinStores(String uid) {
        Application app = RuntimeEnvironment.getApplication();
        // The database helper and the skin directory are keyed by uid, so every probe below must
        // pass the same uid given here.
        SkinDatabaseHelper.init(app, uid);
        SkinFileUtils.initSkinDir(app, uid);
        // Adds UserSkinPathProvider to the skin-support manager's loading strategies, using the
        // application rather than an Activity.
        skin.support.SkinCompatManager.withoutActivity(app).addStrategy(new UserSkinPathProvider());
    }

    static SkinInfo using(String uid) {
        // Null until a skin row is stored as in use for this uid, which is why the polls check for
        // non-null before reading fields.
        return SkinDao.getUsingSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), uid);
    }

    static String loadedSkin() {
        // For example "Blue.skin" once the server's Blue skin has been applied.
        return skin.support.utils.SkinPreference.getInstance().getSkinName();
    }

    @Test
    public void mainScreenAppliesTheUsersSavedSkin() throws Exception {
        // zhangsan's saved skin on the server is "Blue"; no holiday skin is dated today.
        StandInSession.login("zhangsan", "123456");
        // The skin setup must happen before MainActivity is built, because the activity's start
        // fetches and applies the saved skin.
        skinStores("u1");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Both conditions are polled because the loaded skin name and the database row are written
        // separately, and the assertions read the row.
        waitFor(() -> "Blue.skin".equals(loadedSkin()) && using("u1") != null);
        assertEquals("blue", using("u1").getSkinId());
        // The file is checked by the display name Blue, while the stored id is the lower-case
        // blue.
        assertTrue(SkinFileUtils.isSkinDownloaded("Blue"));
    }

    @Test
    public void logInShowsNoErrorAndTheGalleryHeadsEachGroupByItsName() throws Exception {
        StandInSession.login("zhangsan", "123456");
        skinStores("u1");
        // The main screen fetches zhangsan's saved skin "Blue" from the server: no error toast.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settling first lets the skin fetch finish; checking at once could pass before any error
        // toast had appeared.
        StandInSession.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // The skin gallery from the Me tab heads its first group with the group's name.
        main.findViewById(R.id.tiiv_me).performClick();
        main.findViewById(R.id.liv_me_skin).performClick();
        // ChatsTabTest.started supplies the intent the Me tab click launched, so the gallery is
        // built from that same intent.
        SkinManageActivity gallery = Robolectric.buildActivity(SkinManageActivity.class, ChatsTabTest.started(main, SkinManageActivity.class)).setup().get();
        ViewGroup sections = gallery.findViewById(R.id.ll_skin_all);
        waitFor(() -> sections.getChildCount() > 0);
        // The first section's header text must equal its group's name from the seed data.
        assertEquals("蓝色", ((TextView) sections.getChildAt(0).findViewById(R.id.tv_sort_type)).getText().toString());
    }

    @Test
    public void holidaySkinOfTodayWinsOverTheSavedSkin() throws Exception {
        // The same data, with the holiday skin dated today.
        server.stop();
        // The replacement takes effect only if the seed contains exactly that showDate text, with
        // one space after the colon; today's date in yyyy-MM-dd form then makes the holiday entry
        // current.
        String seed = new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8)
                .replace("\"showDate\": \"2027-02-01\"", "\"showDate\": \"" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\"");
        // The edited seed is written to a temporary file that is deleted when the JVM exits.
        File dated = File.createTempFile("seed", ".json");
        dated.deleteOnExit();
        Files.write(dated.toPath(), seed.getBytes(StandardCharsets.UTF_8));
        // The property points this one start at the edited seed; clearing it right afterwards
        // keeps later starts in the class on the default seed.
        System.setProperty("standin.seed", dated.getPath());
        server = StandInSession.start();
        System.clearProperty("standin.seed");
        // The restarted server needs its own TLS listener on 443.
        server.tls(443);
        StandInSession.login("zhangsan", "123456");
        skinStores("u1");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Loaded, and kept in the skin database (not as the user's own choice).
        waitFor(() -> "Spring Festival.skin".equals(loadedSkin())
                && SkinDao.hasSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), "u1", "spring"));
    }

    @Test
    public void logInRestoresTheSavedSkinAndTheUsersStickers() throws Exception {
        String password = "lisi-pass8";
        String base = "http://127.0.0.1:" + server.port();
        // post returns the log-in's Set-Cookie header, which the password change sends back as its
        // session.
        String cookie = post(base + "/rce-api/user/login", "{\"username\":\"lisi\",\"password\":\"123456\"}", null);
        post(base + "/rce-api/user/change_password", "{\"old_password\":\"123456\",\"new_password\":\"" + password + "\"}", cookie);
        // An earlier session on this device: Li Si chose the skin "Blue" in the gallery.
        StandInSession.login("lisi", password);
        skinStores("u2");
        SkinManageActivity gallery = Robolectric.buildActivity(SkinManageActivity.class).setup().get();
        ViewGroup sections = gallery.findViewById(R.id.ll_skin_all);
        waitFor(() -> sections.getChildCount() > 0);
        RecyclerView grid = sections.getChildAt(0).findViewById(R.id.rv_emotion_base);
        // The grid is measured and laid out by hand, 1080 px wide, so that its view holders exist;
        // without this, findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        // Position 1 is the server's Blue skin; position 0 is the built-in one.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tile click opens the skin dialog, and its use button applies the skin.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_skin_info_dialog_use_skin).performClick();
        waitFor(() -> using("u2") != null && "Blue.skin".equals(loadedSkin()));
        // Elsewhere, Li Si took a sticker package into use.
        post(base + "/api/openapi/userEmoji/add?userId=u2&emojiMainId=e1&emojiId=smiles&version=1", "", null);
        // Logout is asynchronous; the latch is released on success and on failure alike, so the
        // test goes on either way.
        CountDownLatch out = new CountDownLatch(1);
        LoginManager.getInstance().logout(new BooleanCallback() {
            @Override
            public void onTrueOnUiThread() {
                out.countDown();
            }

            @Override
            public void onFalseOnUiThread(com.mivinia.shougangtong.lib.RceErrorCode code) {
                out.countDown();
            }
        });
        StandInSession.await(out);
        // Set up at start by the splash screen.
        ScreenLockManager.getInstance().init(RuntimeEnvironment.getApplication());
        // The app starts again with the built-in look.
        skin.support.SkinCompatManager.getInstance().restoreDefaultTheme();

        // The real log-in screen is driven so that its own success path does the per-user setup,
        // instead of skinStores.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ClearWriteEditText) login.findViewById(R.id.loginAccount)).setText("lisi");
        ((ClearWriteEditText) login.findViewById(R.id.loginPwd)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // Two separate polls: first the saved Blue skin is restored, then the package e1 added
        // above must appear in u2's sticker table.
        waitFor(() -> "Blue.skin".equals(loadedSkin()));
        waitFor(() -> StickerPackageTable.exist(StickerDbHelper.getInstance().getWritableDatabase(), "u2", "e1"));
    }

    /**
     * Sends a JSON POST, with the cookie only when one is given. Any status other than 200 fails
     * the test; otherwise it returns the Set-Cookie header, or null when the response has none.
     */
    static String post(String url, String body, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return c.getHeaderField("Set-Cookie");
    }
}
