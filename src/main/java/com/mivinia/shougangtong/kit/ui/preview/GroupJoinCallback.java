/*
 * Receives the result of the membership check that ScanResultClickListener starts for a group QR
 * code. A confirmed member goes straight to the group chat, using the cached group info or, if
 * that is missing, handing over to GroupInfoCallback to fetch it. A non-member is sent to
 * JoinGroupStatusActivity with request code 1, whose result the pager activity uses to close
 * itself.
 */
package com.mivinia.shougangtong.kit.ui.preview;

import android.content.Intent;

import cn.rongcloud.widget.LoadingDialog;

import com.mivinia.shougangtong.kit.ui.group.JoinGroupStatusActivity;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupSingleMemberInfo;

class GroupJoinCallback extends SimpleResultCallback<GroupSingleMemberInfo> {
    final ScanResultClickListener scanListener;
    final String groupId;
    /**
     * Shown by ScanResultClickListener. Dismissed here, or by GroupInfoCallback on the refresh
     * path.
     */
    final LoadingDialog loadingDialog;

    GroupJoinCallback(ScanResultClickListener scanListener, String groupId, LoadingDialog loadingDialog) {
        this.scanListener = scanListener;
        this.groupId = groupId;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onFailOnUiThread(RceErrorCode errorCode) {
        super.onFailOnUiThread(errorCode);
        if (!this.scanListener.activity.isFinishing() && this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }

        // Only a missing membership opens the join screen. Other failures only dismiss the dialog.
        if (RceErrorCode.GROUP_MEMBER_NOT_FOUND == errorCode) {
            Intent intent = new Intent(this.scanListener.activity, JoinGroupStatusActivity.class);
            intent.putExtra("INTENT_JOIN_RESULT", this.scanListener.qrText);
            // Request code 1 matches the check in
            // ConversationPicturesPagerActivity.onActivityResult.
            this.scanListener.activity.startActivityForResult(intent, 1);
        } else if (RceErrorCode.GROUP_NOT_FOUND == errorCode) {
        }
    }

    @Override
    public void onSuccessOnUiThread(GroupSingleMemberInfo memberInfo) {
        // Only a confirmed member goes on to the chat. Any other status only closes the loading
        // dialog.
        if (memberInfo != null && memberInfo.getStatus() == GroupSingleMemberInfo.GroupMemberStatus.MEMBER) {
            // The locally stored group info is tried first to avoid a network refresh.
            GroupInfo groupInfo = GroupTask.getInstance().getGroupInfoFromDb(this.groupId);
            if (groupInfo != null) {
                if (!this.scanListener.activity.isFinishing() && this.loadingDialog != null) {
                    this.loadingDialog.dismiss();
                }
                String title = groupInfo.getName();
                RongCloudManager.rongIm.startGroupChat(this.scanListener.activity, this.groupId, title);
                this.scanListener.activity.finish();
            } else {
                // The loading dialog stays up until GroupInfoCallback receives the refreshed info.
                GroupTask.getInstance().refreshGroupInfo(this.groupId, new GroupInfoCallback(this));
            }
        } else if (!this.scanListener.activity.isFinishing() && this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }

    }
}
