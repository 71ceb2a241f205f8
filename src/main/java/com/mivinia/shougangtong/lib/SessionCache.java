package com.mivinia.shougangtong.lib;

/**
 * The IM token in memory, so a reconnect uses the latest one; filled from the saved session when
 * empty.
 */
public class SessionCache {
    private static final SessionCache INSTANCE = new SessionCache();
    private String token;

    public static SessionCache getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = AppSession.getInstance().getToken();
        }
        return token;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }

    public synchronized void clear() {
        token = null;
    }
}
