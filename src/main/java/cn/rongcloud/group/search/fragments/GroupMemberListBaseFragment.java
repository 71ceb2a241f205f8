/*
 * Holds the settings shared by the group member list pages: group info, a check-status provider,
 * item check and click listeners, and whether multi-selection is on. The host sets these before
 * data arrives, and subclasses read them through the getters when setting up their adapters.
 * onDataReady and notifyDataSetChanged do nothing here. Subclasses override them to take the
 * loaded members and to refresh.
 */
package cn.rongcloud.group.search.fragments;

import androidx.fragment.app.Fragment;

import cn.rongcloud.group.search.interfaces.GroupMemberCheckStatusProvider;
import cn.rongcloud.group.search.interfaces.OnGroupMemberItemCheckListener;
import cn.rongcloud.group.search.interfaces.OnGroupMemberItemClickListener;

import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;

import java.util.ArrayList;

public class GroupMemberListBaseFragment extends Fragment {
    /**
     * Every listener and the provider are plain references. They are null until the host sets
     * them.
     */
    private OnGroupMemberItemClickListener onGroupMemberItemClickListener;

    private GroupMemberCheckStatusProvider groupMemberCheckStatusProvider;

    private OnGroupMemberItemCheckListener onGroupMemberItemCheckListener;

    private GroupInfo groupInfo;

    //是否处于群成员选择模式
    private boolean isSelectMode;

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public GroupMemberCheckStatusProvider getGroupMemberCheckStatusProvider() {
        return groupMemberCheckStatusProvider;
    }

    public OnGroupMemberItemCheckListener getOnGroupMemberItemCheckListener() {
        return onGroupMemberItemCheckListener;
    }

    public OnGroupMemberItemClickListener getOnGroupMemberItemClickListener() {
        return onGroupMemberItemClickListener;
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void setGroupMemberCheckStatusProvider(GroupMemberCheckStatusProvider groupMemberCheckStatusProvider) {
        this.groupMemberCheckStatusProvider = groupMemberCheckStatusProvider;
    }

    public void setOnGroupMemberItemCheckListener(OnGroupMemberItemCheckListener onGroupMemberItemCheckListener) {
        this.onGroupMemberItemCheckListener = onGroupMemberItemCheckListener;
    }

    public void setOnGroupMemberItemClickListener(OnGroupMemberItemClickListener onGroupMemberItemClickListener) {
        this.onGroupMemberItemClickListener = onGroupMemberItemClickListener;
    }

    /**
     * Read when a subclass configures its adapter's choice mode, so it must be set before that
     * happens.
     */
    public void setSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
    }

    /**
     * The host hands over the loaded members through this method; the base does nothing with them.
     */
    public void onDataReady(ArrayList<GroupMemberInfo> groupMemberIDs) {

    }

    public void notifyDataSetChanged() {

    }
}
