/*
 * Drives the app's one-to-one call and conference code under Robolectric against a local
 * StandInServer that each test starts, with the app logged in as user u1, and stops afterwards. A
 * second client is played through plain HTTP: http keeps that client's session cookie in a
 * one-element array, conferenceFromLisi logs it in and starts a conference aimed at u1, and
 * dialledIn reads what the server's message relay queued for a user. Results that arrive
 * asynchronously are awaited by polling: idle the main looper, sleep 20 ms, check again, up to a
 * fixed count. Tests that expect a screen or a call log register the conference listeners through
 * ConferenceCallLauncher before anything starts.
 */
package com.mivinia.shougangtong.kit.ui.call;

import static com.mivinia.shougangtong.lib.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import android.content.Intent;

import com.mivinia.shougangtong.kit.ui.call.conference.ConferenceAction;
import com.mivinia.shougangtong.kit.ui.call.conference.ConferenceCallActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.CallLogManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StandInSession;
import com.mivinia.shougangtong.lib.conference.ConferenceCallErrorCode;
import com.mivinia.shougangtong.lib.conference.ConferenceCallListener;
import com.mivinia.shougangtong.lib.conference.ConferenceCallManager;
import com.mivinia.shougangtong.lib.conference.ConferenceCallOperation;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallEndReason;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallInfo;
import com.mivinia.shougangtong.lib.conference.model.ConferenceCallParticipantStatusInfo;
import com.mivinia.shougangtong.lib.calllog.CallSessionInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.callkit.RongCallKit;
import io.rong.calllib.RongCallClient;

import cn.rongcloud.picker.portal.SimpleContactMultiPickActivity;

import server.StandInServer;

