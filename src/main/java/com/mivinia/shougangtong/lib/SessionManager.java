package com.mivinia.shougangtong.lib;

/**
 * Read access to the current login for services outside the lib.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        return AppSession.getInstance().getUserId();
    }

    public String getToken() {
        return SessionCache.getInstance().getToken();
    }
}
