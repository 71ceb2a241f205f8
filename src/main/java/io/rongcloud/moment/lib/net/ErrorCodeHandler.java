/*
 * Logs each intercepted error code. Only for MISSING_PARAM does it also ask the MomentsManager
 * singleton to fetch a vendor token, with no callback.
 */
package io.rongcloud.moment.lib.net;

import io.rong.common.RLog;
import io.rongcloud.moment.lib.MomentsManager;

/**
 * SDK 中联网后的错误码处理
 */
public class ErrorCodeHandler {
    private static final String TAG = "a";

    public void handleError(MomentErrorCode errorCode) {
        RLog.e(TAG, "intercept " + errorCode);
        switch (errorCode) {
            case MISSING_PARAM:
                MomentsManager.getInstance().fetchVendorToken((NetCallbacks.TokenCallback) null);
                break;
        }
    }
}
