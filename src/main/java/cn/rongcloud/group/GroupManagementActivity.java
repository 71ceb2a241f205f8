/*
 * Android screen where a group manager changes group settings and can give up or end the group. On
 * create it registers with EventBus, reads the group id from the intent, wires the switches and
 * rows, and loads the current switch states from GroupTask. Each setting change is sent through
 * the GroupTask singleton, and its callbacks run on the UI thread. Ownership transfer and
 * dismissal end the screen and report back to the caller through setResult extras. A
 * GroupInfoUpdateEvent telling the current user they are no longer manager shows a prompt that can
 * only close the screen.
 */
package cn.rongcloud.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.Const;
import cn.rongcloud.contact.R;
import cn.rongcloud.group.search.activities.GroupTransferManagerActivity;
import cn.rongcloud.util.Utils;
import cn.rongcloud.widget.GeneralDialog;
import cn.rongcloud.widget.ListItemSwitchButton;
import cn.rongcloud.widget.ListItemTextView;
import cn.rongcloud.widget.LoadingDialog;
import cn.rongcloud.widget.PromptDialog;

import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupJoinApprovalInfo;

import io.rong.eventbus.EventBus;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class GroupManagementActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = GroupManagementActivity.class.getSimpleName();
    private String groupId;
    /**
     * Set only when setMemberInvitePermission succeeds, never from the loaded group info, so it
     * stays false unless the owner-only switch is changed successfully on this screen.
     */
    private boolean ownerOnly;
    private ListItemSwitchButton groupOwnerOnlySwitchButton;
    private ListItemTextView livGroupMute;
    private ListItemTextView livGroupManageTransfer;
    private ListItemTextView livGroupDismiss;
    private ListItemSwitchButton groupValidationSwitch;

    /**
     * Sends each change of the owner-only switch to the server; on failure only the base callback
     * runs and ownerOnly keeps its old value.
     */
    private CompoundButton.OnCheckedChangeListener groupOwnerOnlyChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            GroupTask.getInstance().setMemberInvitePermission(groupId, isChecked, new BooleanCallback() {
                @Override
                public void onFalseOnUiThread(RceErrorCode errorCode) {
                    super.onFalseOnUiThread(errorCode);
                }

                @Override
                public void onTrueOnUiThread() {
                    // isChecked is captured from the enclosing listener call, so this records the
                    // value that the server accepted.
                    ownerOnly = isChecked;
                }
            });
        }
    };

    /**
     * Nothing extra is stored; after recreation groupId is read again from the intent and
     * ownerOnly starts as false.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 92 is the request code used when starting the transfer screen in onClick, so only that
        // screen's reply is handled here.
        if (resultCode == RESULT_OK && requestCode == 92 && data != null) {
            boolean result = data.getBooleanExtra("group_owner_transfer_success", false);
            if (result) {
                // The result intent is set only when ownerOnly is true; otherwise the screen
                // finishes without setting a result here.
                if (ownerOnly) {
                    Intent intent = new Intent();
                    intent.putExtra("group_owner_transfer_success", true);
                    intent.putExtra("group_owner_only", ownerOnly);
                    setResult(RESULT_OK, intent);
                }
                // Unregistering before finish stops further group events from reaching this screen
                // while it closes.
                EventBus.getDefault().unregister(this);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // The action bar shows only the title, with its option button hidden.
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(getResources().getString(R.string.rce_group_management));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_module_activity_group_management);

        // Must stay paired with the unregister in onDestroy, or the bus keeps a reference to this
        // activity.
        EventBus.getDefault().register(this);

        // Every server call and the event filter in onEventMainThread use this id.
        groupId = getIntent().getStringExtra(Const.GROUP_ID);

        initViews();
    }

    private void initViews() {
        groupOwnerOnlySwitchButton = findViewById(R.id.groupOwnerOnly);
        groupValidationSwitch = findViewById(R.id.groupJoinValidation);
        livGroupMute = findViewById(R.id.groupMute);
        livGroupManageTransfer = findViewById(R.id.groupManagerTransfer);
        livGroupDismiss = findViewById(R.id.groupDismiss);
        // The owner-only switch reports state changes, while the validation switch below reports
        // clicks and reads its own state in the click handler.
        groupOwnerOnlySwitchButton.setSwitchButtonChangedListener(groupOwnerOnlyChangedListener);
        livGroupMute.setOnClickListener(this);
        livGroupManageTransfer.setOnClickListener(this);
        livGroupDismiss.setOnClickListener(this);
        groupValidationSwitch.setSwitchButtonClickListener(groupValidationClickListener);
        // Sets both switches from server data once the views exist, since the callbacks write
        // straight to these fields.
        setGroupJoinButtonStatus();
    }

    /**
     * Issues two independent requests that both set the owner-only switch; whichever answers last
     * decides its state. Only the refresh request also sets the join-validation switch.
     */
    private void setGroupJoinButtonStatus() {
        GroupTask.getInstance().refreshGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
            }

            @Override
            public void onSuccessOnUiThread(GroupInfo info) {
                // The switch shows on when canPublishAndInvite is true for the loaded info, and
                // off otherwise.
                if (GroupTask.getInstance().canPublishAndInvite(info)) {
                    groupOwnerOnlySwitchButton.setCheckedImmediately(true);
                } else {
                    groupOwnerOnlySwitchButton.setCheckedImmediately(false);
                }
                // Any value other than VERIFY_ON shows the validation switch as off.
                if (info.getJoinVerify() == GroupTask.GroupJoinVerify.VERIFY_ON) {
                    groupValidationSwitch.setCheckedImmediately(true);
                } else {
                    groupValidationSwitch.setCheckedImmediately(false);
                }
            }
        });
        GroupTask.getInstance().fetchGroupInfo(groupId, null, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo info) {
                if (GroupTask.getInstance().canPublishAndInvite(info)) {
                    groupOwnerOnlySwitchButton.setCheckedImmediately(true);
                } else {
                    groupOwnerOnlySwitchButton.setCheckedImmediately(false);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id; a click on any other view does nothing.
        if (v.getId() == R.id.groupMute) {
            Intent intent = new Intent(this, GroupMuteActivity.class);
            intent.putExtra(Const.GROUP_ID, groupId);
            startActivity(intent);
        } else if (v.getId() == R.id.groupManagerTransfer) {
            Intent intent = new Intent(this, GroupTransferManagerActivity.class);
            intent.putExtra(Const.TARGET_ID, groupId);
            // Started for a result so onActivityResult can close this screen after a successful
            // transfer.
            startActivityForResult(intent, 92);
        } else if (v.getId() == R.id.groupDismiss) {
            // Dismissal runs only after the user confirms it with the positive button.
            GeneralDialog dialog = new GeneralDialog(this, getString(R.string.rce_group_dismiss_confirm), getString(R.string.rce_dismiss_this_group_dialog));
            dialog.setPositiveClickListener(new GeneralDialog.OnPositiveClickListener() {
                @Override
                public void onPositiveClick() {
                    // 解散群组
                    dismissGroup();
                }
            }); dialog.show();
        }
    }

    private void dismissGroup() {
        // When there is no network, only a toast is shown and no loading dialog or request is
        // made.
        if (Utils.isNetWorkAvailable(this)) {
            final LoadingDialog loadingDialog = LoadingDialog.create(this);
            loadingDialog.show();
            GroupTask.getInstance().dismissGroup(this.groupId, new BooleanCallback() {

                @Override
                public void onFalseOnUiThread(RceErrorCode errorCode) {
                    super.onFalseOnUiThread(errorCode);
                    // Both callbacks close the loading dialog before the toast, so it never stays
                    // on screen after a reply.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(GroupManagementActivity.this, getString(R.string.rce_group_dismiss_fail), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTrueOnUiThread() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(GroupManagementActivity.this, getString(R.string.rce_group_dismiss_success), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("group_dismiss_success", true);
                    // Tells the caller the group is gone through the group_dismiss_success extra,
                    // then closes this screen.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            Toast.makeText(this, R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A field initializer, so it exists before initViews attaches it to the validation switch.
     */
    View.OnClickListener groupValidationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the switch after the click, so the new position is sent; for example, tapping
            // an off switch sends VERIFY_ON.
            GroupTask.GroupJoinVerify groupJoinVerify = groupValidationSwitch.isChecked() ?
                    GroupTask.GroupJoinVerify.VERIFY_ON : GroupTask.GroupJoinVerify.VERIFY_OFF;
            setGroupJoinVerifyStatus(groupId, groupJoinVerify);
        }
    };

    private void setGroupJoinVerifyStatus(String groupId, final GroupTask.GroupJoinVerify groupJoinVerify) {
        // On failure only the base callback runs; the switch is not set back.
        GroupTask.getInstance().setJoinVerify(groupId, groupJoinVerify, new BooleanCallback() {
            @Override
            public void onTrueOnUiThread() {
                // 只有关闭群进群验证的时候，才清聊天记录
                if (groupJoinVerify == GroupTask.GroupJoinVerify.VERIFY_OFF) {
                    //清空群审批聊天记录
                    GroupTask.getInstance().getJoinApprovals(new SimpleResultCallback<List<GroupJoinApprovalInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<GroupJoinApprovalInfo> joinApprovalInfos) {
                            // Approval history is cleared only when no join approvals are left;
                            // for example, with two approvals still listed nothing is cleared.
                            if (joinApprovalInfos == null || joinApprovalInfos.size() == 0) {
                                // Clears the private conversation with the approval robot id from
                                // FeatureConfigManager, and passes no callback.
                                RongCloudManager.rongIm.clearMessages(Conversation.ConversationType.PRIVATE, FeatureConfigManager.getInstance().getApprovalRobotId(), null);
                            }
                        }
                    });

                }
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                super.onFalseOnUiThread(errorCode);
            }
        });

    }

    /**
     *================在线同步通知====================================================================================
     **/
    public void onEventMainThread(Event.GroupInfoUpdateEvent event) {
        // Called on the main thread by EventBus for each group info update posted while this
        // screen is registered.
        GroupInfo groupInfo = event.getGroupInfo();
        // Only a change of manager for this screen's own group is handled; other updates are
        // ignored.
        if (event.isGroupManagerChanged() && groupId.equals(groupInfo.getId())) {
            // Acts only when the current user is no longer the manager; if they became the
            // manager, nothing happens.
            if (!RongCloudManager.rongIm.getCurrentUserId().equals(groupInfo.getManagerId())) {
                // 群主转让通知
                PromptDialog dialog = PromptDialog.newInstance(this, getString(R.string.rce_group_owner_transfer_success));
                dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        finish();
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
                // Back press and touches outside cannot close the prompt, and the negative button
                // does nothing, so only the positive button closes the screen.
                dialog.disableCancel();
                dialog.setCancelable(false);
                dialog.show();

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Also runs after a successful transfer, which already unregistered in onActivityResult.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
