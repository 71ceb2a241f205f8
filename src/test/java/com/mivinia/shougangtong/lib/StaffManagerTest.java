package com.mivinia.shougangtong.lib;

import static com.mivinia.shougangtong.lib.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.kit.RceApp;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * The rules the screens rest on: a colleague is shown from the local table at once and then the
 * server's copy replaces it; an alias the user gives is shown in place of the name; the login is
 * kept across a restart until logout.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffManagerTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Answers of loadStaffWithFallback in the order they arrive: cached name, then "server:" name. */
    private List<String> loadWithFallback(String staffId) throws InterruptedException {
        List<String> answers = new ArrayList<>();
        CountDownLatch both = new CountDownLatch(2);
        StaffManager.getInstance().loadStaffWithFallback(staffId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo s) {
                answers.add(s == null ? null : s.getName());
                both.countDown();
            }
        }, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo s) {
                answers.add("server:" + s.getName());
                both.countDown();
            }
        });
        await(both);
        return answers;
    }

    private void setAlias(String staffId, String alias) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        StaffManager.getInstance().updateStaffAlias(staffId, alias, new BooleanCallback() {
            @Override
            public void onTrueOnUiThread() {
                done.countDown();
            }
        });
        await(done);
    }

    private boolean validateCache() throws InterruptedException {
        AtomicReference<Boolean> valid = new AtomicReference<>();
        CountDownLatch answered = new CountDownLatch(1);
        AppSession.getInstance().validateCache(new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean b) {
                valid.set(b);
                answered.countDown();
            }
        });
        await(answered);
        return valid.get();
    }

    @Test
    public void storedStaffComesFirstThenTheServersCopyReplacesIt() throws Exception {
        StandInSession.login("zhangsan", "123456");
        // whether stored yet or not, the server's record follows and is stored
        assertEquals("server:Li Si", loadWithFallback("u2").get(1));
        StaffInfo stale = StaffManager.getInstance().getStaffInfo("u2");
        assertEquals("Li Si", stale.getName());

        stale.setName("Li Si (old)");
        StaffManager.getInstance().saveStaffInfoToDb(stale);
        assertEquals("[Li Si (old), server:Li Si]", loadWithFallback("u2").toString());
        assertEquals("Li Si", StaffManager.getInstance().getStaffInfo("u2").getName());
    }

    @Test
    public void aliasIsShownInPlaceOfTheNameUntilCleared() throws Exception {
        StandInSession.login("zhangsan", "123456");
        // as the colleague's page does: it loads the colleague, then the user sets the alias there
        loadWithFallback("u2");
        setAlias("u2", "Xiao Li");
        assertEquals("Xiao Li", StaffManager.getInstance().getStaffInfo("u2").getName());

        // the server keeps it for this user, and a refresh from the server (which sends no alias) keeps it shown
        AtomicReference<List<Map<String, Object>>> onServer = new AtomicReference<>();
        CountDownLatch synced = new CountDownLatch(1);
        StaffManager.getInstance().syncStaffAliases(new SimpleResultCallback<List<Map<String, Object>>>() {
            @Override
            public void onSuccessOnUiThread(List<Map<String, Object>> aliases) {
                onServer.set(aliases);
                synced.countDown();
            }
        });
        await(synced);
        assertEquals(1, onServer.get().size());
        assertEquals("u2", onServer.get().get(0).get("id"));
        assertEquals("Xiao Li", onServer.get().get(0).get("alias"));
        assertEquals("[Xiao Li, server:Xiao Li]", loadWithFallback("u2").toString());

        setAlias("u2", "");
        assertEquals("Li Si", StaffManager.getInstance().getStaffInfo("u2").getName());
    }

    @Test
    public void loginIsKeptAcrossRestartUntilLogout() throws Exception {
        assertFalse(validateCache());

        StandInSession.login("zhangsan", "123456");
        assertTrue(validateCache());

        // restart: a new dispatcher holds no user; the stored session logs in again without a password
        RceApp.reInit();
        assertTrue(validateCache());
        CountDownLatch relogged = new CountDownLatch(1);
        LoginManager.getInstance().loginWithCache(new BooleanCallback() {
            @Override
            public void onTrueOnUiThread() {
                relogged.countDown();
            }
        });
        await(relogged);
        assertEquals("u1", AppSession.getInstance().getUserId());
        assertEquals("Zhang San", AppSession.getInstance().getCurrentUser().getName());
        assertEquals(AppSession.getInstance().getToken(), SessionStore.getInstance().getToken());

        CountDownLatch out = new CountDownLatch(1);
        LoginManager.getInstance().logout(new BooleanCallback() {
            @Override
            public void onTrueOnUiThread() {
                out.countDown();
            }
        });
        await(out);
        assertFalse(validateCache());
        assertNull(AppSession.getInstance().getToken());
    }
}
