package cn.rongcloud.group.search.interfaces;

import cn.rongcloud.picker.organization.CheckStatus;

/**
 * Gives the check state of a group member in a member pick (CHECKED, UN_CHECKED, UN_CHECKABLE ...).
 */
public interface GroupMemberCheckStatusProvider {
    CheckStatus getGroupMemberCheckStatus(String memberId);
}
