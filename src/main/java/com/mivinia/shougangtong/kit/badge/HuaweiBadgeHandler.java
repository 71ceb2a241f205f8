/*
 * Updates the badge through a launcher content-provider call, but only when that launcher package
 * reports a version code of at least 63025. The constructor resolves this app's package and
 * launch-activity class once. applyCount rechecks support on every call and submits the provider
 * call to a single background thread. Updates therefore run off the caller's thread, one at a
 * time, in submission order.
 */
package com.mivinia.shougangtong.kit.badge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import io.rong.common.RLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HuaweiBadgeHandler implements BadgeHandler {
    private static final String TAG = HuaweiBadgeHandler.class.getSimpleName();

    private String launcherClassName;
    private String packageName;

    private Context context;
    /**
     * Only checkSupport sets this. Once it becomes true it stays true, because the false branch
     * needs a null launcherClassName, and that field never changes after construction.
     */
    private boolean supported = false;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    HuaweiBadgeHandler(Context context) {
        this.context = context;

        // If the lookup fails, launcherClassName stays null. checkSupport then always reports no
        // support, and applyCount never calls the provider.
        try {
            this.packageName = context.getPackageName();
            this.launcherClassName = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName)
                    .getComponent()
                    .getClassName();
        } catch (Exception e) {
            Log.e(HuaweiBadgeHandler.class.getSimpleName(), e.toString());
        }
    }

    @Override
    public void applyCount(int number) {
        checkSupport();
        if (supported) {
            BadgeUpdateTask task = new BadgeUpdateTask(number);
            executor.submit(task);
        }
    }

    private void checkSupport() {
        if (this.launcherClassName == null) {
            this.supported = false;
            return;
        }

        try {
            // A missing launcher package throws here and is caught, leaving supported unchanged.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.huawei.android.launcher", 0);
            if (info.versionCode >= 63025) {
                this.supported = true;
            }
            RLog.d(TAG, "checkIsSupportedByVersion versionCode " + info.versionCode + " isSupportedBade: " + this.supported);
        } catch (Exception e) {
            Log.e(HuaweiBadgeHandler.class.getSimpleName(), e.toString());
        }
    }

    private class BadgeUpdateTask implements Runnable {
        private int badgeCount;

        BadgeUpdateTask(int badgeCount) {
            this.badgeCount = badgeCount;
        }

        @Override
        public void run() {
            try {
                Bundle extra = new Bundle();
                extra.putString("package", HuaweiBadgeHandler.this.packageName);
                extra.putString("class", HuaweiBadgeHandler.this.launcherClassName);
                extra.putInt("badgenumber", this.badgeCount);
                // Calls the provider method "change_badge" with package, class and badgenumber
                // extras. Failures are only logged on the worker thread.
                HuaweiBadgeHandler.this.context.getContentResolver()
                        .call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                                "change_badge", null, extra);
            } catch (Exception ex) {
                Log.e(HuaweiBadgeHandler.class.getSimpleName(), ex.toString());
            }
        }
    }
}
