/*
 * Sets the launcher badge count on MIUI by posting a local notification whose extraNotification
 * object carries the count, set through reflection. executeBadge builds the notification first. It
 * then cancels it for a zero count, only logs when the MIUI version code read from system
 * properties is above 11, or otherwise posts it under id 0. The NotificationManager is a static
 * field fetched lazily and shared by every instance.
 */
package io.rong.notification.shortcutbadger.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import io.rong.notification.R;
import io.rong.notification.shortcutbadger.IBadger;
import io.rong.notification.shortcutbadger.ShortcutBadgeException;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * 小米平台角标实现：通过本地通知的 extraNotification 设置角标数字。
 */
public class XiaomiHomeBadger implements IBadger {
    /**
     * Shared by all instances; filled on first use by whichever of the cancel or notify paths runs
     * first.
     */
    private static NotificationManager mNotificationManager;
    private String notificationChannelId = "rc_notification_id";


    public static synchronized String getAppName(Context context) {
        return "示例应用";
    }

    /**
     * Throws ShortcutBadgeException only when the reflective setup or the post in the older-MIUI
     * branch fails; a failed version lookup is printed and handled as an older MIUI.
     */
    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException {
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_HOME);
        String targetActivity = getAppName(context);

        String description = getAppName(context) + "  " + context.getString(R.string.application_running);
        Notification.Builder builder;
        // From API 26 the notification is tied to a channel and carries no title or text; below
        // that, the title is the app name and the text adds a running description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, notificationChannelId)
                    .setSmallIcon(R.drawable.notification_small_icon)
                    .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                    .setAutoCancel(true);
        } else {
            builder = new Notification.Builder(context)
                    .setContentTitle(targetActivity)
                    .setContentText(description)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.notification_small_icon);
        }

        // A zero count cancels the badge notification and posts nothing.
        if (badgeCount == 0) {
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // Uses the same id 0 that notify uses below, so this removes the badge notification
            // posted by an earlier call.
            mNotificationManager.cancel(0);
            return;
        }

        // 通过反射读取 MIUI 版本号
        String miuiVersion = "";
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", String.class, String.class);
            // Reads the version code with "0" as default; if reflection throws, miuiVersion stays
            // empty.
            miuiVersion = (String) method.invoke(systemProperties, "ro.miui.ui.version.code", "0");
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // An empty version string or a code of 11 or less takes the posting branch; e.g. a code of
        // 12 only logs and posts nothing.
        if (!TextUtils.isEmpty(miuiVersion) && Integer.parseInt(miuiVersion) > 11) {
            Log.e("notification", badgeCount + "");
        } else {
            Notification notification = builder.build();
            try {
                Object miuiNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
                // The count passed is one less than requested, e.g. badgeCount 5 sets a message
                // count of 4.
                miuiNotification.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(
                        miuiNotification, badgeCount - 1);
                if (mNotificationManager == null) {
                    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                }
                mNotificationManager.notify(0, notification);
                Log.e("notification", badgeCount + "");
            } catch (Exception ex) {
                throw new ShortcutBadgeException("not able to set badge", ex);
            }
        }
    }


    /**
     * Fixed list of seven launcher package names this badger reports as supported.
     */
    @Override
    public List<String> getSupportLaunchers() {
        return Arrays.asList("com.miui.miuilite",
                "com.miui.home",
                "com.miui.miuihome",
                "com.miui.miuihome2",
                "com.miui.mihome",
                "com.miui.mihome2",
                "com.i.miui.launcher");
    }
}
