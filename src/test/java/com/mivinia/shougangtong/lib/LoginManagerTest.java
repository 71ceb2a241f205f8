/*
 * Tests password log-in through LoginManager against a StandInServer that setUp starts and stops
 * for each test. A successful log-in is followed by two independent lookups, one for a colleague
 * and one for an organization's children. Both are awaited on a single latch. A wrong password
 * must produce its specific error code.
 */
package com.mivinia.shougangtong.lib;

import static com.mivinia.shougangtong.lib.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.model.LoginStatus;
import com.mivinia.shougangtong.lib.model.NewContactInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** Log-in through the app's LoginManager against the stand-in server chosen in the app's server setting. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginGetsStaffAndOrganization() throws Exception {
        StandInSession.login("zhangsan", "123456");
        // StandInSession.login returns only after the post-log-in sync and the IM connection, so
        // the session's user id is already set.
        assertEquals("u1", AppSession.getInstance().getUserId());

        // The count is 2 because the two lookups run at the same time and each counts down once.
        CountDownLatch got = new CountDownLatch(2);
        AtomicReference<StaffInfo> staff = new AtomicReference<>();
        // Starting from an empty list keeps the loop below from failing on null.
        AtomicReference<List<NewContactInfo>> children = new AtomicReference<>(Collections.emptyList());
        StaffManager.getInstance().getStaffInfo("u2", new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo s) {
                staff.set(s);
                got.countDown();
            }
        });
        StaffManager.getInstance().fetchOrgChildren("1001", new SimpleResultCallback<List<NewContactInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<NewContactInfo> l) {
                children.set(l);
                got.countDown();
            }
        });
        await(got);
        assertEquals("Li Si", staff.get().getName());
        List<String> names = new ArrayList<>();
        // The names are collected so that the assertion message shows what was actually returned.
        for (NewContactInfo c : children.get()) names.add(c.getOrgShortName());
        assertTrue(names.toString(), names.contains("R&D") && names.contains("Sales"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        AtomicReference<RceErrorCode> error = new AtomicReference<>();
        CountDownLatch answered = new CountDownLatch(1);
        // All three callbacks count down the latch, so an unexpected success still ends the wait.
        // In that case the error stays null and the assertion fails.
        LoginManager.getInstance().login("zhangsan", "wrong-password", "", LoginStatus.LOGIN_STATUS.online, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(LoginInfo info) {
                answered.countDown();
            }

            @Override
            public void onFirstLogin(LoginInfo info) {
                answered.countDown();
            }

            @Override
            public void onFail(RceErrorCode code, LoginInfo info) {
                error.set(code);
                answered.countDown();
            }
        });
        await(answered);
        assertEquals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH, error.get());
    }
}
