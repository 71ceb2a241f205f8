/*
 * Edit-mode member screen built on the base list. It fetches the group, then the member list from
 * the server, and passes both to onDataReady once both are set. Members are checked or unchecked
 * from list rows or from the removed-members strip, and every toggle goes through
 * switchCheckStatus on checkedList. That list drives the check state, the strip contents and the
 * bottom bar's visibility. Confirming removal sends the checked ids to the server and finishes
 * with RESULT_OK on success. Presence notifications are merged with the cached per-member status
 * map before a single status is pushed to the list.
 */
package cn.rongcloud.group.search.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.R;
import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.group.search.adapters.RemovedMembersRecyclerAdapter;
import cn.rongcloud.picker.organization.CheckStatus;
import cn.rongcloud.widget.LoadingDialog;
import cn.rongcloud.widget.PromptDialog;

import com.blankj.utilcode.util.ToastUtils;
import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.PresenceManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.message.PresenceNotificationMessage;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;
import com.mivinia.shougangtong.lib.model.GroupSingleMemberInfo;
import com.mivinia.shougangtong.lib.model.LoginStatus;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserType;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.GroupUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑模式的群成员列表类，该类继承{@link GroupMemberListActivity}
 * * 实现了成员选择与移除等操作
 */
public class GroupMemberListEditActivity extends GroupMemberListActivity implements RemovedMembersRecyclerAdapter.RemoveRecycleItemClickListener {
    /**
     * Staging field for isDataReady. Both this and mGroupInfoTemp must be non-null before
     * onDataReady runs.
     */
    private List<GroupMemberInfo> memberTemp;
    private GroupInfo mGroupInfoTemp;
    private RemovedMembersRecyclerAdapter removeMembersRecyclerAdapter;
    /**
     * Holds the checked ids in the order they were checked. The same list is given to the strip
     * adapter and sent to removeMembers.
     */
    private ArrayList<String> checkedList = new ArrayList<>(); //选中的成员列表
    private View bottomLayout;
    /**
     * Computed after the group loads. updateActionBar always shows this field instead of its title
     * argument.
     */
    private String title;
    /**
     * Each member id from the server list, stored once. These ids are unsubscribed from presence
     * in onDestroy.
     */
    private ArrayList<String> subscribeTargetIds;
    /**
     * Presence keyed by member id and then by status title. PresenceCallback fills it, and the
     * presence event handler reads it.
     */
    HashMap<String, HashMap<String, LoginStatus>> loginEntityMap;
    /**
     * Pending resubscribe task set by PresenceCallback and removed from the main handler in
     * onDestroy.
     */
    Runnable reSubscribe;


