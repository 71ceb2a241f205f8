/*
 * Hosts a searchable group member list. It reads the group id and the select-mode flag from the
 * launching Intent, builds a content fragment and a search fragment, and registers itself with
 * both as check-status provider, check listener, click listener and member lookup. Subclasses load
 * the group and call onDataReady, which stores the group info, rebuilds the shared member list and
 * id map, and hands the same list to both fragments. Event bus events then patch that data in
 * place and trigger refreshes. Presence results are reduced to one status per member for the
 * content fragment.
 */
package cn.rongcloud.group.search.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.rongcloud.common.Const;
import cn.rongcloud.group.search.fragments.GroupMemberListFragment;
import cn.rongcloud.group.search.fragments.GroupMemberSearchFragment;
import cn.rongcloud.group.search.interfaces.GroupMemberCheckStatusProvider;
import cn.rongcloud.group.search.interfaces.GroupMemberInfoProvider;
import cn.rongcloud.group.search.interfaces.OnGroupMemberItemCheckListener;
import cn.rongcloud.group.search.interfaces.OnGroupMemberItemClickListener;
import cn.rongcloud.picker.organization.CheckStatus;
import cn.rongcloud.searchx.BaseSearchableActivity;
import cn.rongcloud.searchx.SearchSupportFragment;

import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;
import com.mivinia.shougangtong.lib.model.LoginStatus;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.SimpleResultCallback;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群成员列表页面，外部通过{@link Intent}传入群聊 id，群成员数据同时传递给 {@link GroupMemberListFragment} 和
 * {@link GroupMemberSearchFragment}。
 *
 * <p>以便内容页面和搜索页面都能显示群成员。
 */
