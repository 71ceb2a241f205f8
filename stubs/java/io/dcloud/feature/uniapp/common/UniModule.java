package io.dcloud.feature.uniapp.common;

import android.content.Intent;

/** Stand-in for the uni-app SDK's native module base (not served): the instance it runs in and activity hooks. */
public class UniModule {

    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityDestroy() {
    }
}
