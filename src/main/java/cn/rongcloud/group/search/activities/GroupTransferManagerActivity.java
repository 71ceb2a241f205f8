/*
 * Lets the user pick another member of a group as its new owner and transfers ownership to them.
 * onCreate fixes the title and calls initData, which reads members from the local database at once
 * while group info is refreshed asynchronously. isDataReady runs after each of those two steps and
 * only passes data to the inherited onDataReady once both fields are set, after first removing the
 * current user from the members. Tapping another member opens a confirmation dialog; confirming
 * runs transferGroupOwner, which on success returns RESULT_OK with a flag extra and finishes.
 */
package cn.rongcloud.group.search.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.contact.R;
import cn.rongcloud.util.Utils;
import cn.rongcloud.widget.GeneralDialog;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;

import java.util.List;

public class GroupTransferManagerActivity extends GroupMemberListActivity {

    /**
     * Members read from the local database; the current user's entry is removed from this same
     * list before it is shown.
     */
    private List<GroupMemberInfo> memberTemp;
    private String title;
    /**
     * Stays null until the asynchronous refresh succeeds, and that is what holds back isDataReady.
     */
    private GroupInfo mGroupInfoTemp;

    private void initData() {
        GroupTask.getInstance().refreshGroupInfo(getTargetId(), new SimpleResultCallback<GroupInfo>() {

            @Override
            public void onSuccessOnUiThread(GroupInfo result) {
                mGroupInfoTemp = result;
                isDataReady();
            }
        });
        memberTemp = GroupTask.getInstance().getGroupMembersFromDb(getTargetId());
        isDataReady();
    }

    /**
     * Called both from the refresh callback and from initData, so whichever call finds both fields
     * non-null is the one that shows the list.
     */
    private void isDataReady() {
        if (mGroupInfoTemp != null && memberTemp != null) {
            for (GroupMemberInfo m : memberTemp) {
                String id = RongCloudManager.rongIm.getCurrentUserId();
                if (id.equals(m.getMemberId())) {
                    // The break is required: continuing a for-each loop after removing from the
                    // list it walks would throw ConcurrentModificationException.
                    memberTemp.remove(m);
                    break;
                }
            }
            onDataReady(mGroupInfoTemp, memberTemp);
        }
    }

    private void transferGroupOwner(String newGroupManagerId) {
        // Without a network the request is never sent; the user only sees a toast.
        if (!Utils.isNetWorkAvailable(this)) {
            Toast.makeText(this, R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
            return;
        }
        GroupTask.getInstance().transferManager(getTargetId(), newGroupManagerId,
                new BooleanCallback() {
                    @Override
                    public void onFalseOnUiThread(RceErrorCode e) {
                        super.onFalseOnUiThread(e);
                        Toast.makeText(GroupTransferManagerActivity.this,
                                getString(R.string.rce_group_owner_transfer_fail), Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onTrueOnUiThread() {
                        Toast.makeText(GroupTransferManagerActivity.this,
                                getString(R.string.rce_group_owner_transfer_success),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // Only success sets this extra and RESULT_OK; on failure the screen stays
                        // open and shows a toast.
                        intent.putExtra("group_owner_transfer_success", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before updateActionBar because the override below reads this field rather than
        // its own argument.
        title  = getString(R.string.rce_group_choose_new_owner);
        updateActionBar(false, null, null, title);
        initData();
    }

    @Override
    public void onGroupMemberItemClick(String memberId) {
        final GroupMemberInfo finalGroupMemberInfo = getGroupMemberInfo(memberId);
        String currentUserId = AppSession.getInstance().getCurrentUserId();
        // Tapping your own entry does nothing, so no dialog can offer a transfer to yourself.
        if (!currentUserId.equals(finalGroupMemberInfo.getMemberId())) {
            GeneralDialog dialog = new GeneralDialog(GroupTransferManagerActivity.this,
                    String.format(getString(R.string.rce_group_owner_transfer_confirm),
                            GroupTask.getInstance().getGroupNickNameFromCache(getTargetId(), finalGroupMemberInfo.getMemberId(), finalGroupMemberInfo.getName())));
            dialog.setPositiveClickListener(new GeneralDialog.OnPositiveClickListener() {
                @Override
                public void onPositiveClick() {
                    transferGroupOwner(finalGroupMemberInfo.getMemberId());
                }
            });
            dialog.show();
        }
    }

    @Override
    public void updateActionBar(boolean showBackIcon, String titleLeft, String titleRight,
            String mTitleCustom) {
        // The title argument is ignored and the field is used instead, so every call, including
        // any from the parent class, shows the choose-new-owner title.
        super.updateActionBar(showBackIcon, titleLeft, titleRight, title);
    }
}
