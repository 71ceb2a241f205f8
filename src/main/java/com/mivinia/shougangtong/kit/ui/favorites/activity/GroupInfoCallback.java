/*
 * Finishes the QR group-join flow once the group details have been refreshed, for a user already
 * confirmed as a member. GroupMemberCallback creates it only when the group is missing from the
 * local database. On both success and failure it closes the loading dialog, opens the group chat
 * and finishes the picture viewer, so the user always ends up in the chat. It reads the activity,
 * group id and dialog through memberCallback.
 */
package com.mivinia.shougangtong.kit.ui.favorites.activity;

import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.GroupInfo;

class GroupInfoCallback extends SimpleResultCallback<GroupInfo> {
    final GroupMemberCallback memberCallback;

    GroupInfoCallback(GroupMemberCallback groupMemberCallback) {
        this.memberCallback = groupMemberCallback;
    }

    @Override
    public void onFailOnUiThread(RceErrorCode errorCode) {
        super.onFailOnUiThread(errorCode);
        // The dialog is dismissed only while the viewer is not finishing.
        if (!memberCallback.optionsListener.pagerActivity.isFinishing() && memberCallback.loadingDialog != null)
            memberCallback.loadingDialog.dismiss();
        RongCloudManager.rongIm.startGroupChat(memberCallback.optionsListener.pagerActivity, memberCallback.groupId, memberCallback.groupId);
        memberCallback.optionsListener.pagerActivity.finish();
    }

    @Override
    public void onSuccessOnUiThread(GroupInfo groupInfo) {
        if (!memberCallback.optionsListener.pagerActivity.isFinishing() && memberCallback.loadingDialog != null)
            memberCallback.loadingDialog.dismiss();
        // A null GroupInfo falls back to the group id as the title, the same as the failure path.
        if (groupInfo != null) {
            RongCloudManager.rongIm.startGroupChat(memberCallback.optionsListener.pagerActivity, memberCallback.groupId, groupInfo.getName());
        } else {
            RongCloudManager.rongIm.startGroupChat(memberCallback.optionsListener.pagerActivity, memberCallback.groupId, memberCallback.groupId);
        }
        memberCallback.optionsListener.pagerActivity.finish();
    }
}
