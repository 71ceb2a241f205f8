package com.mivinia.shougangtong.kit.ui.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.kit.ui.me.NewsWebViewActivity;
import com.mivinia.shougangtong.lib.StandInSession;

import io.rong.imkit.tools.BaseWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Workbench: app management tabs (Q3), the news detail (Q7) and the generic in-app page (Q9). */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchAppsTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        StandInSession.login("lisi", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newsDetailOpensTheArticleWithTheUsersToken() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsWebViewActivity.class)
                .putExtra("informationId", "n42").putExtra("channelName", "Company");
        NewsWebViewActivity activity = Robolectric.buildActivity(NewsWebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(com.mivinia.shougangtong.kit.R.id.webView);
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/newDeatil/index.html", loaded.getPath());
        assertEquals("n42", loaded.getQueryParameter("informationId"));
        assertEquals(SessionStore.getInstance().getUserToken(), loaded.getQueryParameter("userToken"));
        assertTrue(loaded.getQueryParameter("userToken").length() > 0);
    }

    @Test
    public void webPageShowsItsTitleAndLoadsTheLinkWithTheReferer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class)
                .putExtra("url", "https://app.example/QR.html").putExtra("title", "Protocol");
        BaseWebViewActivity activity = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(io.rong.imkit.R.id.webview);
        assertEquals("https://app.example/QR.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://app.portal.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals("Protocol", ((TextView) activity.findViewById(io.rong.imkit.R.id.tv_nav_mid_title)).getText().toString());
    }

    @Test
    public void appManagementSwitchesToTheMyAppsTab() {
        OAAppManageActivity activity = Robolectric.buildActivity(OAAppManageActivity.class).setup().get();
        activity.findViewById(com.mivinia.shougangtong.kit.R.id.ll_oa_app_manage_mine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int mineShown = 0, allShown = 0;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineAppFragment && !f.isHidden()) mineShown++;
            if (f instanceof AllAppFragment && !f.isHidden()) allShown++;
        }
        assertEquals(1, mineShown);
        assertEquals(0, allShown);
    }
}