    private void initData() {

        // Chains three loads: group info from the server, members from the local database, then
        // members from the server. The database list is replaced by the server list before
        // isDataReady runs, so onDataReady receives the server members. A failure at either server
        // step only shows a toast.
        GroupTask.getInstance().refreshGroupInfo(getTargetId(), new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                ToastUtils.showShort(errorCode.toString());
            }

            @Override
            public void onSuccessOnUiThread(GroupInfo groupInfo) {
                mGroupInfoTemp = groupInfo;
                // In select mode the title is the fixed remove-members text. Otherwise the member
                // count is formatted into the members string, so a count of 12 fills its
                // placeholder with 12.
                if (isSelected()) {
                    title = getString(R.string.rce_remove_group_member);
                } else {
                    title = String.format(getString(R.string.rce_group_members), mGroupInfoTemp.getMemberCnt());
                }
                updateActionBar(false, null, null, title);
                List<GroupMemberInfo> groupMembersLocal = GroupTask.getInstance().getGroupMembersFromDb(getTargetId());
                memberTemp = groupMembersLocal;

                GroupTask.getInstance().getGroupMembersFromServer(getTargetId(), new ResultCallback<List<GroupMemberInfo>>() {
                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        Log.e(GroupMemberListEditActivity.class.getSimpleName(), errorCode.toString());
                        ToastUtils.showShort(errorCode.toString());
                    }

                    @Override
                    public void onSuccess(final List<GroupMemberInfo> groupMembers) {
                        // Keeps each member id once, in server order, for the presence
                        // subscription list.
                        subscribeTargetIds = new ArrayList<>();
                        for (GroupMemberInfo groupMemberInfo : groupMembers) {
                            if (!subscribeTargetIds.contains(groupMemberInfo.getMemberId())) {
                                subscribeTargetIds.add(groupMemberInfo.getMemberId());
                            }
                        }
                        memberTemp = groupMembers;
                        isDataReady();
                        subscribeLoginStatus();
                    }
                });
            }
        });
    }

    final void subscribeLoginStatus() {
    }

    /**
     * Puts a horizontal RecyclerView for the checked members inside the container frame and wires
     * the remove button. The button asks for confirmation first, and the loading dialog is
     * dismissed on either outcome.
     */
    private void initRemovedMemberRecycler() {
        bottomLayout = findViewById(R.id.tag_relative_layout_container);
        FrameLayout frameLayout = findViewById(R.id.tag_recycler_view_container);
        TextView removeButton = findViewById(R.id.tag_delete_container);
        RecyclerView recyclerView = new RecyclerView(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        frameLayout.addView(recyclerView);
        removeMembersRecyclerAdapter = new RemovedMembersRecyclerAdapter(this, this);
        removeMembersRecyclerAdapter.setData(checkedList);
        recyclerView.setAdapter(removeMembersRecyclerAdapter);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptDialog.newInstance(GroupMemberListEditActivity.this, "", getString(R.string.rce_remove_selected_member))
                        .setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                            @Override
                            public void onPositiveButtonClicked() {
                                final LoadingDialog dialog = LoadingDialog.create(GroupMemberListEditActivity.this).show();
                                // Sends the whole checkedList. On success the screen returns
                                // RESULT_OK with an empty intent and closes. On failure it stays
                                // open with the selection intact.
                                GroupTask.getInstance().removeMembers(getTargetId(), checkedList, new BooleanCallback() {
                                    @Override
                                    public void onFalseOnUiThread(RceErrorCode errorCode) {
                                        super.onFalseOnUiThread(errorCode);
                                        dialog.dismiss();
                                        Toast.makeText(GroupMemberListEditActivity.this, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onTrueOnUiThread() {
                                        dialog.dismiss();
                                        Toast.makeText(GroupMemberListEditActivity.this, R.string.rce_remove_success, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onNegativeButtonClicked() {

                            }
                        }).show();
            }
        });
    }

    /**
     * Calls onDataReady only when both the group info and the member list are set.
     */
    private void isDataReady() {
        if (mGroupInfoTemp != null && memberTemp != null) {
            onDataReady(mGroupInfoTemp, memberTemp);
        }
    }

    @Override
    public CheckStatus getGroupMemberCheckStatus(String groupUserId) {
        // Never returns null here, so switchCheckStatus always takes one of its two branches.
        return checkedList.contains(groupUserId) ? CheckStatus.CHECKED : CheckStatus.UN_CHECKED;
    }

    @Override
    public void notifyDateSetChanged() {
        // updateBottomLayout runs synchronously and touches a view, so this override must be
        // called on the main thread. The strip adapter refresh is posted, like the fragment
        // refresh.
        super.notifyDateSetChanged();
        updateBottomLayout();
        TaskManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                removeMembersRecyclerAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate builds the fragments from the Intent before initData can lead to
        // onDataReady. The guard is needed because onDataReady also registers with the bus.
        super.onCreate(savedInstanceState);
        initData();
        initRemovedMemberRecycler();
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Wraps the teardown calls so that an exception from unsubscribing, removing the callback
        // or unregistering is logged instead of thrown.
        try {
            if (subscribeTargetIds != null) {
                PresenceManager.getInstance().unsubscribe(subscribeTargetIds);
            }
            if (reSubscribe != null) {
                TaskManager.getInstance().getMainHandler().removeCallbacks(reSubscribe);
            }
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            Log.e(GroupMemberListEditActivity.class.getSimpleName(), e.toString());
        }
    }

    /**
     * 收到在线状态通知消息
     */
    public void onEventMainThread(final PresenceNotificationMessage presenceMessage) {
        // Merges the notified status into the member's cached map and shows that member's newest
        // non-offline status. For example, a cache of {pc: online at 10} plus a mobile offline
        // status at 20 leaves the member online at 10. If every entry is offline, the notified
        // status itself is shown. When no cached map exists, a new one is used for this message
        // only and is not stored in loginEntityMap.
        if (presenceMessage == null) {
            return;
        }
        Log.e(GroupMemberListEditActivity.class.getSimpleName(), "presenceMessage_" + presenceMessage.getTargetId());
        //收到在线状态对象数据
        LoginStatus newLoginStatus = new LoginStatus(presenceMessage.getTitle(), LoginStatus.LOGIN_STATUS.fromString(presenceMessage.getValue()), presenceMessage.getUpdateDt());
        HashMap<String, LoginStatus> loginMap = loginEntityMap != null ? loginEntityMap.get(presenceMessage.getTargetId()) : null;
        if (loginMap == null) {
            loginMap = new HashMap<>();
        }
        //添加该通知类触发的在线状态刷新
        loginMap.put(presenceMessage.getTitle(), newLoginStatus);
        //获取所有订阅类型中时间最新的非离线在线状态
        LoginStatus maxTimeStatus = null;
        for (Map.Entry<String, LoginStatus> entry : loginMap.entrySet()) {
            LoginStatus loginStatus = entry.getValue();
            // When timestamps are equal, the entry met first in map iteration is kept.
            if (LoginStatus.LOGIN_STATUS.offline != loginStatus.getStatus()
                    && (maxTimeStatus == null || loginStatus.getUpdateDt() > maxTimeStatus.getUpdateDt())) {
                maxTimeStatus = loginStatus;
            }
        }
        //设置最终执行在线状态
        LoginStatus finalLoginStatus = maxTimeStatus != null ? maxTimeStatus : newLoginStatus;
        onMemberLoginStatusChanged(presenceMessage.getTargetId(), finalLoginStatus);

    }

    @Override
    public void onGroupMemberItemCheck(String groupUserId, boolean checked) {
        // The checked flag is ignored, and the current state in checkedList decides the toggle.
        switchCheckStatus(groupUserId);
    }

    @Override
    public void onGroupMemberItemClick(String userId) {
        // Opens the member's detail screen right away. The nickname refresh completes later on its
        // own.
        startStaffDetail(getMemberInfoById(userId));
    }

    @Override
    public void onRemoveRecycleItemClick(String deleteUserId) {
        // Removing an item from the strip unchecks that member, just as unchecking the row does.
        switchCheckStatus(deleteUserId);
    }

    @Override
    protected int onResolveContentLayout() {
        return R.layout.rce_module_search_group_activity_layout;
    }

    /**
     * 根据当前的状态切换 CHECK 状态，直接影响 Adapter 的刷新
     */
    public void switchCheckStatus(String targetId) {
        // Toggles the id: a checked id is removed and an unchecked one appended. The list, the
        // strip and the bottom bar are then refreshed.
        CheckStatus checkStatus = getGroupMemberCheckStatus(targetId);
        switch (checkStatus) {
            case CHECKED:
                checkedList.remove(targetId);
                break;
            case UN_CHECKED:
                checkedList.add(targetId);
                break;
        }
        notifyDateSetChanged();
    }

    @Override
    public void updateActionBar(boolean showIndicator, String backText, String rightText, final String title) {
        // Always shows this.title, so the title argument has no effect. The field stays null until
        // the group has loaded.
        super.updateActionBar(showIndicator, backText, rightText, this.title);

    }

    private void startStaffDetail(final GroupMemberInfo groupMemberInfo) {
        // The staff lookup and the detail screen start independently. Robot users skip the
        // nickname update.
        StaffManager.getInstance().getStaffWithDepartment(groupMemberInfo.getMemberId(), new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                if (staffInfo.getUserType() != UserType.ROBOT) {
                    updateNickName(staffInfo, groupMemberInfo);
                }
            }
        });
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra(Const.USER_ID, groupMemberInfo.getMemberId());
        startActivity(intent);
    }

    private void updateNickName(final StaffInfo staffInfo, final GroupMemberInfo oldGourpMemberInfo) {
        // Fetches the member's group-specific record and refreshes the IM group user cache with
        // it. The list is refreshed only when the nickname changed: an old "Li" against a new "Li"
        // returns early, while an empty old nickname always leads to a set and a refresh.
        GroupTask.getInstance().fetchGroupMemberInfo(getTargetId(), staffInfo.getUserId(), new SimpleResultCallback<GroupSingleMemberInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupSingleMemberInfo groupSingleMemberInfo) {
                if (groupSingleMemberInfo != null) {
                    GroupUserInfo groupUserInfo = GroupTask.getInstance().buildGroupUserInfo(staffInfo, groupSingleMemberInfo);
                    if (groupUserInfo != null) {
                        RongCloudManager.rongIm.refreshGroupUserInfoCache(groupUserInfo);
                        String nickName = oldGourpMemberInfo.getNickName();
                        if (!TextUtils.isEmpty(nickName) && nickName.equals(groupSingleMemberInfo.getNickName())) {
                            return;
                        }
                        oldGourpMemberInfo.setNickName(groupSingleMemberInfo.getNickName());
                        notifyDateSetChanged();
                    }
                }
            }
        });
    }

    public void updateBottomLayout() {
        // The remove bar is shown while at least one member is checked and hidden otherwise.
        if (checkedList.size() > 0) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

}