public class GroupMemberListActivity extends BaseSearchableActivity
        implements GroupMemberCheckStatusProvider,
        OnGroupMemberItemCheckListener,
        OnGroupMemberItemClickListener,
        GroupMemberInfoProvider {
    /**
     * Group id taken from the Const.TARGET_ID extra. It is null when the extra is missing, and it
     * also filters which GroupInfoUpdateEvent messages are handled.
     */
    private String targetId;
    /**
     * Fixed at creation. It is passed to both fragments' setSelectMode, and when true the current
     * user is left out of the member list.
     */
    private boolean isSelected; //是否为选取模式
    private GroupInfo mGroupInfo;

    private GroupMemberListFragment contentFragment;
    private GroupMemberSearchFragment searchFragment;

    /**
     * Id index and ordered list, always cleared and rebuilt together by updateAllMembersData.
     * onDataReady hands this same allMembers instance to both fragments.
     */
    private HashMap<String, GroupMemberInfo> allMap = new HashMap<>();
    private ArrayList<GroupMemberInfo> allMembers = new ArrayList<>();

    /**
     * Reads the Intent, creates both fragments and gives each the same provider, listeners and
     * select mode. Only the search fragment is given the group id.
     */
    private void initFragments(Intent intent) {
        targetId = intent.getStringExtra(Const.TARGET_ID);
        isSelected = intent.getBooleanExtra(Const.IS_SELECT, false);
        this.contentFragment = new GroupMemberListFragment();
        this.searchFragment = new GroupMemberSearchFragment();
        contentFragment.setGroupMemberCheckStatusProvider(this);
        contentFragment.setOnGroupMemberItemCheckListener(this);
        contentFragment.setOnGroupMemberItemClickListener(this);
        contentFragment.setSelectMode(isSelected);
        searchFragment.setGroupMemberCheckStatusProvider(this);
        searchFragment.setOnGroupMemberItemCheckListener(this);
        searchFragment.setOnGroupMemberItemClickListener(this);
        searchFragment.setSelectMode(isSelected);
        searchFragment.setGroupId(targetId);
    }

    /**
     * Stores the group info and forwards it to both fragments. updateAllMembersData reads
     * mGroupInfo's manager id, so this must run before it.
     */
    private void setGroupInfo(GroupInfo groupInfo) {
        this.mGroupInfo =  groupInfo;
        contentFragment.setGroupInfo(groupInfo);
        searchFragment.setGroupInfo(groupInfo);
    }

    /**
     * Clears and rebuilds the list and the map, and null input leaves both empty. The manager is
     * inserted at index 0 and everyone else is appended, so [A, B(manager), C] becomes [B, A, C].
     * A repeated id appears twice in the list but only once in the map, which holds the later
     * entry.
     */
    private void updateAllMembersData(List<GroupMemberInfo> groupMembers) {
        allMembers.clear();
        allMap.clear();
        if (groupMembers == null) {
            return;
        }
        for (GroupMemberInfo groupMemberInfo : groupMembers) {
            /** 1. 先判断是否为选择群组，2. 如果为 1 判断是否为当前登陆用户，如果是过滤掉*/
            if (isSelected && RongCloudManager.rongIm.getCurrentUserId().equals(groupMemberInfo.getMemberId()))
                continue;
            if (mGroupInfo.getManagerId().equals(groupMemberInfo.getMemberId())) {
                allMembers.add(0, groupMemberInfo);
            } else {
                allMembers.add(groupMemberInfo);
            }
            allMap.put(groupMemberInfo.getMemberId(), groupMemberInfo);
        }
    }

    /**
     * Returns null for ids not in the current list, including the current user when that user is
     * filtered out in select mode.
     */
    @Override
    public GroupMemberInfo getGroupMemberInfo(String memberId) {
        return allMap.get(memberId);
    }

    /**
     * 根据 ID 获取 GroupMemberInfo, 该对象包含头像和昵称等信息
     *
     * @param memberId 成员 ID
     * @return {@code GroupMemberInfo}
     */
    public GroupMemberInfo getMemberInfoById(String memberId) {
        return allMap.get(memberId);
    }

    /**
     * 留给所有派生类获取目标群组的 ID
     */
    public String getTargetId() {
        return targetId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The refresh is posted to the main handler, so it can be called from any thread, and both
     * fragments refresh in the same task.
     */
    public void notifyDateSetChanged() {
        TaskManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                contentFragment.notifyDataSetChanged();
                searchFragment.notifyDataSetChanged();
            }
        });
    }

    /**
     * 默认不提供选中状态，由派生类复写
     *
     * @return {@code null}
     */
    @Override
    public CheckStatus getGroupMemberCheckStatus(String groupUserId) {
        return null;
    }

    /**
     * The fragments are built before super.onCreate, so both are non-null whenever
     * onResolveContentFragment or onResolveSearchFragment is called.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        initFragments(getIntent());
        super.onCreate(savedInstanceState);
    }

    /**
     * 向下派发数据准备好的事件
     *
     * @param groupInfo     群组详情
     * @param groupMembers  群成员列表
     */
    protected void onDataReady(GroupInfo groupInfo, List<GroupMemberInfo> groupMembers) {
        setGroupInfo(groupInfo);
        updateAllMembersData(groupMembers);
        contentFragment.onDataReady(allMembers);
        searchFragment.onDataReady(allMembers);
        // Registration is guarded because onDataReady can run more than once.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        //检查部门和职务信息的完整性, 不完整则通过接口获取并更新
        for (GroupMemberInfo groupMemberInfo : groupMembers) {
            if (TextUtils.isEmpty(groupMemberInfo.getDepartName())
                    || TextUtils.isEmpty(groupMemberInfo.getDuty())) {
                StaffManager.getInstance().getStaffWithDepartment(groupMemberInfo.getMemberId(), new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo staffInfo) {
                        if (TextUtils.isEmpty(groupMemberInfo.getDepartName())) {
                            groupMemberInfo.setDepartName(staffInfo.getDepartmentName());
                        }
                        groupMemberInfo.setExtra(staffInfo.getExtra());
                        groupMemberInfo.setDuty(staffInfo.getDuty());
                        if(!TextUtils.isEmpty(staffInfo.getAlias())){
                            groupMemberInfo.setAlias(staffInfo.getAlias());
                        }
                        contentFragment.notifyItemChanged(groupMemberInfo);
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes this screen when a return to the conversation list is broadcast.
     */
    public void onEventMainThread(Event.BackToConversationListEvent event) {
        finish();
    }

    /**
     * Skips updates for other groups and updates whose manager id is unchanged. Otherwise it
     * reloads the members from the local database and rebuilds the list, so the new manager moves
     * to the top. It relies on mGroupInfo having been set by onDataReady.
     */
    public void onEventMainThread(Event.GroupInfoUpdateEvent event) {
        if (!TextUtils.equals(targetId, event.getGroupInfo().getId())) {
            return;
        }
        if (mGroupInfo.getManagerId().equals(event.getGroupInfo().getManagerId())) {//群主没变更过
            return;
        }
        if (!TextUtils.isEmpty(targetId)) {
            List<GroupMemberInfo> groupMemberInfoList = GroupTask.getInstance().getGroupMembersFromDb(targetId);
            setGroupInfo(event.getGroupInfo());
            updateAllMembersData(groupMemberInfoList);
            notifyDateSetChanged();
        }
    }

    /**
     * Copies the new name and portrait into the matching member, ignores users who are not in the
     * list, and refreshes both fragments.
     */
    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        StaffInfo staffInfo = event.getStaffInfo();
        GroupMemberInfo memberInfo = allMap.get(staffInfo.getUserId());
        if (memberInfo == null) {
            return;
        }
        memberInfo.setName(staffInfo.getName());
        memberInfo.setPortraitUrl(staffInfo.getPortraitUrl());
        notifyDateSetChanged();
    }

    @Override
    protected Fragment onResolveContentFragment() {
        return contentFragment;
    }

    @Override
    protected <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment() {
        // Unchecked cast, which relies on searchFragment's type satisfying both bounds.
        return (T) searchFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(targetId)) return;
    }

    /**
     * 通知单个成员的在线状态变化
     */
    protected void onMemberLoginStatusChanged(String targetId, LoginStatus loginStatus) {
        // Only the content fragment receives single-member presence changes.
        contentFragment.notifySingleMemberOnlineStatusChanged(targetId, loginStatus);
    }

    /**
     * 汇总每个成员最新的非离线在线状态并通知列表
     *
     * @param loginStatusArrayMap 所有人员在线状态
     */
    protected void onLoginStatusDataReady(HashMap<String, HashMap<String, LoginStatus>> loginStatusArrayMap) {
        // For each member, picks the newest non-offline status across all of its entries. For
        // example, {pc: online at 5, mobile: busy at 9, web: offline at 12} yields busy at 9. A
        // member whose entries are all offline gets no entry, and when timestamps are equal the
        // first status seen is kept.
        HashMap<String, LoginStatus> datas = new HashMap<>();
        for (Map.Entry<String, HashMap<String, LoginStatus>> targetStatus : loginStatusArrayMap.entrySet()) {
            String targetId = targetStatus.getKey();
            for (Map.Entry<String, LoginStatus> eachTargetStatus : targetStatus.getValue().entrySet()) {
                LoginStatus loginStatus = eachTargetStatus.getValue();
                if (LoginStatus.LOGIN_STATUS.offline.equals(loginStatus.getStatus())) {
                    //忽略离线状态
                    continue;
                }
                if (datas.containsKey(targetId)) {
                    LoginStatus cacheLoginStatus = datas.get(targetId);
                    if (loginStatus.getUpdateDt() > cacheLoginStatus.getUpdateDt()) {
                        //通过时间轴比对缓存保留最新时间的做在线状态返回
                        datas.put(targetId, loginStatus);
                    }
                } else {
                    datas.put(targetId, loginStatus);
                }
            }
        }
        contentFragment.notifyGroupMemberOnlineStatusChanged(datas);
    }

}
