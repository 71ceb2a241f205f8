/*
 * Runnable behind FriendSyncTask.getStaffInfo. It answers from StaffManager's cached staff record
 * when that record has a name. Otherwise it fetches uid as a friend and lets StaffInfoCallback,
 * which reads these fields directly, convert the reply.
 */
package com.mivinia.shougangtong.lib;

import android.text.TextUtils;

import com.mivinia.shougangtong.lib.model.StaffInfo;

class StaffInfoLoader implements Runnable {
    final FriendSyncTask outer;

    final String uid;

    final SimpleResultCallback callback;

    StaffInfoLoader(FriendSyncTask outer, String uid, SimpleResultCallback callback) {
        this.outer = outer;
        this.uid = uid;
        this.callback = callback;
    }

    @Override
    public void run() {
        StaffInfo cache = StaffManager.getInstance().getStaffInfo(uid);
        if (cache != null && !TextUtils.isEmpty(cache.getName())) {
            if (callback != null) {
                callback.onSuccess(cache);
                return;
            }
        }
        outer.fetchFriend(uid, new StaffInfoCallback(this));
    }
}
