/*
 * Sets the launcher badge by broadcasting an intent with three extras: this app's package name,
 * the class name of its launch activity and the count. No reply comes back, so nothing here shows
 * whether any launcher acted on it.
 */
package com.mivinia.shougangtong.kit.badge;

import android.content.Context;
import android.content.Intent;

public class BroadcastBadgeHandler implements BadgeHandler {
    private Context context;

    public BroadcastBadgeHandler(Context context) {
        this.context = context;
    }

    @Override
    public void applyCount(int number) {
        Intent badgeIntent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        badgeIntent.putExtra("packageName", this.context.getPackageName());
        badgeIntent.putExtra("className",
                this.context.getPackageManager()
                        .getLaunchIntentForPackage(this.context.getPackageName())
                        .getComponent()
                        .getClassName());
        badgeIntent.putExtra("notificationNum", number);
        this.context.sendBroadcast(badgeIntent);
    }
}
