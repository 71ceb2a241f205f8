/*
 * End-to-end tests of the moments feature, run under Robolectric against a local test server.
 * Before each test, setUp starts the server, points MomentsManager at the moments address from the
 * fetched feature configuration, logs in and polls until the timeline answers. Tests then drive
 * either MomentsManager's asynchronous calls, bridged to the test thread through CountDownLatch
 * and atomic holders, or built screens that are polled with StandInSession.waitFor and laid out at
 * a fixed phone size so text lookups find their views. A second client is simulated with raw HTTP
 * POSTs carrying another user's token, which produces comments and likes arriving as notices.
 * Custom views are also measured directly, and an in-memory content provider serves a camera photo
 * to the album and cover tests.
 */
package io.rongcloud.moment;

import static com.mivinia.shougangtong.lib.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.ui.chat.ChatTest;
import com.mivinia.shougangtong.kit.ui.chat.ChatsTabTest;
import com.mivinia.shougangtong.kit.ui.pin.PinTest;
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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import io.rongcloud.moment.kit.activity.DetailMomentActivity;
import io.rongcloud.moment.kit.activity.PrivateMomentListActivity;
import io.rongcloud.moment.kit.activity.PublicMomentListActivity;
import io.rongcloud.moment.kit.activity.ScanPicturesActivity;

