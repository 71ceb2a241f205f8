// Stand-in for the IM SDK's push settings cache: whether notifications show the message content.
package io.rong.push.common;

import android.content.Context;

public class PushCacheHelper {
    private static final PushCacheHelper INSTANCE = new PushCacheHelper();
    private static final String SP = "RongPushAppConfig";

    public static PushCacheHelper getInstance() {
        return INSTANCE;
    }

    public void setPushContentShowStatus(Context context, boolean show) {
        context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().putBoolean("pushContentShow", show).apply();
    }

    public boolean getPushContentShowStatus(Context context) {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE).getBoolean("pushContentShow", true);
    }
}
