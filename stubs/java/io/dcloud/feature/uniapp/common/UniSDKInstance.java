package io.dcloud.feature.uniapp.common;

import android.content.Context;

/** Stand-in for the uni-app SDK's page instance a module runs in (not served): gives the hosting context. */
public class UniSDKInstance {

    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
