package com.mivinia.shougangtong.kit.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Sends the count to the Samsung launcher with its badge broadcast, naming the app's launcher
 * activity.
 */
public class SamsungBadgeHandler implements BadgeHandler {
    private final Context context;

    public SamsungBadgeHandler(Context context) {
        this.context = context;
    }

    @Override
    public void applyCount(int number) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        ComponentName component = launch.getComponent();
        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeIntent.putExtra("badge_count", number);
        badgeIntent.putExtra("badge_count_package_name", component.getPackageName());
        badgeIntent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(badgeIntent);
    }
}
