package io.rongcloud.moment;

import static com.mivinia.shougangtong.lib.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.lib.StandInSession;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;

import io.rongcloud.moment.kit.activity.CreateNewFeedActivity;
import io.rongcloud.moment.lib.MomentsManager;
import io.rongcloud.moment.lib.model.FeedBeansSection;
import io.rongcloud.moment.lib.model.repo.CommentIdRepo;
import io.rongcloud.moment.lib.model.repo.CommentRepo;
import io.rongcloud.moment.lib.model.FeedContent;
import io.rongcloud.moment.lib.model.HistoryMsgType;
import io.rongcloud.moment.lib.model.repo.FeedIdRepo;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.model.repo.HistoryMsgRepo;
import io.rongcloud.moment.lib.model.repo.PraiseRepo;
import io.rongcloud.moment.lib.model.req.PraiseReq;
import io.rongcloud.moment.lib.net.NetCallbacks;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/** Moments through the app's MomentsManager and screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
        // The moments address of the fetched configuration, as MomentsInitTask sets it at start.
        MomentsManager.getInstance().setBaseUrl(FeatureConfigManager.getInstance().getMomentUrl());
        // The moments log-in with the app's session, as MomentManager.syncCookies does with the stored cookie.
        MomentsManager.getInstance().authorize(SessionStore.getInstance().getToken(), "u1");
        AtomicReference<String> auth = new AtomicReference<>();
        CountDownLatch authorized = new CountDownLatch(1);
        MomentsManager.getInstance().fetchVendorToken(a -> {
            auth.set(a);
            authorized.countDown();
        });
        await(authorized);
        assertNotNull(auth.get());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    FeedRepo timelineFeed(String text) throws InterruptedException {
        AtomicReference<FeedRepo> found = new AtomicReference<>();
        CountDownLatch loaded = new CountDownLatch(1);
        MomentsManager.getInstance().loadFeedSection("", 20, true, new NetCallbacks.ResultCallback2<FeedBeansSection>() {
            @Override
            public void onSuccess(FeedBeansSection section) {
                for (FeedRepo f : section.getFeedBeans()) if (text.equals(f.getContentBean().getText())) found.set(f);
                loaded.countDown();
            }
        });
        await(loaded);
        return found.get();
    }

    @Test
    public void publishedFeedShowsInTimeline() throws Exception {
        ActivityController<CreateNewFeedActivity> c = Robolectric.buildActivity(CreateNewFeedActivity.class).setup();
        CreateNewFeedActivity activity = c.get();
        ((EditText) activity.findViewById(io.rongcloud.moment.R.id.content_edit_text)).setText("Hello from the new-feed screen");
        activity.findViewById(io.rongcloud.moment.R.id.text_view_action).performClick();
        long end = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        FeedRepo feed = timelineFeed("Hello from the new-feed screen");
        assertNotNull(feed);
        assertEquals("u1", feed.getUserId());
    }

    @Test
    public void likeAndCommentShowOnTheFeed() throws Exception {
        FeedRepo feed = timelineFeed("First post on moments");
        CountDownLatch done = new CountDownLatch(2);
        PraiseReq req = new PraiseReq();
        req.setFeedId(feed.getFeedId());
        MomentsManager.getInstance().likeFeed(req, new NetCallbacks.ResultCallback2<PraiseRepo>() {
            @Override
            public void onSuccess(PraiseRepo result) {
                done.countDown();
            }
        });
        CommentRepo comment = new CommentRepo();
        comment.setContent("Nice one");
        comment.setFeedId(feed.getFeedId());
        comment.setUserId(MomentsManager.getInstance().getCurrentUserId());
        comment.setReplyToId("");
        comment.setCommentType(0);
        MomentsManager.getInstance().addComment(comment, new NetCallbacks.ResultCallback2<CommentIdRepo>() {
            @Override
            public void onSuccess(CommentIdRepo result) {
                done.countDown();
            }
        });
        await(done);

        FeedRepo after = timelineFeed("First post on moments");
        boolean liked = false, commented = false;
        for (PraiseRepo p : after.getPraises()) liked |= "u1".equals(p.getUserId());
        for (CommentRepo cm : after.getComments()) commented |= "Nice one".equals(cm.getContent()) && "u1".equals(cm.getUserId());
        assertTrue(liked);
        assertTrue(commented);
    }

    /** A request of a second client (user lisi) to the stand-in server; returns the answer's body. */
    String asSecondUser(String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("authorization", token);
        try (OutputStream o = c.getOutputStream()) {
            o.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void anotherUsersCommentShowsInMyMessages() throws Exception {
        FeedRepo feed = new FeedRepo();
        FeedContent content = new FeedContent();
        content.setText("Lunch at noon?");
        feed.setContentBean(content);
        AtomicReference<String> feedId = new AtomicReference<>();
        CountDownLatch published = new CountDownLatch(1);
        MomentsManager.getInstance().publishFeed(feed, new NetCallbacks.ResultCallback2<FeedIdRepo>() {
            @Override
            public void onSuccess(FeedIdRepo result) {
                feedId.set(result.getFeedId());
                published.countDown();
            }
        });
        await(published);

        String login = asSecondUser("/rce-api/user/login", null, "{\"username\":\"lisi\",\"password\":\"123456\"}");
        String token = com.google.gson.JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("result").get("token").getAsString();
        asSecondUser("/moments/api/comment", token, "{\"feed_id\":\"" + feedId.get() + "\",\"content\":\"Yes!\",\"reply_to\":\"\",\"type\":0}");

        AtomicReference<List<HistoryMsgRepo>> messages = new AtomicReference<>();
        CountDownLatch fetched = new CountDownLatch(1);
        MomentsManager.getInstance().fetchHistory(new NetCallbacks.ResultCallback2<List<HistoryMsgRepo>>() {
            @Override
            public void onSuccess(List<HistoryMsgRepo> result) {
                messages.set(result);
                fetched.countDown();
            }
        });
        await(fetched);
        assertEquals(1, messages.get().size());
        HistoryMsgRepo m = messages.get().get(0);
        assertEquals(HistoryMsgType.COMMENT.getValue(), m.getType());
        assertEquals("u2", m.getUserId());
        assertEquals("Yes!", m.getCommentContent());
        assertEquals(feedId.get(), m.getFeedId());
    }
}
