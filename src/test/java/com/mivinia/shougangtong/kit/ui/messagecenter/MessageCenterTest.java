package com.mivinia.shougangtong.kit.ui.messagecenter;

import static com.mivinia.shougangtong.lib.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.StandInSession;

import io.rong.imkit.model.MessageCenterBean;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Message centre (R1, R2) against its fixed hosts, served by the stand-in on 127.0.0.1:443 through the hosts file. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        server.tls(443);
        StandInSession.login("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static View firstRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void appListShowsAppsWithUnreadCount() throws Exception {
        MessageCenterListActivity activity = Robolectric.buildActivity(MessageCenterListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_message_center);
        waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() > 0);
        View row = firstRow(list);
        assertEquals("Announcements", ((TextView) row.findViewById(R.id.tv_message_center_item_title)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_message_center_item_unread_msg_count)).getText().toString());
    }

    @Test
    public void appMessagesAreListedNewestFirst() throws Exception {
        MessageCenterBean app = new MessageCenterBean();
        app.setAppid("a1");
        app.setAppName("Announcements");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppMessageListActivity.class).putExtra("appMessage", app);
        AppMessageListActivity activity = Robolectric.buildActivity(AppMessageListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_message_center_app_message_search);
        waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 2);
        View row = firstRow(list);
        assertEquals("New canteen menu\nThe canteen has a new menu.", ((TextView) row.findViewById(R.id.tv_app_message_title)).getText().toString());
        assertEquals("Zhang San", ((TextView) row.findViewById(R.id.tv_message_center_app_from)).getText().toString());
    }
}
