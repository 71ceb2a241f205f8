/*
 * Writes tagged text through the messaging SDK's FwLog writer. Each public method maps to a fixed
 * numeric level: error 5, info 4, debug 3, verbose 2. The text is stored under the key "content".
 */
package com.mivinia.shougangtong.lib.log;

import io.rong.common.fwlog.FwLog;

public class LogHelper {

    public static void logError(String tag, String content) {
        write(tag, content, 5);
    }

    public static void logVerbose(String tag, String content) {
        write(tag, content, 2);
    }

    public static void logInfo(String tag, String content) {
        write(tag, content, 4);
    }

    public static void logDebug(String tag, String content) {
        write(tag, content, 3);
    }

    private static void write(String tag, String content, int logLevel) {
        FwLog.write(logLevel, 5, tag, "content", content);
    }
}
