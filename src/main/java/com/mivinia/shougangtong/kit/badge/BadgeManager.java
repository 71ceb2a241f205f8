/*
 * Keeps the app's total unread count for the launcher icon badge. init opens a private preferences
 * file and picks a device-specific BadgeHandler by matching Build.MANUFACTURER. The singleton then
 * forwards each count to that handler and stores it under KEY_UNREAD_COUNT. All state is in static
 * fields, so init must run first: until it does, applyCount and incrementUnread do nothing.
 */
package com.mivinia.shougangtong.kit.badge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import io.rong.common.RLog;

public class BadgeManager implements BadgeHandler {
    private static final String TAG = BadgeManager.class.getSimpleName();
    public static final String TOTAL_UNREAD_PREFS = "total_unread_count";
    public static final String KEY_UNREAD_COUNT = "unread_count";

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    /**
     * Stays null when the manufacturer matches none of the four names. applyCount then only stores
     * the count.
     */
    private static BadgeHandler handler;

    private BadgeManager() {
    }

    /**
     * The holder class creates the instance on the first getInstance call.
     */
    private static class BadgeManagerHolder {
        static BadgeManager INSTANCE = new BadgeManager();
    }

    /**
     * 初始化获取SharedPreferences
     */
    public static void init(Context context) {
        prefs = context.getSharedPreferences(TOTAL_UNREAD_PREFS, Context.MODE_PRIVATE);
        editor = prefs.edit();

        RLog.d(TAG, "Build.MANUFACTURER: " + Build.MANUFACTURER);
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            handler = new HuaweiBadgeHandler(context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
            handler = new BroadcastBadgeHandler(context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            handler = new SamsungBadgeHandler(context);
        }else if (Build.MANUFACTURER.equalsIgnoreCase("HTC")){
            handler = new HtcBadgeHandler(context);
        }
    }

    public static BadgeManager getInstance() {
        return BadgeManagerHolder.INSTANCE;
    }

    @Override
    public void applyCount(int number) {
        if (handler != null) {
            RLog.d(TAG, "updateBadgeCount " + number);
            handler.applyCount(number);
        }
        if (editor != null) {
            editor.putInt(KEY_UNREAD_COUNT, number);
            editor.commit();
        }
    }

    public void incrementUnread() {
        if (editor != null) {
            // The stored count defaults to 0, so the first call stores and applies 1. A stored 4
            // becomes 5, and applyCount then writes 5 again and pushes it to the handler.
            int unread = prefs.getInt(KEY_UNREAD_COUNT, 0);
            unread++;
            editor.putInt(KEY_UNREAD_COUNT, unread);
            editor.commit();
            applyCount(unread);
        }
    }
}