/** Calls and conferences through the app's call classes against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceCallTest {
    /**
     * Set in setUp for every test; its port() builds the URLs for the direct HTTP requests.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test; the login after it gives the app the u1 session that all
        // tests act as.
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        // JUnit runs @After after a failed test too, so each test's server is stopped.
        server.stop();
    }

    /** A second user's request to the server (cookie null: not logged in). */
    JsonObject http(String method, String path, String body, String[] cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setRequestMethod(method);
        if (cookie[0] != null) c.setRequestProperty("Cookie", cookie[0]);
        // Only requests with a body switch to output mode; a null body sends the bare method, as
        // the GET pulls do.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading a header makes the connection send the request and read the reply, so the body
        // has to be written before this point.
        if (c.getHeaderField("Set-Cookie") != null) cookie[0] = c.getHeaderField("Set-Cookie");
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The call logs the app has stored, once there is one (null if none comes). */
    List<CallSessionInfo> callLogs() throws Exception {
        AtomicReference<List<CallSessionInfo>> logs = new AtomicReference<>();
        for (int i = 0; i < 50 && (logs.get() == null || logs.get().isEmpty()); i++) {
            // Runs the tasks Robolectric holds on the main looper until idled, so posted work and
            // UI-thread callbacks can progress between queries.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
            // A fresh latch each round: the result arrives by callback, and await blocks until
            // this round's callback has counted down.
            CountDownLatch got = new CountDownLatch(1);
            CallLogManager.getInstance().queryCallLogs(new SimpleResultCallback<List<CallSessionInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<CallSessionInfo> l) {
                    logs.set(l);
                    got.countDown();
                }
            });
            await(got);
        }
        return logs.get();
    }

    /** Li Si (logged in through cookie) starts a conference with the user; the screen it opens. */
    Intent conferenceFromLisi(String callId, String[] cookie) throws Exception {
        // Listeners come first, so the server's push for the new conference reaches the code that
        // opens the conference screen.
        ConferenceCallLauncher.registerConferenceListeners(RuntimeEnvironment.getApplication());
        // The second client logs in; the Set-Cookie it gets lands in cookie[0] for the start
        // request and for callers that reuse the array afterwards.
        http("POST", "/rce-api/user/login", "{\"username\":\"lisi\",\"password\":\"123456\"}", cookie);
        // u1 is the app's own user, so the server pushes this conference to the app under test.
        http("POST", "/rce-api/call/conference/start", "{\"call_id\":\"" + callId + "\",\"participant_ids\":[\"u1\"]}", cookie);
        Intent opened = null;
        // Up to 500 rounds of about 20 ms. getNextStartedActivity removes the intent it returns,
        // so a later call in the test sees only newer starts.
        for (int i = 0; i < 500 && opened == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Fails the test, rather than returning null, when no screen opened within the wait.
        assertNotNull(opened);
        return opened;
    }

    /** The call id of the last conference the relay told the user about, once it has. */
    String dialledIn(String userId) throws Exception {
        String callId = null;
        // Pulls the whole queue from the start (since=0) without a cookie. A later matching
        // message overwrites callId, so the last one wins, and null means none was queued.
        for (JsonElement e : http("GET", "/im/pull?userId=" + userId + "&since=0", null, new String[1]).getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            // content is itself a JSON string, so it is parsed a second time to read callId.
            if (m.get("objectName").getAsString().equals("RCE:CnfPartStatus"))
                callId = JsonParser.parseString(m.get("content").getAsString()).getAsJsonObject().get("callId").getAsString();
        }
        return callId;
    }

    @Test
    public void startedConferenceDialsTheInviteeAndIsKeptByTheServer() throws Exception {
        CountDownLatch starting = new CountDownLatch(1);
        // Only onConferenceCallStarting matters here; its latch lets the test wait until the
        // manager has begun the conference before the relay is asked.
        ConferenceCallManager.getInstance().addListener(new ConferenceCallListener() {
            public void onConferenceCallConnected(ConferenceCallInfo info) {
            }

            public void onConferenceCallStarting() {
                starting.countDown();
            }

            public void onConferenceCallTerminate(ConferenceCallEndReason reason) {
            }

            public void onParticipantStatusUpdate(ConferenceCallParticipantStatusInfo info) {
            }

            public void onError(ConferenceCallOperation operation, ConferenceCallErrorCode errorCode) {
            }
        });
        // Member ids and phone numbers go in separate lists; the number is later expected in the
        // server's participant_numbers.
        ConferenceCallManager.getInstance().startConference(Collections.singletonList("u2"), Collections.singletonList("13800001111"));
        await(starting);

        // Li Si is told he is being dialled, with the conference's id.
        String callId = dialledIn("u2");
        assertNotNull(callId);

        // A new client session for the second user, who then asks the server for the conference's
        // state.
        String[] cookie = new String[1];
        http("POST", "/rce-api/user/login", "{\"username\":\"lisi\",\"password\":\"123456\"}", cookie);
        JsonObject status = http("POST", "/rce-api/call/conference/status", "{\"call_id\":\"" + callId + "\"}", cookie).getAsJsonObject("result");
        assertEquals("u1", status.get("callId").getAsString());
        // The server holds two participant ids for a conference started with a single member id;
        // the phone number is checked separately.
        assertEquals(2, status.getAsJsonArray("participant_ids").size());
        assertTrue(status.getAsJsonArray("participant_numbers").toString().contains("13800001111"));
        // The app side still counts the conference as running once the server holds it.
        assertTrue(ConferenceCallManager.getInstance().isInCall());
    }

    @Test
    public void oneToOneAudioCallIsLoggedWhenHungUp() throws Exception {
        ConferenceCallLauncher.registerConferenceListeners(RuntimeEnvironment.getApplication());
        // These clock reads bracket the call, so the start time shown later can be checked without
        // knowing the exact instant.
        long before = System.currentTimeMillis();
        ConferenceCallLauncher.startAudioCall(RuntimeEnvironment.getApplication(), "u2");
        // Right after startAudioCall returns, the call library's session already targets u2.
        assertEquals("u2", RongCallClient.getInstance().getCallSession().getTargetId());
        // Hung up before anyone answers, which is the ringing case the row check below relies on.
        RongCallClient.getInstance().hangUpCall();
        long after = System.currentTimeMillis();

        List<CallSessionInfo> logs = callLogs();
        // Exactly one entry: the hang-up wrote a single log for the single call.
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).getMemberIds().contains("u2"));

        // The call log screen lists it.
        CallActivity callLog = Robolectric.buildActivity(CallActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = callLog.findViewById(com.mivinia.shougangtong.kit.R.id.callLog_recyclerview);
        // Up to 250 rounds of about 20 ms while the screen loads the logs and fills its adapter.
        for (int i = 0; i < 250 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, list.getAdapter().getItemCount());
        // A call hung up while ringing shows when it was made.
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        String shown = ((android.widget.TextView) row.itemView.findViewById(com.mivinia.shougangtong.kit.R.id.rce_call_start_time)).getText().toString();
        // Either end of the bracket is accepted: if a formatting boundary falls between the two
        // clock reads, the row's text matches one of them. The shown text doubles as the failure
        // message.
        assertTrue(shown, shown.equals(io.rong.imkit.utils.RongDateUtils.getConversationListFormatDate(before, callLog))
                || shown.equals(io.rong.imkit.utils.RongDateUtils.getConversationListFormatDate(after, callLog)));
    }

    @Test
    public void ordinaryCallShownInAReusedRowShowsItsOwnContact() throws Exception {
        ConferenceCallLauncher.registerConferenceListeners(RuntimeEnvironment.getApplication());
        ConferenceCallLauncher.startAudioCall(RuntimeEnvironment.getApplication(), "u2");
        RongCallClient.getInstance().hangUpCall();
        // One stored log before the extra entry is added, so the count of two below proves the
        // insert.
        assertEquals(1, callLogs().size());
        // An earlier ordinary phone call with Wang Wu.
        CallSessionInfo phoneCall = new CallSessionInfo();
        // An ordinary outgoing call hosted by u1 with member u3, dated 60 s in the past. The
        // assertions below expect the newer audio call at position 0 and this one at position 1.
        phoneCall.setHostId("u1");
        phoneCall.setMemberIds(java.util.Arrays.asList("u1", "u3"));
        com.mivinia.shougangtong.lib.calllog.CallLogEntry entry = new com.mivinia.shougangtong.lib.calllog.CallLogEntry();
        entry.setCallType(com.mivinia.shougangtong.lib.calllog.CallType.ORDINARY);
        entry.setCallStatus(com.mivinia.shougangtong.lib.calllog.CallStatus.OUTGOING);
        entry.setStartTime(System.currentTimeMillis() - 60000);
        CallLogManager.getInstance().insertCallLog(phoneCall, entry);
        assertEquals(2, callLogs().size());

        CallActivity callLog = Robolectric.buildActivity(CallActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = callLog.findViewById(com.mivinia.shougangtong.kit.R.id.callLog_recyclerview);
        // Polls until both entries are in the adapter.
        StandInSession.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // One holder bound twice mimics RecyclerView recycling a row: the title must switch to the
        // second call's contact instead of keeping the first.
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        android.widget.TextView title = row.itemView.findViewById(com.mivinia.shougangtong.kit.R.id.rce_title);
        list.getAdapter().bindViewHolder(row, 0);
        // The title is polled rather than read once, so a name set some time after binding still
        // counts.
        StandInSession.waitFor(() -> "Li Si".equals(title.getText().toString()));
        // The same row now shows the phone call.
        list.getAdapter().bindViewHolder(row, 1);
        StandInSession.waitFor(() -> "Wang Wu".equals(title.getText().toString()));
    }

    @Test
    public void conferenceStartedByAnotherUserOpensTheConferenceScreen() throws Exception {
        // A fresh cookie array, because this test needs no second-client session afterwards.
        Intent opened = conferenceFromLisi("room-7", new String[1]);
        assertEquals(ConferenceCallActivity.class.getName(), opened.getComponent().getClassName());
        // The app opens the screen as the accepting side, with the conference's starter u2 as
        // host.
        assertEquals(ConferenceAction.ACTION_CONFERENCE_ACCEPTOR.getValue(), opened.getIntExtra(ExtraKeys.conferenceAction, -1));
        assertEquals("u2", opened.getStringExtra(ExtraKeys.hostId));

        // The screen opens with the dialling notice running until the user is connected.
        ConferenceCallActivity screen = Robolectric.buildActivity(ConferenceCallActivity.class, opened).setup().get();
        // The dialling notice is the latest dialog Robolectric recorded; the animation on its
        // image must be running.
        android.app.Dialog notice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(((android.graphics.drawable.AnimationDrawable) ((android.widget.ImageView) notice.findViewById(com.mivinia.shougangtong.kit.R.id.ivCallNotify)).getDrawable()).isRunning());
        // The finish button carries the kit's quit-conference string.
        assertEquals(screen.getString(com.mivinia.shougangtong.kit.R.string.rce_conference_quit_conference),
                ((android.widget.TextView) screen.findViewById(com.mivinia.shougangtong.kit.R.id.tv_conference_finish)).getText().toString());
    }

    @Test
    public void addMemberRequestOfARunningCallOpensThePickerAndTakesItsPick() {
        // Registration comes first; the test then expects RongCallKit to hand back a customer
        // handler.
        ConferenceCallLauncher.registerConferenceListeners(RuntimeEnvironment.getApplication());
        // A plain activity plays the running call screen; the handler starts the picker for a
        // result from it.
        android.app.Activity callScreen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        RongCallKit.getCustomerHandlerListener().addMember(callScreen, new java.util.ArrayList<>(Collections.singletonList("u2")));

        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(callScreen).getNextStartedActivityForResult();
        assertEquals(SimpleContactMultiPickActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker's reply is built by hand with the pickedIds extra; handleActivityResult with
        // the same request code and RESULT_OK must return those ids.
        Intent picked = new Intent().putStringArrayListExtra("pickedIds", new java.util.ArrayList<>(Collections.singletonList("u3")));
        assertEquals(Collections.singletonList("u3"), RongCallKit.getCustomerHandlerListener().handleActivityResult(pick.requestCode, android.app.Activity.RESULT_OK, picked));
    }

    @Test
    public void leavingARunningConferenceShowsTheFloatingBoxAndATapReturns() throws Exception {
        Intent opened = conferenceFromLisi("room-8", new String[1]);
        // Overlay permission is granted so the floating box can be added to the window manager.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        org.robolectric.android.controller.ActivityController<ConferenceCallActivity> screen = Robolectric.buildActivity(ConferenceCallActivity.class, opened).setup();
        android.view.WindowManager windows = (android.view.WindowManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE);
        org.robolectric.shadows.ShadowWindowManagerImpl shadowWindows = org.robolectric.shadow.api.Shadow.extract(windows);
        // Window views are counted before pausing, so the check below sees exactly one view added
        // by leaving.
        int before = shadowWindows.getViews().size();
        // Pausing a running conference screen finishes it and leaves the box in its place.
        screen.pause();
        assertTrue(screen.get().isFinishing());
        List<android.view.View> views = shadowWindows.getViews();
        assertEquals(before + 1, views.size());

        // The newest window view is the box.
        android.view.View box = views.get(views.size() - 1);
        // Down, then up at the same point 10 ms later, is a tap with no drag, and it starts the
        // conference screen again.
        box.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        box.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        Intent resume = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConferenceCallActivity.class.getName(), resume.getComponent().getClassName());
        // The screen is started again with the resume action, not the acceptor action.
        assertEquals(ConferenceAction.ACTION_CONFERENCE_RESUME.getValue(), resume.getIntExtra(ExtraKeys.conferenceAction, -1));
    }

    @Test
    public void callSignalsAndMediaIdsGoThroughTheAppsBackend() throws Exception {
        // the signal sender the conference state machine gave the call library at start
        io.rong.calllib.IRongCallSignalSender sender = org.robolectric.util.ReflectionHelpers.getStaticField(RongCallClient.class, "signalSender");
        AtomicReference<String> mediaId = new AtomicReference<>();
        // Two counts: one for the media id and one for the sent signal. An onError callback leaves
        // the latch short.
        CountDownLatch got = new CountDownLatch(2);
        sender.getMediaId(new io.rong.calllib.IRongCallSignalSender.GetMediaIdCallback() {
            public void onGotMediaId(String id) {
                mediaId.set(id);
                got.countDown();
            }

            public void onError(int errorCode) {
            }
        });
        // A text message addressed to u2 carries the signal; its text is looked for in u2's relay
        // queue below.
        sender.sendSignal(Collections.singletonList("u2"), io.rong.imlib.model.Message.obtain("u2", io.rong.imlib.model.Conversation.ConversationType.PRIVATE,
                io.rong.message.TextMessage.obtain("ringing you")), "", "", new io.rong.calllib.IRongCallSignalSender.SendSignalCallback() {
            public void onSuccess() {
                got.countDown();
            }

            public void onError(int errorCode) {
            }
        });
        await(got);
        // The media id from the backend is all digits.
        assertTrue(mediaId.get().matches("\\d+"));
        boolean received = false;
        for (JsonElement e : http("GET", "/im/pull?userId=u2&since=0", null, new String[1]).getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            // |= keeps the flag set once any message from u1 carries the text.
            received |= "u1".equals(m.get("from").getAsString()) && m.get("content").getAsString().contains("ringing you");
        }
        assertTrue(received);
    }

    @Test
    public void conferenceClosedByItsHostIsLoggedAtItsStartTime() throws Exception {
        String[] cookie = new String[1];
        // The cookie array keeps the second client's session for the stop request.
        conferenceFromLisi("room-9", cookie);
        // Li Si ends the conference for everyone.
        http("POST", "/rce-api/call/conference/stop", "{\"call_id\":\"room-9\"}", cookie);

        // One log is written once the host's stop ends the conference for the app.
        List<CallSessionInfo> logs = callLogs();
        assertEquals(1, logs.size());
        // the log's time is the day the call began (the relay's clock), not the call's length
        assertTrue(logs.get(0).getStartTime() > 1500000000000L);
    }
}
