/*
 * Handles the refreshed group info that GroupJoinCallback requests when a member's group is
 * missing from the local database. It dismisses the loading dialog that GroupJoinCallback holds,
 * opens the group chat and finishes the pager activity. Failure or null info falls back to using
 * the group id as the chat title.
 */
package com.mivinia.shougangtong.kit.ui.preview;

import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.GroupInfo;

class GroupInfoCallback extends SimpleResultCallback<GroupInfo> {
    /**
     * Supplies the activity, group id and loading dialog.
     */
    final GroupJoinCallback joinCallback;

    GroupInfoCallback(GroupJoinCallback joinCallback) {
        this.joinCallback = joinCallback;
    }

    @Override
    public void onFailOnUiThread(RceErrorCode errorCode) {
        super.onFailOnUiThread(errorCode);
        // The dialog is dismissed only while the activity is still alive.
        if (!joinCallback.scanListener.activity.isFinishing() && joinCallback.loadingDialog != null) {
            joinCallback.loadingDialog.dismiss();
        }

        // Even on failure the chat is opened, with the group id as its title.
        RongCloudManager.rongIm.startGroupChat(joinCallback.scanListener.activity, joinCallback.groupId, joinCallback.groupId);
        joinCallback.scanListener.activity.finish();
    }

    @Override
    public void onSuccessOnUiThread(GroupInfo groupInfo) {
        if (!this.joinCallback.scanListener.activity.isFinishing() && this.joinCallback.loadingDialog != null) {
            this.joinCallback.loadingDialog.dismiss();
        }
        if (groupInfo != null) {
            // A known group opens with its name as the title.
            RongCloudManager.rongIm.startGroupChat(this.joinCallback.scanListener.activity, this.joinCallback.groupId, groupInfo.getName());
            this.joinCallback.scanListener.activity.finish();
        } else {
            RongCloudManager.rongIm.startGroupChat(this.joinCallback.scanListener.activity, this.joinCallback.groupId, this.joinCallback.groupId);
            this.joinCallback.scanListener.activity.finish();
        }
    }
}