import java.util.ArrayList;
import java.util.Arrays;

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
    /**
     * Started in setUp and stopped in tearDown; tests read its port for second-client requests,
     * open a TLS listener on it and move its clock.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Must come first: the configuration fetch and the log-in below both talk to this server.
        server = StandInSession.start();
        // The moments address of the fetched configuration (once its answer is kept), as MomentsInitTask sets it at start.
        StandInSession.settle();
        MomentsManager.getInstance().setBaseUrl(FeatureConfigManager.getInstance().getMomentUrl());
        // Logs in the user whose id the tests later expect as u1; every request made through
        // MomentsManager runs as this user.
        StandInSession.login("zhangsan", "123456");
        // Once the IM connection is up, the app logs in to moments with the session cookie of this log-in.
        StandInSession.waitFor(this::timelineAnswers);
    }

    /** Whether the moments timeline answers the user. */
    boolean timelineAnswers() {
        // Stays false unless onSuccess runs; a failure only releases the latch, so the method
        // returns false and a polling caller tries again.
        AtomicBoolean answered = new AtomicBoolean();
        CountDownLatch done = new CountDownLatch(1);
        // The same first-page request of 20 feeds that timelineFeed makes.
        MomentsManager.getInstance().loadFeedSection("", 20, true, new NetCallbacks.ResultCallback2<FeedBeansSection>() {
            @Override
            public void onSuccess(FeedBeansSection section) {
                answered.set(true);
                done.countDown();
            }

            @Override
            public void onFailure(io.rongcloud.moment.lib.net.MomentErrorCode errorCode) {
                done.countDown();
            }
        });
        try {
            // Blocks until either callback counts down; interruption becomes an AssertionError so
            // the method throws no checked exception and can serve as the method reference passed
            // to waitFor in setUp.
            await(done);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return answered.get();
    }

    @After
    public void tearDown() throws Exception {
        // Settles before the server stops, so work the test started is drained while the server
        // still answers.
        StandInSession.settle();
        server.stop();
    }

    /**
     * Loads the first page of 20 feeds and returns the last one whose text equals the given text
     * exactly, or null when none does; callers dereference the result directly.
     */
    FeedRepo timelineFeed(String text) throws InterruptedException {
        AtomicReference<FeedRepo> found = new AtomicReference<>();
        CountDownLatch loaded = new CountDownLatch(1);
        MomentsManager.getInstance().loadFeedSection("", 20, true, new NetCallbacks.ResultCallback2<FeedBeansSection>() {
            @Override
            public void onSuccess(FeedBeansSection section) {
                // The given text is the receiver of equals, so a feed whose content text is null
                // never matches instead of throwing.
                for (FeedRepo f : section.getFeedBeans()) if (text.equals(f.getContentBean().getText())) found.set(f);
                loaded.countDown();
            }
        });
        await(loaded);
        return found.get();
    }

    @Test
    public void publishedFeedShowsInTimeline() throws Exception {
        // setup() runs the screen through create, start and resume before the text is typed.
        ActivityController<CreateNewFeedActivity> c = Robolectric.buildActivity(CreateNewFeedActivity.class).setup();
        CreateNewFeedActivity activity = c.get();
        ((EditText) activity.findViewById(io.rongcloud.moment.R.id.content_edit_text)).setText("Hello from the new-feed screen");
        activity.findViewById(io.rongcloud.moment.R.id.text_view_action).performClick();
        // Polls for up to 20 seconds: idling the main looper runs callbacks posted back from the
        // network, and the short sleep gives background threads time; the loop ends early once the
        // screen finishes.
        long end = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The screen reports RESULT_OK when the post went through; the timeline check below then
        // proves the server kept it.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        FeedRepo feed = timelineFeed("Hello from the new-feed screen");
        assertNotNull(feed);
        // The new post's author is the logged-in user.
        assertEquals("u1", feed.getUserId());
    }

    @Test
    public void likeAndCommentShowOnTheFeed() throws Exception {
        // Relies on a feed with this text already being on the server, as several tests below do.
        FeedRepo feed = timelineFeed("First post on moments");
        // Two counts, one per callback: the like and the comment run concurrently, and await
        // returns only after both have succeeded.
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
        // An empty replyToId and type 0 match the fields the second client sends in its own
        // comment request below.
        comment.setCommentType(0);
        MomentsManager.getInstance().addComment(comment, new NetCallbacks.ResultCallback2<CommentIdRepo>() {
            @Override
            public void onSuccess(CommentIdRepo result) {
                done.countDown();
            }
        });
        await(done);

        // Reloads the feed from the server rather than trusting the callbacks, so the assertions
        // prove both writes were kept.
        FeedRepo after = timelineFeed("First post on moments");
        boolean liked = false, commented = false;
        // The or-assignments scan every like and comment, so their order in the lists does not
        // matter.
        for (PraiseRepo p : after.getPraises()) liked |= "u1".equals(p.getUserId());
        for (CommentRepo cm : after.getComments()) commented |= "Nice one".equals(cm.getContent()) && "u1".equals(cm.getUserId());
        assertTrue(liked);
        assertTrue(commented);
    }

    /** A feed of mine with this text, on which lisi comments from a second client; returns the feed's id. */
    String myFeedCommentedByLisi(String text, String comment) throws Exception {
        // Builds a text-only feed and publishes it through MomentsManager as the logged-in user.
        FeedRepo feed = new FeedRepo();
        FeedContent content = new FeedContent();
        content.setText(text);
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
        // The second client's comment must wait for this, since its request names the new feed's
        // id.
        await(published);
        // The JSON body is built by concatenation, so the text and id are placed inside quotes
        // exactly as given.
        asSecondUser(server.port(), "/moments/api/comment", lisiToken(server.port()),
                "{\"feed_id\":\"" + feedId.get() + "\",\"content\":\"" + comment + "\",\"reply_to\":\"\",\"type\":0}");
        return feedId.get();
    }

    /** lisi's moments token, from his log-in on a second client. */
    public static String lisiToken(int port) throws Exception {
        // The log-in request goes without a token, as the second client has none yet.
        String login = asSecondUser(port, "/rce-api/user/login", null, "{\"username\":\"lisi\",\"password\":\"123456\"}");
        // Reads result.token from the JSON answer; a missing field makes the call throw and the
        // test fail.
        return com.google.gson.JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("result").get("token").getAsString();
    }

    /** A request of a second client to the stand-in server; returns the answer's body. */
    public static String asSecondUser(int port, String path, String token, String json) throws Exception {
        // Every request is a POST to the loopback address on the given port, so it reaches the
        // same server the app uses.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The token goes in the authorization header only when one is given.
        if (token != null) c.setRequestProperty("authorization", token);
        // The body is written and the stream closed before reading, which sends the request.
        try (OutputStream o = c.getOutputStream()) {
            o.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // For an error status HttpURLConnection throws on getInputStream, so a refused
        // second-client request fails the test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void anotherUsersCommentShowsInMyMessages() throws Exception {
        // The comment comes from user u2, so it lands in the logged-in user's message history.
        String feedId = myFeedCommentedByLisi("Lunch at noon?", "Yes!");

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
        // The new comment is the only entry the history holds for this user after the second
        // client's comment.
        assertEquals(1, messages.get().size());
        HistoryMsgRepo m = messages.get().get(0);
        assertEquals(HistoryMsgType.COMMENT.getValue(), m.getType());
        // u2 is the second client's user, the author of the comment.
        assertEquals("u2", m.getUserId());
        assertEquals("Yes!", m.getCommentContent());
        assertEquals(feedId, m.getFeedId());
    }

    /** The view showing the text, once the window is laid out at phone size. */
    static View shown(Activity activity, String text) {
        // Robolectric does not lay windows out by itself, so without this pass list rows and pager
        // pages would not exist and no text would be found.
        View decor = activity.getWindow().getDecorView();
        // An exact 480 by 1600 pixel measure gives every test the same phone-sized layout.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 1600);
        // Tests treat a null result as the text not being shown yet; calls with an empty text are
        // made only for the layout side effect.
        return PinTest.find(decor, text);
    }

    @Test
    public void momentsRowOfTheMeTabOpensThePublicMomentsWithTheFeed() {
        server.tls(18443); // the moments address that the main screen sets
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches the main screen to the me tab.
        main.findViewById(com.mivinia.shougangtong.kit.R.id.tiiv_me).performClick();
        // Runs the work the tab switch posted, so the moments row exists before it is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(com.mivinia.shougangtong.kit.R.id.liv_me_moment).performClick();
        // Under Robolectric the click only records the start, so the moments screen is built from
        // the intent the main screen started.
        PublicMomentListActivity moments = Robolectric.buildActivity(PublicMomentListActivity.class, ChatsTabTest.started(main, PublicMomentListActivity.class)).setup().get();
        StandInSession.waitFor(() -> shown(moments, "First post on moments") != null);
    }

    /** The main screen, once lisi's comment "I do" on my moment shows as 1 on the me tab's badge. */
    MainActivity mainWithTheMeTabsBadge() throws Exception {
        // Same listener as the test above, so the main screen's moments address reaches the
        // server.
        server.tls(18443); // the moments address that the main screen sets
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Publishes a feed as the logged-in user and has user u2 comment on it.
        myFeedCommentedByLisi("Who has the keys?", "I do");
        // the user stays on the main screen: the comment's IM notice brings the badge
        StandInSession.waitFor(() -> meTabsBadgeShows(main, "1"));
        return main;
    }

    static boolean meTabsBadgeShows(MainActivity main, String count) {
        // Looks for a view with the count text inside the me tab; isShown also requires it and all
        // its ancestors to be visible.
        View badge = ChatTest.withText(main.findViewById(com.mivinia.shougangtong.kit.R.id.tiiv_me), count);
        return badge != null && badge.isShown();
    }

    @Test
    public void colleaguesCommentOnMyMomentShowsOnTheMeTabsBadge() throws Exception {
        // The helper's own waitFor is the whole check: it returns only once the badge shows 1.
        mainWithTheMeTabsBadge();
    }

    @Test
    public void readingTheNewMessagesClearsTheMeTabsBadgeAndTheFeedsBar() throws Exception {
        // Starts with the badge at 1 from the second user's comment.
        MainActivity main = mainWithTheMeTabsBadge();
        main.findViewById(com.mivinia.shougangtong.kit.R.id.tiiv_me).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(com.mivinia.shougangtong.kit.R.id.liv_me_moment).performClick();
        PublicMomentListActivity moments = Robolectric.buildActivity(PublicMomentListActivity.class, ChatsTabTest.started(main, PublicMomentListActivity.class)).setup().get();
        StandInSession.waitFor(() -> shown(moments, "Who has the keys?") != null);
        // lisi also likes it while the list is shown: its notice brings 2 to the feed's bar and the badge
        asSecondUser(server.port(), "/moments/api/like", lisiToken(server.port()), "{\"feed_id\":\"" + timelineFeed("Who has the keys?").getFeedId() + "\"}");
        // The bar of new messages at the top of the feeds list.
        View bar = moments.findViewById(io.rongcloud.moment.R.id.rl_more_msg);
        // Waits until the list still shows the feed, the bar is visible and counts 2 (the comment
        // plus the like), and the me tab's badge also reads 2.
        StandInSession.waitFor(() -> shown(moments, "Who has the keys?") != null && bar.isShown() && ChatTest.withText(bar, "2") != null && meTabsBadgeShows(main, "2"));
        // Tapping the bar opens the message history screen.
        bar.performClick();
        // The history screen is built from the intent the moments screen started.
        io.rongcloud.moment.kit.activity.MomentHistoryMsgActivity messages = Robolectric.buildActivity(io.rongcloud.moment.kit.activity.MomentHistoryMsgActivity.class,
                ChatsTabTest.started(moments, io.rongcloud.moment.kit.activity.MomentHistoryMsgActivity.class)).setup().get();
        StandInSession.waitFor(() -> shown(messages, "I do") != null);
        // Lets the read-state updates that opening the messages triggers finish before the checks.
        StandInSession.settle();
        // Lays the moments screen out again so its visibility changes take effect.
        shown(moments, "");
        // Reading the messages cleared the badge's count of 2.
        assertFalse(meTabsBadgeShows(main, "2"));
        assertFalse(bar.isShown());
    }

    @Test
    public void colleaguesOwnMomentsListShowsHisFeedAndOpensItsDetail() {
        // Opens the private list of user u2, who authors the feed with this text.
        PrivateMomentListActivity list = Robolectric.buildActivity(PrivateMomentListActivity.class, new Intent().putExtra("USER_ID", "u2")).setup().get();
        StandInSession.waitFor(() -> shown(list, "First post on moments") != null);
        View row = shown(list, "First post on moments");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        // The tap only records the detail screen's start; its intent is checked instead of a
        // running screen.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailMomentActivity.class.getName(), detail.getComponent().getClassName());
        // m1 is the id the server gives the feed with this text.
        assertEquals("m1", detail.getStringExtra("feed_id"));
    }

    @Test
    public void commentWrittenOnTheDetailScreenIsKeptByTheServer() throws Exception {
        // m1 is the feed whose text is First post on moments, checked through the timeline below.
        DetailMomentActivity detail = Robolectric.buildActivity(DetailMomentActivity.class, new Intent().putExtra("feed_id", "m1")).setup().get();
        // Welcome! appearing marks that the detail of m1 has loaded.
        StandInSession.waitFor(() -> shown(detail, "Welcome!") != null);
        ((EditText) detail.findViewById(io.rongcloud.moment.R.id.rcm_edit_text)).setText("Count me in");
        // Sends the typed comment from the detail screen's input bar.
        detail.findViewById(io.rongcloud.moment.R.id.rcm_send_toggle).performClick();
        // First the screen shows the new comment; the timeline check below proves the server kept
        // it.
        StandInSession.waitFor(() -> shown(detail, "Count me in") != null);
        boolean kept = false;
        for (CommentRepo cm : timelineFeed("First post on moments").getComments()) kept |= "Count me in".equals(cm.getContent());
        assertTrue(kept);
    }

    @Test
    public void pictureGridLoadsTheNewPicturesOnItsNextPass() {
        List<String> loaded = new ArrayList<>();
        io.rongcloud.moment.kit.views.NineGridImageView grid = new io.rongcloud.moment.kit.views.NineGridImageView(org.robolectric.RuntimeEnvironment.getApplication());
        // The adapter records every URL the grid asks it to load, in order.
        grid.setAdapter(new io.rongcloud.moment.kit.views.NineGridImageView.Adapter() {
            @Override
            protected android.widget.ImageView createImageView() {
                return new android.widget.ImageView(org.robolectric.RuntimeEnvironment.getApplication());
            }

            @Override
            protected void onImageLoad(android.widget.ImageView imageView, int position, String url) {
                loaded.add(url);
            }
        });
        // The width is fixed at 300 while the height is unspecified, so the grid chooses its own
        // height for each set of pictures.
        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        grid.setImageUrls(Arrays.asList("a.jpg", "b.jpg"));
        grid.measure(width, height);
        // First pass: two pictures are placed and loaded.
        grid.layout(0, 0, 300, grid.getMeasuredHeight());
        // a recycled row gets another moment's pictures; its list's next pass places and loads them
        grid.setImageUrls(Arrays.asList("c.jpg", "d.jpg", "e.jpg"));
        grid.measure(width, height);
        grid.layout(0, 0, 300, grid.getMeasuredHeight());
        // All three new pictures were loaded on the second pass, not only those placed in the
        // first.
        assertTrue(loaded.containsAll(Arrays.asList("c.jpg", "d.jpg", "e.jpg")));
        assertEquals(100, grid.getChildAt(2).getWidth()); // a third of the width, as the first two
    }

    @Test
    public void tagGroupMadeInCodeMeasuresItsRows() {
        io.rongcloud.moment.kit.views.TagGroup group = new io.rongcloud.moment.kit.views.TagGroup(org.robolectric.RuntimeEnvironment.getApplication());
        // The group is made in code with a single child view of no size.
        group.addChildView(new View(org.robolectric.RuntimeEnvironment.getApplication()));
        group.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Under an exact width of 300 the group takes the whole width.
        assertEquals(300, group.getMeasuredWidth());
    }

    /** A comment list's adapter showing these texts. */
    static io.rongcloud.moment.kit.views.CommentLayout.Adapter comments(String... texts) {
        // Each row is a plain TextView made from the container's context; an empty text list
        // yields an adapter with no items.
        return new io.rongcloud.moment.kit.views.CommentLayout.Adapter() {
            @Override
            protected View createView(ViewGroup container) {
                return new android.widget.TextView(container.getContext());
            }

            @Override
            protected void bindView(int index, View subView) {
                ((android.widget.TextView) subView).setText(texts[index]);
            }

            @Override
            protected int getItemCount() {
                // The item count follows the text list, so the layout creates one row per text.
                return texts.length;
            }
        };
    }

    @Test
    public void commentListGivenAnotherAdapterShowsItsComments() {
        io.rongcloud.moment.kit.views.CommentLayout list = new io.rongcloud.moment.kit.views.CommentLayout(org.robolectric.RuntimeEnvironment.getApplication());
        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // First adapter with two comments, measured and laid out once.
        list.setAdapter(comments("Nice one", "Agreed"));
        list.measure(width, height);
        list.layout(0, 0, 300, list.getMeasuredHeight());
        // A second adapter with three comments replaces the first.
        list.setAdapter(comments("Count me in", "Me too", "See you there"));
        list.measure(width, height);
        list.layout(0, 0, 300, list.getMeasuredHeight());
        // Exactly three rows remain: none of the first adapter's two rows linger, and none of the
        // three new rows is missing.
        assertEquals(3, list.getChildCount());
        // The first row is bound to the new adapter's first text.
        assertEquals("Count me in", ((android.widget.TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void pictureGridWithPaddingPlacesThePicturesInsideIt() {
        io.rongcloud.moment.kit.views.NineGridImageView grid = new io.rongcloud.moment.kit.views.NineGridImageView(org.robolectric.RuntimeEnvironment.getApplication());
        grid.setAdapter(new io.rongcloud.moment.kit.views.NineGridImageView.Adapter() {
            @Override
            protected android.widget.ImageView createImageView() {
                return new android.widget.ImageView(org.robolectric.RuntimeEnvironment.getApplication());
            }
        });
        // Ten pixels of padding on every side; under the 320 pixel width below this leaves 300
        // pixels for the pictures.
        grid.setPadding(10, 10, 10, 10);
        grid.setImageUrls(Arrays.asList("a.jpg", "b.jpg"));
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 320, grid.getMeasuredHeight());
        // The first picture starts inside the left padding.
        assertEquals(10, grid.getChildAt(0).getLeft());
        // The first picture also starts inside the top padding.
        assertEquals(10, grid.getChildAt(0).getTop());
        // The grid's height is the bottom of the first picture plus the 10 pixels of bottom
        // padding.
        assertEquals(grid.getChildAt(0).getBottom() + 10, grid.getHeight());
    }

    @Test
    public void momentsRequestsAfterTheLogInCarryTheSessionCookie() throws Exception {
        // a listener in front of the moments service sees the cookies of the next request
        AtomicReference<String> cookies = new AtomicReference<>();
        // Port 0 lets the system pick a free port, read back below to build the moments address.
        com.sun.net.httpserver.HttpServer front = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        front.createContext("/", exchange -> {
            // Records the Cookie header of each request; the last one wins.
            cookies.set(exchange.getRequestHeaders().getFirst("Cookie"));
            // Answers 500 with no body (-1), so the request fails and its callback returns at
            // once.
            exchange.sendResponseHeaders(500, -1);
        });
        front.start();
        // Sends moments requests to the listener instead of the test server.
        MomentsManager.getInstance().setBaseUrl("http://127.0.0.1:" + front.getAddress().getPort() + "/moments/api");
        // Its result is ignored; the request is made only so its cookies are seen.
        timelineAnswers();
        // Stops the listener at once, with no delay for pending exchanges.
        front.stop(0);
        // the client started with the app key's cookie; the log-in gives it this log-in's session
        String session = io.rongcloud.moment.lib.file.CookieUtils.parseCookieValue(io.rongcloud.moment.lib.file.CookieUtils.getSessionCookie(org.robolectric.RuntimeEnvironment.getApplication()));
        // The cookie sent is named by the app key and carries the value parsed from the stored
        // session cookie, with nothing else.
        assertEquals(FeatureConfigManager.getInstance().getRongIMInfo().getAppKey() + "=" + session, cookies.get());
    }

    @Test
    public void feedPicturesPageWithDotsAndATapCloses() {
        // Two pictures served by the test server under /files.
        ArrayList<String> uris = new ArrayList<>(Arrays.asList("http://127.0.0.1:" + server.port() + "/files/a.jpg", "http://127.0.0.1:" + server.port() + "/files/b.jpg"));
        // The intent names all the pictures and, as the current one, the second.
        ScanPicturesActivity pictures = Robolectric.buildActivity(ScanPicturesActivity.class,
                new Intent().putStringArrayListExtra("image_uri_all", uris).putExtra("image_uri_current", uris.get(1))).setup().get();
        ViewPager pager = pictures.findViewById(io.rongcloud.moment.R.id.view_pager);
        // The pager opens at index 1, the position of the current picture in the list.
        assertEquals(1, pager.getCurrentItem());
        // The indicator holds one dot per picture.
        assertEquals(2, ((ViewGroup) pictures.findViewById(io.rongcloud.moment.R.id.indicator)).getChildCount());
        shown(pictures, ""); // lays the pager out, so that its pages exist
        // Each page is tagged with its picture's URI; tapping the current page closes the screen.
        pager.findViewWithTag(uris.get(1)).performClick();
        assertTrue(pictures.isFinishing());
    }

    @Test
    public void tappingAMomentsAuthorOpensHisContactDetails() {
        // m1 is the feed authored by user u2.
        DetailMomentActivity detail = Robolectric.buildActivity(DetailMomentActivity.class, new Intent().putExtra("feed_id", "m1")).setup().get();
        StandInSession.waitFor(() -> shown(detail, "First post on moments") != null);
        // the author's name span hands the click to the screen
        detail.onNameOrPortraitClick(shown(detail, "First post on moments"), "u2");
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals("u2", started.getStringExtra("USER_ID"));
        // Resolving the started intent through the package manager checks that it reaches the
        // contact detail screen.
        assertEquals("cn.rongcloud.contact.UserDetailActivity", detail.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    /** The device's picture store for these tests: the pictures put into it, by id. */
    public static class PictureStore extends android.content.ContentProvider {
        /**
         * Rows are kept in insertion order, and a row's id is its position plus one: the first
         * insert is id 1, the second id 2.
         */
        final List<android.content.ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (int id = 1; id <= rows.size(); id++) {
                android.content.ContentValues row = rows.get(id - 1);
                boolean wanted = uri.getLastPathSegment().equals(String.valueOf(id))
                        || (uri.getLastPathSegment().equals("media") && (args == null || args[0].equals(row.getAsString("_data"))));
                if (!wanted) continue;
                Object[] values = new Object[projection.length];
                // The _id column comes from the row's position; every other requested column is
                // read from the row and is null when the row lacks it.
                for (int c = 0; c < projection.length; c++) values[c] = "_id".equals(projection[c]) ? (Object) id : row.get(projection[c]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            rows.add(values);
            // The returned URI is the given one with the new size appended, so the first photo
            // comes back ending in /1.
            return android.content.ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every URI is reported as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            // Nothing is ever deleted; 0 rows are reported as affected.
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            // Nothing is ever updated; 0 rows are reported as affected.
            return 0;
        }
    }

    /** A photo in the camera folder, known to the picture store; its content uri. */
    static String cameraPhoto(PictureStore store) throws Exception {
        // The photo is written under the app's own files directory, in a DCIM/Camera folder.
        java.io.File dir = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera");
        dir.mkdirs();
        java.io.File photo = new java.io.File(dir, "beach.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            // A real 64 by 48 JPEG at quality 90, so screens that decode the file get a valid
            // image.
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        android.content.ContentValues row = new android.content.ContentValues();
        // The file path in _data lets lookups by path find this row.
        row.put("_data", photo.getPath());
        row.put("date_added", 1);
        // Inserted under the MediaStore images collection, so the app's own media queries,
        // registered to this store under the media authority, see it; the returned string is that
        // collection's URI with the new id.
        return store.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row).toString();
    }

    @Test
    public void pictureCheckedInTheAlbumIsHandedBack() throws Exception {
        // Registers the store under the media authority so the album screen's media queries reach
        // it.
        String photo = cameraPhoto(Robolectric.setupContentProvider(PictureStore.class, "media"));
        // The album allows one checked picture.
        io.rongcloud.moment.kit.activity.SelectPicturesActivity select = Robolectric.buildActivity(io.rongcloud.moment.kit.activity.SelectPicturesActivity.class,
                new Intent().putExtra("max_checked_size", 1)).setup().get();
        RecyclerView grid = select.findViewById(io.rongcloud.moment.R.id.recycle_view);
        // The album lists exactly the one photo in the store.
        assertEquals(1, grid.getAdapter().getItemCount());
        shown(select, ""); // lays the grid out, so that its rows exist
        // Checks the first row's box, then the action confirms the choice.
        grid.getChildAt(0).findViewById(io.rongcloud.moment.R.id.checkbox).performClick();
        select.findViewById(io.rongcloud.moment.R.id.text_view_action).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The result hands back exactly the photo's content URI in key_select_images.
        assertEquals(java.util.Collections.singletonList(photo), shadowOf(select).getResultIntent().getStringArrayListExtra("key_select_images"));
    }

    @Test
    public void newCoverPickedFromTheAlbumIsKeptByTheServer() throws Exception {
        String photo = cameraPhoto(Robolectric.setupContentProvider(PictureStore.class, "media"));
        PrivateMomentListActivity mine = Robolectric.buildActivity(PrivateMomentListActivity.class, new Intent().putExtra("USER_ID", "u1")).setup().get();
        // Granting these permissions lets the cover screen open the album without asking.
        shadowOf(mine.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<io.rongcloud.moment.kit.activity.ChangeCoverActivity> cover = Robolectric.buildActivity(io.rongcloud.moment.kit.activity.ChangeCoverActivity.class,
                new Intent().putExtra("change_cover_from_private_moment_list_activity", true)).setup();
        // Choosing the album starts the album screen, checked by name below.
        cover.get().findViewById(io.rongcloud.moment.R.id.tv_select_photo).performClick();
        android.content.Intent album = shadowOf(cover.get()).getNextStartedActivity();
        assertEquals(io.rongcloud.moment.kit.activity.SelectPicturesActivity.class.getName(), album.getComponent().getClassName());
        // Feeds the photo back as if the album had returned it, which starts the upload.
        shadowOf(cover.get()).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("key_select_images", new ArrayList<>(java.util.Collections.singletonList(photo))));
        AtomicReference<String> kept = new AtomicReference<>();
        // Each poll makes a fresh fetchAndCacheToken call for u1 with its own latch and holder
        // update, and passes once the string it gets is non-empty.
        StandInSession.waitFor(() -> {
            CountDownLatch got = new CountDownLatch(1);
            MomentsManager.getInstance().fetchAndCacheToken("u1", new NetCallbacks.ResultCallback2<String>() {
                @Override
                public void onSuccess(String c) {
                    kept.set(c);
                    got.countDown();
                }
            });
            try {
                await(got);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return kept.get() != null && !kept.get().isEmpty();
        });
        // the screen closes a moment after the new cover is set
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        // The cover screen closes after the new cover is set.
        assertTrue(cover.get().isFinishing());
    }

    /** Opens the cover screen with the camera and storage permissions granted and picks the photo in the album. */
    static ActivityController<io.rongcloud.moment.kit.activity.ChangeCoverActivity> coverWithAlbumPhoto(String photo) {
        // Grants the same permissions as the test above so the album opens without asking.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<io.rongcloud.moment.kit.activity.ChangeCoverActivity> cover = Robolectric.buildActivity(io.rongcloud.moment.kit.activity.ChangeCoverActivity.class).setup();
        cover.get().findViewById(io.rongcloud.moment.R.id.tv_select_photo).performClick();
        // Hands the photo back to the album request the click just started.
        shadowOf(cover.get()).receiveResult(shadowOf(cover.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("key_select_images", new ArrayList<>(java.util.Collections.singletonList(photo))));
        return cover;
    }

    /** Waits for the cover screen to close, which it does a moment after the new cover is uploaded. */
    static void waitUntilClosed(ActivityController<?> cover) {
        StandInSession.waitFor(() -> {
            // Each poll moves the main looper's clock on by 1.5 seconds, so the screen's delayed
            // close gets a chance to run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
            return cover.get().isFinishing();
        });
    }

    @Test
    public void photoPickedAsTheNewCoverStaysInTheAlbumAsItWas() throws Exception {
        String photo = cameraPhoto(Robolectric.setupContentProvider(PictureStore.class, "media"));
        // The same file cameraPhoto wrote.
        java.nio.file.Path file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera/beach.jpg").toPath();
        // The photo's bytes before it is picked.
        byte[] taken = java.nio.file.Files.readAllBytes(file);
        ActivityController<io.rongcloud.moment.kit.activity.ChangeCoverActivity> cover = coverWithAlbumPhoto(photo);
        waitUntilClosed(cover);
        // Destroys the screen so any work it does on closing has run before the file is compared.
        cover.destroy();
        // Picking and uploading the cover leaves the album photo byte for byte as it was.
        org.junit.Assert.assertArrayEquals(taken, java.nio.file.Files.readAllBytes(file));
    }

    @Test
    public void photoCroppedAsTheNewCoverIsUploadedWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        String photo = cameraPhoto(Robolectric.setupContentProvider(PictureStore.class, "media"));
        // Marks external storage mounted so the cover screen can write the crop's output there.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the device has a crop screen
        android.content.ComponentName cropper = new android.content.ComponentName("com.android.gallery3d", "com.android.gallery3d.CropActivity");
        android.content.IntentFilter crops = new android.content.IntentFilter("com.android.camera.action.CROP");
        crops.addDataType("image/*");
        // Registers the crop activity and its filter, so a crop intent for an image resolves on
        // this device.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cropper);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cropper, crops);
        ActivityController<io.rongcloud.moment.kit.activity.ChangeCoverActivity> cover = coverWithAlbumPhoto(photo);
        // After the album pick the cover screen started the crop screen for a result.
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(cover.get()).getNextStartedActivityForResult();
        // the system recreates the screen while the crop screen is open; the crop then writes its picture and returns
        cover.recreate();
        // Writes a 64 by 64 JPEG to the file named by the crop intent's EXTRA_OUTPUT, as the crop
        // screen would.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(((android.net.Uri) crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath())) {
            android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the crop's result to the recreated screen, with the request code of the
        // original start.
        shadowOf(cover.get()).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
        // Passes only once the recreated screen has uploaded the cover and closed.
        waitUntilClosed(cover);
    }

    @Test
    public void colleaguesCommentIsListedInMyMomentMessagesAndOpensTheFeed() throws Exception {
        // Publishes a feed as the logged-in user and has user u2 comment Me! on it.
        String feedId = myFeedCommentedByLisi("Who joins the hike?", "Me!");

        io.rongcloud.moment.kit.activity.MomentHistoryMsgActivity messages = Robolectric.buildActivity(io.rongcloud.moment.kit.activity.MomentHistoryMsgActivity.class).setup().get();
        // Polls until the history screen lists the comment.
        StandInSession.waitFor(() -> shown(messages, "Me!") != null);
        View row = shown(messages, "Me!");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        Intent detail = shadowOf(messages).getNextStartedActivity();
        assertEquals(DetailMomentActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen opens on the feed the comment was made on.
        assertEquals(feedId, detail.getStringExtra("feed_id"));
    }

    @Test
    public void publicMomentsOpenedWithTheWatermarkShowItForAShortUserId() {
        // zhangsan's id "u1" is shorter than the four characters the mark takes from its end
        PublicMomentListActivity moments = Robolectric.buildActivity(PublicMomentListActivity.class, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("rong://com.mivinia.shougangtong.rongcloud.moment/moment/public?is_moment_open_water_mark=true"))).setup().get();
        // The watermark is drawn as the list's background.
        View list = moments.findViewById(io.rongcloud.moment.R.id.moment_list_recycler_view);
        // Passes once the feed is shown and the list's background has become a bitmap, which is
        // how the mark appears.
        StandInSession.waitFor(() -> shown(moments, "First post on moments") != null && list.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void commentSentOnADeletedFeedsDetailLeavesTheScreenOpen() throws Exception {
        // The detail screen is opened for the feed id m-deleted.
        DetailMomentActivity detail = Robolectric.buildActivity(DetailMomentActivity.class, new Intent().putExtra("feed_id", "m-deleted")).setup().get();
        // Lets the screen's loading work finish before the comment is typed.
        StandInSession.settle();
        ((EditText) detail.findViewById(io.rongcloud.moment.R.id.rcm_edit_text)).setText("Count me in");
        detail.findViewById(io.rongcloud.moment.R.id.rcm_send_toggle).performClick();
        // Lets the failing send and its callback finish.
        StandInSession.settle();
        // The screen stays open after the send.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void ownMomentsListDatesAPostOfTheSameDayOfAnotherYear() {
        // Posts two moments in turn through the new-feed screen.
        for (String text : new String[]{"Team dinner", "Spring outing"}) {
            CreateNewFeedActivity create = Robolectric.buildActivity(CreateNewFeedActivity.class).setup().get();
            ((EditText) create.findViewById(io.rongcloud.moment.R.id.content_edit_text)).setText(text);
            create.findViewById(io.rongcloud.moment.R.id.text_view_action).performClick();
            // Each post is sent before the clock moves, so the first one gets the server's current
            // time.
            StandInSession.waitFor(create::isFinishing);
            // the second moment is posted on the same day a year later
            java.util.Calendar nextYear = java.util.Calendar.getInstance();
            nextYear.add(java.util.Calendar.YEAR, 1);
            // After the first post the server's clock is set a year ahead of now, so the second
            // post lands on the same day of the next year; the second round sets it again, to the
            // same day.
            server.setClock(nextYear.getTimeInMillis());
        }
        PrivateMomentListActivity mine = Robolectric.buildActivity(PrivateMomentListActivity.class, new Intent().putExtra("USER_ID", "u1")).setup().get();
        // Waits until the own list shows both posts.
        StandInSession.waitFor(() -> shown(mine, "Spring outing") != null && shown(mine, "Team dinner") != null);
        View row = shown(mine, "Team dinner");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The older post's row keeps its date visible although it shares the day with the newer
        // post.
        assertEquals(View.VISIBLE, row.findViewById(io.rongcloud.moment.R.id.tv_time).getVisibility());
    }
}
