/*
 * Static logging at four levels. Each method passes its tag and content unchanged to the method of
 * the same level in the log package's LogHelper.
 */
package com.mivinia.shougangtong.lib;

/**
 * Log entry points of the lib; both forms write through lib.log.LogHelper.
 */
public class DebugLog {

    public static void logVerbose(String tag, String content) {
        com.mivinia.shougangtong.lib.log.LogHelper.logVerbose(tag, content);
    }

    public static void logError(String tag, String content) {
        com.mivinia.shougangtong.lib.log.LogHelper.logError(tag, content);
    }

    public static void logInfo(String tag, String content) {
        com.mivinia.shougangtong.lib.log.LogHelper.logInfo(tag, content);
    }

    public static void logDebug(String tag, String content) {
        com.mivinia.shougangtong.lib.log.LogHelper.logDebug(tag, content);
    }

    /**
     * Adds no members of its own. It inherits the static methods, so a call such as
     * DebugLog.LogHelper.logError reaches the same code.
     */
    public static class LogHelper extends DebugLog {
    }
}
