/*
 * Checks that the selected-targets detail screen lists the chosen forward targets, lets one be
 * deleted, and returns the deleted ids as its result when back is pressed. Each test starts a
 * fresh StandInServer and logs in before the screen is built, because the row titles are names the
 * app fetched after log-in. The server is stopped after each test.
 */
package com.mivinia.shougangtong.kit.ui.forward;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.group.SelectedContactInfo;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.StandInSession;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.rong.imlib.model.Conversation;

import server.StandInServer;

/** Reviewing the chosen forward targets on the app's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ForwardSelectionTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The returned server is kept only so tearDown can stop it. Because this runs before each
        // test, every test gets its own server.
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a checkable private-chat target with only its id set. No name is given here, so the
     * title the test checks must come from the app's own data.
     */
    static SelectedContactInfo target(String id) {
        SelectedContactInfo info = new SelectedContactInfo();
        info.setId(id);
        info.setCheckable(true);
        info.setConversationType(Conversation.ConversationType.PRIVATE);
        return info;
    }

    @Test
    public void removedTargetIsReportedBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardSelectedDetailActivity.class)
                .putParcelableArrayListExtra(ForwardConstants.EXTRA_SELECTED_CONTACTS, new ArrayList<>(Arrays.asList(target("u2"), target("u3"))));
        ForwardSelectedDetailActivity activity = Robolectric.buildActivity(ForwardSelectedDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Robolectric does not lay views out on its own. Measuring and laying out at 1080x1920
        // makes the RecyclerView create its rows; without this, getChildAt(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        // The names come from the staff the app fetched after log-in.
        assertEquals("Li Si", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.rce_title)).getText().toString());

        // Deletes the first row, which is u2 because the intent listed u2 before u3. The back
        // press then finishes the screen with a result whose removed list holds only u2.
        list.getChildAt(0).findViewById(R.id.rce_delete).performClick();
        activity.onBackPressed();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Arrays.asList("u2"), shadow.getResultIntent().getStringArrayListExtra(ForwardConstants.EXTRA_REMOVED));
    }
}
