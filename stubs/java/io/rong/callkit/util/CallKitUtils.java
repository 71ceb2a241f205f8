// Stand-in for the call kit's helpers: double-click guard and the permissions a call needs.
package io.rong.callkit.util;

import android.Manifest;
import android.os.SystemClock;

public class CallKitUtils {
    /** No call yet: the first one always counts. */
    private static long lastClickTime = -800;

    /** true when called again within 800 ms of the last call. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now >= lastClickTime && now - lastClickTime < 800;
        lastClickTime = now;
        return fast;
    }

    public static String[] getCallpermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    }
}
