package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.model.GroupInviteInfo;

/**
 * Result of inviting members to a group: whether joining needs the manager's permit.
 */
public abstract class GroupInviteCallback extends SimpleResultCallback<GroupInviteInfo> {
}
