/*
 * Tests the app's networking, the configuration fetched at start, the task dispatcher's
 * sync-failure path and the IM wrapper. Every test runs against a StandInServer that
 * StandInSession.start launches and selects before the test. Asynchronous callbacks are awaited
 * through StandInSession.await or waitFor, which keep the Robolectric main looper running. One
 * test also sends raw HttpURLConnection requests to the server to change its state outside the
 * app. storedCookie reads the cookie the app keeps in its cookieStore preferences.
 */
package com.mivinia.shougangtong.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.model.UserType;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Networking, configuration, the task framework and the IM wrapper (Z1, Z4, Z5, Z6, and the session refresh of B13) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InfrastructureTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void featureConfigurationComesFromTheChosenServer() {
        FeatureConfigManager config = FeatureConfigManager.getInstance();
        // These values are only known after start has fetched the feature configuration from the
        // server, so they show which server it was read from.
        assertEquals("standin-app-key", config.getRongIMInfo().getAppKey());
        assertEquals("robot-file", config.getFileTransferRobotId());
        assertEquals(8, config.getPassword().getMinimumLength());
        assertEquals(16, config.getPassword().getMaxLength());
        // The expected URL carries the server's port, which is chosen at start, so the value must
        // come from the live configuration.
        assertEquals("http://127.0.0.1:" + server.port() + "/moments/api", config.getMomentUrl());
    }

    @Test
    public void refreshedSessionIsStoredAndSentWithLaterRequests() throws Exception {
        StandInSession.login("zhangsan", "123456");
        String oldCookie = storedCookie();
        assertNotNull(oldCookie);

        AtomicReference<String> token = new AtomicReference<>();
        CountDownLatch refreshed = new CountDownLatch(1);
        // The callback fires on the UI thread. It only runs because StandInSession.await keeps
        // idling the main looper.
        LoginManager.getInstance().refreshToken(new SimpleResultCallback<String>() {
            @Override
            public void onSuccessOnUiThread(String result) {
                token.set(result);
                refreshed.countDown();
            }
        });
        StandInSession.await(refreshed);
        // The new token has to be written into the stored session cookie, and that cookie must
        // differ from the one saved at log-in.
        assertTrue(storedCookie().contains(token.get()));
        assertFalse(oldCookie.equals(storedCookie()));

        // the old session ends on the server; the app's next request still passes, on the new one
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/rce-api/user/logout").openConnection();
        c.setRequestMethod("POST");
        // The stored value may carry attributes after the first semicolon; only the name=value
        // pair is sent.
        c.setRequestProperty("Cookie", oldCookie.split(";")[0]);
        c.setDoOutput(true);
        // Closing the empty output stream sends the POST with no body.
        c.getOutputStream().close();
        assertEquals(200, c.getResponseCode());
        AtomicReference<RceErrorCode> answer = new AtomicReference<>();
        CountDownLatch checked = new CountDownLatch(1);
        // Both outcomes count down the latch. A failure is recorded, not left to hang, so the
        // assertion can report the error code.
        LoginManager.getInstance().verifyPassword("123456", new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                answer.set(RceErrorCode.SUCCESS);
                checked.countDown();
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                answer.set(errorCode);
                checked.countDown();
            }
        });
        StandInSession.await(checked);
        assertEquals(RceErrorCode.SUCCESS, answer.get());
    }

    @Test
    public void syncFailureAfterLogInIsReportedWithItsError() throws Exception {
        // a task that owes one sync after log-in and is refused it (even with a server time)
        TaskManager.getInstance().getDispatcher().register(new ITask() {
            @Override
            protected int getUserTypeCode(UserType type) {
                return 1;
            }

            @Override
            protected void onUserTypeAction(UserType type, TaskCallback callback) {
                getTaskDispatcher().onSyncResult(callback, this, 1L, RceErrorCode.USER_UNAUTHORIZED);
            }
        });
        AtomicReference<RceErrorCode> failure = new AtomicReference<>();
        CountDownLatch failed = new CountDownLatch(1);
        // Only onLoginFailure does anything. The other callbacks are left empty so that a success
        // path cannot release the latch.
        LoginManager.getInstance().addListener(new LoginManager.LoginListener() {
            @Override
            public void onLoginFailure(RceErrorCode error, LoginInfo loginInfo) {
                failure.set(error);
                failed.countDown();
            }

            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onInactive() {
            }

            @Override
            public void onReLogin(ITask.ReLoginType type) {
            }

            @Override
            public void onFirstLogin(LoginInfo loginInfo) {
            }

            @Override
            public void onConnectSuccess() {
            }
        });
        // sendLogin returns once the server has answered, not once the sync is done. The failure
        // therefore arrives later, through the listener.
        StandInSession.sendLogin("zhangsan", "123456");
        StandInSession.await(failed);
        assertEquals(RceErrorCode.USER_UNAUTHORIZED, failure.get());
    }

    @Test
    public void chatShowsAColleagueFromTheUserInfoProviderWithAGeneratedPortrait() throws Exception {
        StandInSession.login("zhangsan", "123456");
        // Clearing the cache forces the next getUserInfo to go through the app's user-info
        // provider. waitFor then polls until the provider's answer arrives.
        RongUserInfoManager.getInstance().clear();
        StandInSession.waitFor(() -> RongUserInfoManager.getInstance().getUserInfo("u2") != null);
        UserInfo colleague = RongUserInfoManager.getInstance().getUserInfo("u2");
        assertEquals("Li Si", colleague.getName());
        // no portrait on the server: a default one is drawn and stored
        assertTrue(colleague.getPortraitUri().toString(), new File(colleague.getPortraitUri().getPath()).isFile());
    }

    @Test
    public void refusedImTokenIsRenewedAndTheConnectionMadeAgain() throws Exception {
        StandInSession.login("zhangsan", "123456");
        // The stale token is set after log-in and before connect, so the first connection attempt
        // uses a token the server does not know.
        SessionCache.getInstance().setToken("stale-token");
        ImManager.getInstance().connect();
        // Both conditions are required: the token must have been replaced and the client must be
        // connected again with the new one.
        StandInSession.waitFor(() -> !"stale-token".equals(SessionCache.getInstance().getToken())
                && RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        assertEquals("u1", RongIMClient.getInstance().getCurrentUserId());
    }

    /** The session cookie the app keeps for its next requests. */
    private static String storedCookie() {
        // Scans every value in the preference file and returns the first string containing
        // RCESESSIONID, or null if none does.
        Map<String, ?> all = RuntimeEnvironment.getApplication().getSharedPreferences("cookieStore", Context.MODE_PRIVATE).getAll();
        for (Object v : all.values()) {
            if (v instanceof String && ((String) v).contains("RCESESSIONID")) return (String) v;
        }
        return null;
    }
}
