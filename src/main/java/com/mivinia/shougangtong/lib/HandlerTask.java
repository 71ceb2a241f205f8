package com.mivinia.shougangtong.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds one handler on the main looper for delayed UI work.
 */
public class HandlerTask {
    private static final HandlerTask INSTANCE = new HandlerTask();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static HandlerTask getInstance() {
        return INSTANCE;
    }

    public Handler getHandler() {
        return handler;
    }
}
