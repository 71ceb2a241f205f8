package com.mivinia.common.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivinia.common.application.MultiDexApp;
import com.mivinia.shougangtong.lib.net.ParamsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The session survives in storage: a token written there (as the web process does) is what a refresh restores. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MultiDexApp.class)
public class SessionStoreTest {
    @Test
    public void savedSessionIsRestoredAndCleared() {
        SessionStore store = SessionStore.getInstance();
        store.setToken("t1");
        store.setLoggedIn(true);
        assertFalse(store.isSessionValid());
        // taken over by another client: the next log-in here is verified by SMS code first
        store.setKickedOffline(true);
        assertTrue(store.isSessionValid());

        ParamsBuilder.setToken(RuntimeEnvironment.getApplication(), "t2");
        store.refreshSession();
        assertEquals("t2", store.getToken());
        assertTrue(store.getLastRefreshTime() > 0);

        store.clear();
        assertFalse(store.isSessionValid());
    }
}
