package io.dcloud.common.adapter.util;

import android.util.Log;

/** Stand-in for the uni-app SDK's Logger (not served): error lines go to logcat. */
public final class Logger {

    private Logger() {
    }

    public static void e(String msg) {
        Log.e("DCloud", String.valueOf(msg));
    }
}
