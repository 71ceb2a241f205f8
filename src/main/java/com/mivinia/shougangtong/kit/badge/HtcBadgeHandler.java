package com.mivinia.shougangtong.kit.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Sends the count to the HTC launcher: one broadcast for the launcher activity's notification
 * count and one for the app's shortcut.
 */
public class HtcBadgeHandler implements BadgeHandler {
    private final Context context;

    public HtcBadgeHandler(Context context) {
        this.context = context;
    }

    @Override
    public void applyCount(int number) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        ComponentName component = launch.getComponent();
        Intent notificationIntent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        notificationIntent.putExtra("com.htc.launcher.extra.COMPONENT", component.flattenToShortString());
        notificationIntent.putExtra("com.htc.launcher.extra.COUNT", number);
        context.sendBroadcast(notificationIntent);

        Intent shortcutIntent = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
        shortcutIntent.putExtra("packagename", component.getPackageName());
        shortcutIntent.putExtra("count", number);
        context.sendBroadcast(shortcutIntent);
    }
}
