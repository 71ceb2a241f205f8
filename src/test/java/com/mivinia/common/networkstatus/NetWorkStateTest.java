/*
 * Checks that an open moments list fetches newly posted items when the connectivity broadcast
 * reports WiFi connected. setUp logs in as zhangsan, points MomentsManager at the configured
 * moment URL, authorizes it with the session token as u1, and blocks until fetchVendorToken calls
 * back. The test opens the list, waits for the seeded post, and posts as a second user while the
 * list is open. It then sets an active WiFi network on the shadowed ConnectivityManager and sends
 * CONNECTIVITY_ACTION. Finally it polls the adapter, through shows(), until the new post appears.
 */
package com.mivinia.common.networkstatus;

import static com.mivinia.shougangtong.lib.StandInSession.await;
import static com.mivinia.shougangtong.lib.StandInSession.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.lib.StandInSession;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;

import io.rongcloud.moment.MomentsTest;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.activity.PublicMomentListActivity;
import io.rongcloud.moment.kit.adapter.MainFeedAdapter;
import io.rongcloud.moment.lib.MomentsManager;
import io.rongcloud.moment.lib.model.repo.FeedRepo;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StandInServer;

/** Network-state callbacks (Z9): the moments list registers and refreshes from the server when WiFi comes up. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkStateTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
        MomentsManager.getInstance().setBaseUrl(FeatureConfigManager.getInstance().getMomentUrl());
        MomentsManager.getInstance().authorize(SessionStore.getInstance().getToken(), "u1");
        // One count, released by the callback whatever it receives; await blocks until then, so
        // the vendor token is fetched before any test step.
        CountDownLatch authorized = new CountDownLatch(1);
        MomentsManager.getInstance().fetchVendorToken(a -> authorized.countDown());
        await(authorized);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wifiComingUpRefreshesTheOpenMomentsList() throws Exception {
        // The list loads its feed by itself once built.
        PublicMomentListActivity list = Robolectric.buildActivity(PublicMomentListActivity.class).setup().get();
        RecyclerView view = list.findViewById(R.id.moment_list_recycler_view);
        // The seeded post must be present before anything changes, so a later match can only come
        // from the refresh.
        waitFor(() -> shows(view, "First post on moments"));

        // a colleague posts while the list is open; it shows once WiFi is up
        MomentsTest.asSecondUser(server.port(), "/moments/api/feed", MomentsTest.lisiToken(server.port()), "{\"type\":0,\"content\":\"{\\\"text\\\":\\\"Posted meanwhile\\\",\\\"media\\\":[]}\"}");
        // The WiFi network is set before the broadcast, so whatever reads the active network on
        // receiving it sees WiFi connected.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast is the only step that tells the app the network changed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The post made while the list was open must now appear.
        waitFor(() -> shows(view, "Posted meanwhile"));
    }

    private static boolean shows(RecyclerView view, String text) {
        // The list's adapter is cast to MainFeedAdapter to read its FeedRepo items.
        MainFeedAdapter adapter = (MainFeedAdapter) view.getAdapter();
        // Scans every item, skipping null items and items with no content, and matches the text
        // exactly; it returns false if none match, including for an empty list.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            FeedRepo feed = adapter.getItem(i);
            if (feed != null && feed.getContentBean() != null && text.equals(feed.getContentBean().getText())) return true;
        }
        return false;
    }
}
