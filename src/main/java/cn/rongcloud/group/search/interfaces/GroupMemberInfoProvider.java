package cn.rongcloud.group.search.interfaces;

import com.mivinia.shougangtong.lib.model.GroupMemberInfo;

/**
 * Gives the loaded info of a group member by id.
 */
public interface GroupMemberInfoProvider {
    GroupMemberInfo getGroupMemberInfo(String memberId);
}
