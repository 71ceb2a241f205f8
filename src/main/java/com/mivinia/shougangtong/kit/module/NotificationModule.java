/*
 * Keeps per-key unread counts in a private preferences file and drives an optional badge helper
 * class through reflection. initBadger opens the preferences and calls the helper's initBadger.
 * applyCount, removeCount and applyPushCount each create a fresh helper instance and invoke the
 * method of the same name. When the helper is missing they return false or only log. putCount,
 * getCount and getBadgeNum work only after initBadger or clearCount has opened the file; before
 * that they do nothing or return 0.
 */
package com.mivinia.shougangtong.kit.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.orhanobut.logger.Logger;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NotificationModule {
    private static final String TAG = "NotificationMoudle";

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    private static final String SHORTCUT_BADGER_CLASS = "io.rong.notification.shortcutbadger.ShortcutBadger";
    public static final String APP_UNREAD_PREFS = "app_unread_count";
    public static final String SUB_APP_PREFIX = "OA-subApp-";

    public static boolean applyCount(Context context, int number) {
        Log.e(TAG, "applyCount:" + number);
        try {
            Class<?> class_ = Class.forName(SHORTCUT_BADGER_CLASS);
            Method method_initBadger = class_.getMethod("applyCount", Context.class, int.class);
            // Needs a public no-argument constructor. Each call builds a new helper, so no helper
            // state carries over between calls.
            Object badger_ = class_.newInstance();

            // The result is unboxed to boolean. A non-boolean return throws, is caught, and gives
            // false.
            return (boolean) method_initBadger.invoke(badger_, context, number);
        } catch (Exception exception) {
            return false;
        }
    }

    public static boolean initBadger(Context context) {
        try {
            // The preferences open before the reflection, so stored counts work even when the
            // helper class is absent.
            prefs = context.getSharedPreferences(APP_UNREAD_PREFS, Context.MODE_PRIVATE);
            editor = prefs.edit();

            Class<?> class_ = Class.forName(SHORTCUT_BADGER_CLASS);
            Method method_initBadger = class_.getMethod("initBadger", Context.class);
            Object badger_ = class_.newInstance();

            return (boolean) method_initBadger.invoke(badger_, context);
        } catch (Exception exception) {
            return false;
        }
    }


    public static void clearCount(Context context) {
        if(editor==null||prefs==null)
            editor =(prefs =context.getSharedPreferences(APP_UNREAD_PREFS,context.MODE_PRIVATE)).edit();
        // Removes every key, so getBadgeNum returns 0 afterwards.
        editor.clear();
        editor.commit();
    }
    public static boolean removeCount(Context context) {
        try {
            Class<?> class_ = Class.forName(SHORTCUT_BADGER_CLASS);
            Method method_removeCount = class_.getMethod("removeCount", Context.class);
            Object badger_ = class_.newInstance();

            return (boolean) method_removeCount.invoke(badger_, context);
        } catch (Exception exception) {
            Logger.d(exception.toString());
        }
        return false;
    }

    public static void applyPushCount(Context context) {
        Logger.d("applyPushCount");
        try {
            Class<?> class_ = Class.forName(SHORTCUT_BADGER_CLASS);
            Method method_removeCount = class_.getMethod("applyPushCount", Context.class);
            Object badger_ = class_.newInstance();

            method_removeCount.invoke(badger_, context);
        } catch (Exception exception) {
            Logger.d(exception.toString());
        }
    }

    public static void putCount(String key, int count) {
        if(editor!=null)
            editor.putInt(key, count).commit();
    }
    public static int getCount(String key) {
        if (editor != null)
            return prefs.getInt(key, 0);
        return 0;
    }
    public static int getBadgeNum() {
        if (editor == null) return 0;
        // Sums every Integer value in the file and skips other types. Keys holding 3 and 2 plus a
        // String value give 5.
        Map<String, ?> all = prefs.getAll();
        Set<String> keySet = all.keySet();
        Iterator<String> iterator = keySet.iterator();
        int count = 0;
        while (iterator.hasNext()) {
            String next = iterator.next();
            Object o = all.get(next);
            if(o instanceof Integer){
                Integer i = (Integer) o;
                count+=i;
            }
        }
        Log.e(TAG, "getBadgeNum:count " + count);
        return count;
    }
}
