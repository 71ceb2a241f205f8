package com.mivinia.shougangtong.kit.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.qrcode.qrcodemanager.QRCodeManager;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.preview.ConversationPicturesPagerActivity;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupJoinApprovalInfo;
import com.mivinia.shougangtong.lib.model.GroupJoinStatusInfo;
import com.mivinia.shougangtong.lib.model.JoinInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;

import java.util.List;

/**
 * 加入群
 */
public class JoinGroupStatusActivity extends BaseActivity implements View.OnClickListener {
    public static final String INTENT_JOIN_RESULT = "INTENT_JOIN_RESULT";
    /**
     * Optional extra key for description text; when it is empty, the description layout is hidden.
     */
    public static final String INTENT_JOIN_DESC = "INTENT_JOIN_DESC";
    private TextView joinFailedView;
    private LinearLayout createGroupDescLayout, joinSuccessLayout;
    private TextView createGroupDescText;
    private ImageView groupHeadImage;
    private TextView groupNameText;
    private TextView groupNumberText;
    private Button joinButton;
    /**
     * Result code passed to setResult when a join opens the chat directly and the screen finishes.
     */
    public static final int JOIN_SUCCESS = 7;
    //从加群信息中解析出的operatorId
    private String operatorId;
    private String groupId;
    /**
     * Set on the fetch callback's thread in onCreate; loadJoinStatus later reads its manager ID.
     */
    private GroupInfo groupInfo;
    private String joinKey;
    private String joinDesc;
    /**
     * True when the group's join verification is VERIFY_ON; it picks the button labels and whether
     * a successful join ends in the pending state.
     */
    private boolean needsApproval;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_group_join_status_activity);
        initView();
        if (getIntent().getData() != null && getIntent().getData().toString().startsWith("rce://group/join")) {
            joinKey = "key=" + getIntent().getData().toString();
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra(INTENT_JOIN_RESULT)) && getIntent().getStringExtra(INTENT_JOIN_RESULT).startsWith("rce://group/join")) {
            joinKey = "key=" + getIntent().getStringExtra(INTENT_JOIN_RESULT);
        } else
            joinKey = getIntent().getStringExtra(INTENT_JOIN_RESULT);

        joinDesc = getIntent().getStringExtra(INTENT_JOIN_DESC);
        if(TextUtils.isEmpty(joinDesc)) {
            createGroupDescLayout.setVisibility(View.GONE);
        } else {
            createGroupDescLayout.setVisibility(View.VISIBLE);
            createGroupDescText.setText(joinDesc);
        }

        // With no join string, the screen closes before any request is made; the description was
        // already set up above.
        if (TextUtils.isEmpty(joinKey)) {
            finish();
            return;
        }
        // Both IDs are parsed once here and reused by onClick, sendJoinInfo and loadJoinStatus.
        this.groupId = QRCodeManager.parseGroupId(joinKey);
        this.operatorId = QRCodeManager.parseUserId(joinKey);
        // The result callback touches no views directly; every view change is posted to the main
        // handler.
        GroupTask.getInstance().fetchGroupInfoFromServer(groupId, null, false, new ResultCallback<GroupInfo>() {
            @Override
            public void onSuccess(final GroupInfo info) {
                JoinGroupStatusActivity.this.groupInfo = info;
                TaskManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A dismissed group swaps the details layout for the failure text and
                        // makes no capacity request.
                        if (info.getGroupStatus() == GroupTask.GroupStatus.DISMISS) {
                            joinFailedView.setVisibility(View.VISIBLE);
                            joinSuccessLayout.setVisibility(View.GONE);
                        } else {
                            showGroupPortrait(info);
                            // needsApproval is set before the capacity request starts, so it
                            // already holds its value when loadJoinStatus reaches
                            // updateJoinButton.
                            needsApproval = GroupTask.GroupJoinVerify.VERIFY_ON == info.getJoinVerify();
                            groupNameText.setText(info.getName());
                            groupNumberText.setText(String.format(getString(R.string.rce_group_has_members),info.getMemberCnt().toString()));
                            // Asks for the group's member limit; the button only gets its click
                            // listener from this callback.
                            LoginManager.getInstance().fetchImGroupMaxCount(JoinGroupStatusActivity.this, groupId, new MineOkGoStringCallBack() {
                                @Override
                                public void onError(String error) {
                                    super.onError(error);
                                    if (!TextUtils.isEmpty(error)) {
                                        ToastUtils.showShort(error);
                                    }

                                }
                                @Override
                                public void onSuccess(String code, String data) {
                                    // If data is empty or has no maxCount key, nothing else
                                    // happens: the button keeps its layout state and gets no
                                    // listener.
                                    if(!TextUtils.isEmpty(data)){
                                        //data Json数据
                                        JSONObject jsonObject = JSON.parseObject(data);
                                        if (jsonObject!=null && jsonObject.containsKey("maxCount")) {
                                            //群组上限
                                            int groupMaxCount = jsonObject.getIntValue("maxCount");
                                            //剩余可加入人数
                                            int groupCanJoinCount = groupMaxCount - info.getMemberCnt();
                                            if(groupCanJoinCount<=0){
                                                joinButton.setText("群组人数已达上限");
                                                joinButton.setEnabled(false);
                                            }else{
                                                loadJoinStatus();
                                                joinButton.setOnClickListener(JoinGroupStatusActivity.this);
                                            }
                                        }
                                    }

                                }
                            });
                        }
                    }
                });
            }
            @Override
            public void onFail(RceErrorCode errorCode) {
                // Only GROUP_NOT_FOUND shows the failure view; any other error leaves the screen
                // as it is.
                if (RceErrorCode.GROUP_NOT_FOUND == errorCode)
                    TaskManager.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            joinFailedView.setVisibility(View.VISIBLE);
                            joinSuccessLayout.setVisibility(View.GONE);
                        }
                    });
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(getString(R.string.rce_join_the_group));
        actionBar.setOptionVisible(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Fetches the group again so the dismissal and permission checks, and the name passed to
        // the chat, use the current server state rather than the info from onCreate.
        GroupTask.getInstance().fetchGroupInfoFromServer(groupId, null, false, new ResultCallback<GroupInfo>() {
            @Override
            public void onSuccess(final GroupInfo info) {
                if (info.getGroupStatus() == GroupTask.GroupStatus.DISMISS) {
                    TaskManager.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(JoinGroupStatusActivity.this, R.string.rce_dismiss_group_prompt, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (info.getPermissionLevelForInviteMember() == 7 || operatorId.equals(info.getManagerId())) {
                    final JoinInfo joinInfo = new JoinInfo();
                    joinInfo.setOperatorId(operatorId);
                    //扫一扫
                    if (joinKey.contains("code")) {
                        joinInfo.setType(JoinInfo.ActionType.SCANNER);
                    }
                    //群聊邀请
                    else if (joinKey.contains("groupInvite")) {
                        joinInfo.setType(JoinInfo.ActionType.GROUP_INVITE);
                    } else {
                        joinInfo.setType(JoinInfo.ActionType.UNKNOWN);
                    }
                    // A cached staff name is used if present; otherwise it is loaded, and if that
                    // load fails the join is still sent without an operator name.
                    StaffInfo staffInfo = StaffManager.getInstance().getStaffInfo(operatorId);
                    if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getName())) {
                        joinInfo.setOperatorName(staffInfo.getName());
                        sendJoinInfo(info, new Gson().toJson(joinInfo));
                    } else {
                        StaffManager.getInstance().loadStaffInfo(operatorId, new SimpleResultCallback<StaffInfo>() {
                            @Override
                            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                                joinInfo.setOperatorName(staffInfo.getName());
                                sendJoinInfo(info, new Gson().toJson(joinInfo));
                            }

                            @Override
                            public void onFailOnUiThread(RceErrorCode errorCode) {
                                super.onFailOnUiThread(errorCode);
                                sendJoinInfo(info, new Gson().toJson(joinInfo));
                            }
                        });
                    }
                } else {
                    TaskManager.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(JoinGroupStatusActivity.this, R.string.rce_group_manager_only_invite, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                TaskManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(JoinGroupStatusActivity.this, R.string.rce_network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // The groupInfo parameter shadows the field, so the result handling uses the freshly
            // fetched info.
            private void sendJoinInfo(final GroupInfo groupInfo, String _joinInfo) {
                GroupTask.getInstance().joinGroup(groupId, _joinInfo, new BooleanCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        // An approval group joined through a non-manager inviter leaves a pending
                        // request, so the button switches to the disabled "applied" state.
                        // Otherwise the chat opens and the screen finishes with JOIN_SUCCESS.
                        if (needsApproval && !operatorId.equals(groupInfo.getManagerId())) {
                            updateJoinButton(false);
                        } else {
                            RongCloudManager.rongIm.startGroupChat(JoinGroupStatusActivity.this, groupId, groupInfo.getName());
                            setResult(JOIN_SUCCESS,new Intent(JoinGroupStatusActivity.this, ConversationPicturesPagerActivity.class));
                            finish();
                        }
                    }

                    @Override
                    public void onFalseOnUiThread(RceErrorCode errorCode) {
                        super.onFalseOnUiThread(errorCode);
                        // Only GROUP_STAFF_NOT_IN_GROUP gets a toast here; other codes get no
                        // message from this method.
                        if (errorCode == RceErrorCode.GROUP_STAFF_NOT_IN_GROUP) {
                            Toast.makeText(JoinGroupStatusActivity.this, R.string.rce_current_staff_not_in_group, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

    }



    /**
     * Must run right after setContentView, since every other method uses these view fields.
     */
    private void initView() {
        joinFailedView = (TextView) findViewById(R.id.rce_join_failed);
        createGroupDescLayout = (LinearLayout) findViewById(R.id.ll_create_group_desc);
        createGroupDescText = (TextView) findViewById(R.id.tv_create_group_desc);
        joinSuccessLayout = (LinearLayout) findViewById(R.id.rce_join_success);
        groupHeadImage = (ImageView) findViewById(R.id.rce_join_group_head);
        groupNameText = (TextView) findViewById(R.id.rce_join_group_name);
        groupNumberText = (TextView) findViewById(R.id.rce_join_group_number);
        joinButton = (Button) findViewById(R.id.rce_join_status);

    }

    /**
     * Decides the button state from the current user's join status. Pending disables the button as
     * "applied"; approved enables it. With no entry or any other status, a manager inviter gets
     * the plain join label, and any other inviter gets the label chosen by needsApproval. A failed
     * request also enables the button.
     */
    private void loadJoinStatus() {

        GroupTask.getInstance().getGroupJoinStatuses(groupId, new ResultCallback<List<GroupJoinStatusInfo>>() {
            @Override
            public void onSuccess(List<GroupJoinStatusInfo> statusInfos) {

                if (statusInfos.size() > 0) {
                    // Only the first status entry is considered, and its receiver status decides
                    // the result.
                    GroupJoinApprovalInfo.GroupJoinApprovalStatus status = statusInfos.get(0).getReceiverStatus();
                    if (status.equals(GroupJoinApprovalInfo.GroupJoinApprovalStatus.PENDING_APPROVAL)) {
                        updateJoinButton(false);
                        return;
                    } else if (status.equals(GroupJoinApprovalInfo.GroupJoinApprovalStatus.APPROVED)) {
                        updateJoinButton(true);
                        return;
                    }
                }
                // Reads the groupInfo field set in onCreate's fetch; the manager path skips
                // approval wording, matching sendJoinInfo, which skips the pending state for a
                // manager inviter.
                if (operatorId.equals(groupInfo.getManagerId())) {
                    // 邀请人为群主时可直接加群
                    TaskManager.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            joinButton.setText(R.string.rce_join_the_group);
                            joinButton.setEnabled(true);
                        }
                    });
                } else {
                    updateJoinButton(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                // When the status can't be loaded, the button is still enabled, with the label
                // chosen by needsApproval.
                updateJoinButton(true);
            }
        });
    }

    /**
     * Builds a JoinInfo JSON with the operator ID and type SCANNER. Serialization happens at the
     * return, so the returned string carries the operator name only if it was already in the staff
     * cache at call time.
     */
    private String buildJoinInfoJson(String operatorId) {
        final JoinInfo joinInfo = new JoinInfo();
        joinInfo.setOperatorId(operatorId);
        StaffInfo staffInfo = StaffManager.getInstance().getStaffInfo(operatorId);
        if (null != staffInfo && !TextUtils.isEmpty(staffInfo.getName())) {
            joinInfo.setOperatorName(staffInfo.getName());
            joinInfo.setType(JoinInfo.ActionType.SCANNER);
        }
        StaffManager.getInstance().loadStaffWithFallback(operatorId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                joinInfo.setOperatorName(staffInfo.getName());
            }
        }, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                joinInfo.setOperatorName(staffInfo.getName());
            }
        });
        // The type ends up as SCANNER whether or not the cache held a name.
        joinInfo.setType(JoinInfo.ActionType.SCANNER);
        return new Gson().toJson(joinInfo);
    }

    /**
     * A null info or an empty portrait URL leaves the image view as the layout sets it.
     */
    private void showGroupPortrait(GroupInfo groupInfo) {
        if (groupInfo == null)
            return;
        String portraitUrl = groupInfo.getPortraitUrl();
        if (!TextUtils.isEmpty(portraitUrl)) {
            ImageLoader.getInstance().displayImage(portraitUrl, groupHeadImage);
        }
    }

    /**
     * Posts to the main handler so network callbacks can call it from any thread. needsApproval is
     * read when the runnable runs, not when it is posted. false always means disabled with the
     * "applied" label; true enables the button with either the apply label or the join label.
     */
    private void updateJoinButton(final boolean canJoin) {
        TaskManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (canJoin) {
                    joinButton.setEnabled(true);
                    if (needsApproval) {
                        joinButton.setText(R.string.rce_join_group_apply);
                    } else {
                        joinButton.setText(R.string.rce_join_the_group);
                    }
                } else {
                    joinButton.setEnabled(false);
                    joinButton.setText(R.string.rce_join_group_applied);
                }
            }
        });
    }
}
