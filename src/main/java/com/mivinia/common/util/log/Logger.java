/*
 * Wraps android.util.Log at verbose, debug, info and error levels; each message passes through
 * String.valueOf, so a null message is logged as the text null.
 */
package com.mivinia.common.util.log;

import android.util.Log;

/**
 * Plain log entry points of the common module.
 */
public class Logger {
    public static void log(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
