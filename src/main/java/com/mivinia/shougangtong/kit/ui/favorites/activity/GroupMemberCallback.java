/*
 * Handles the result of checking whether the current user belongs to the group in a scanned QR
 * code. If the member is not found, it opens the join screen with the raw QR text. If the user is
 * a MEMBER, it opens the group chat using the group name from the local database, or hands off to
 * GroupInfoCallback to refresh the group first. It shares optionsListener, groupId and
 * loadingDialog with that callback, which dismisses the dialog in its own turn.
 */
package com.mivinia.shougangtong.kit.ui.favorites.activity;

import android.content.Intent;

import cn.rongcloud.widget.LoadingDialog;

import com.mivinia.shougangtong.kit.ui.group.JoinGroupStatusActivity;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupSingleMemberInfo;

class GroupMemberCallback extends SimpleResultCallback<GroupSingleMemberInfo> {
    final OptionsClickListener optionsListener;
    final String groupId;
    /**
     * May be null; every dismiss checks for null and also skips when the viewer is already
     * finishing.
     */
    final LoadingDialog loadingDialog;

    GroupMemberCallback(OptionsClickListener optionsClickListener, String s, LoadingDialog loadingDialog) {
        this.optionsListener = optionsClickListener;
        this.groupId = s;
        this.loadingDialog = loadingDialog;

    }

    @Override
    public void onFailOnUiThread(RceErrorCode errorCode) {
        super.onFailOnUiThread(errorCode);
        if (!optionsListener.pagerActivity.isFinishing() && loadingDialog != null)
            loadingDialog.dismiss();
        // The join screen gets the original QR text, not the parsed id. Request code 1 is the
        // viewer's REQUEST_JOIN_GROUP, so a successful join closes the viewer through its
        // onActivityResult.
        if (RceErrorCode.GROUP_MEMBER_NOT_FOUND == errorCode) {
            Intent intent = new Intent(optionsListener.pagerActivity, JoinGroupStatusActivity.class);
            intent.putExtra("INTENT_JOIN_RESULT", optionsListener.qrText);
            optionsListener.pagerActivity.startActivityForResult(intent, 1);
        } else if (RceErrorCode.GROUP_NOT_FOUND == errorCode) {
            // 群不存在时不做处理
        }
    }

    @Override
    public void onSuccessOnUiThread(GroupSingleMemberInfo groupSingleMemberInfo) {
        // Only a non-null result with status MEMBER leads anywhere. Any other status, or null,
        // just closes the dialog.
        if (groupSingleMemberInfo != null) {
            if (groupSingleMemberInfo.getStatus() == GroupSingleMemberInfo.GroupMemberStatus.MEMBER) {
                GroupInfo groupInfo = GroupTask.getInstance().getGroupInfoFromDb(groupId);
                if (groupInfo != null) {
                    if (!optionsListener.pagerActivity.isFinishing() && loadingDialog != null)
                        loadingDialog.dismiss();
                    String groupName = groupInfo.getName();
                    RongCloudManager.rongIm.startGroupChat(optionsListener.pagerActivity, groupId, groupName);
                    optionsListener.pagerActivity.finish();
                    return;
                }
                // 群信息没有，重新获取群信息
                GroupTask.getInstance().refreshGroupInfo(groupId,
                        new GroupInfoCallback(this));
                return;
            }
        }
        if (!optionsListener.pagerActivity.isFinishing() && loadingDialog != null)
            loadingDialog.dismiss();
    }
}
