/*
 * Second stage of StaffInfoLoader: converts a server-fetched FriendInfo into a StaffInfo for the
 * loader's callback. A null or nameless friend is logged and fails with FRIEND_NOT_FOUND, and the
 * failure is only logged when the loader has no callback.
 */
package com.mivinia.shougangtong.lib;

import android.text.TextUtils;

import com.mivinia.shougangtong.lib.model.FriendInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

class StaffInfoCallback extends SimpleResultCallback<FriendInfo> {
    final StaffInfoLoader loader;

    StaffInfoCallback(StaffInfoLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onSuccessOnUiThread(FriendInfo friendInfo) {
        StaffInfo staffInfo;
        if (friendInfo != null && !TextUtils.isEmpty(friendInfo.getName())) {
            if (loader.callback != null) {
                staffInfo = loader.outer.convertToStaffInfo(friendInfo);
                loader.callback.onSuccess(staffInfo);
                return;
            }
        }
        DebugLog.LogHelper.logVerbose("FriendTask", "'" + loader.uid + "' Friend_NOT_FOUND");
        if (loader.callback != null)
            loader.callback.onFail(RceErrorCode.FRIEND_NOT_FOUND);
    }
}
