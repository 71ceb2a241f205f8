/*
 * Refreshes a group member's display name once GroupTask returns that member's details. It takes
 * the nickname, or the plain name when the nickname is null or empty, and writes that one value to
 * the RongIM group-user cache and the local member table, then posts it in an EventBus event. The
 * group and user ids come from the StaffInfoCallback that created it, which starts this lookup
 * only for group conversations.
 */
package com.mivinia.shougangtong.kit.error;

import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.GroupSingleMemberInfo;
import com.mivinia.shougangtong.lib.SimpleResultCallback;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;

class GroupMemberInfoCallback extends SimpleResultCallback<GroupSingleMemberInfo> {
    /**
     * Source of the group id and the tapped user, read when the result arrives.
     */
    final StaffInfoCallback parent;

    GroupMemberInfoCallback(StaffInfoCallback parent) {
        this.parent = parent;
    }

    /**
     * A null result is ignored, leaving the cache and the database unchanged. Example: with an
     * empty nickname and a set name, the name is the value that gets cached, stored and broadcast.
     */
    @Override
    public void onSuccessOnUiThread(GroupSingleMemberInfo groupSingleMemberInfo) {
        if (groupSingleMemberInfo != null) {
            String nickName = groupSingleMemberInfo.getNickName();
            String name = groupSingleMemberInfo.getName();
            if (nickName == null || nickName.isEmpty()) {
                nickName = name;
            }
            GroupUserInfo groupUserInfo = new GroupUserInfo(parent.groupId, parent.userInfo.getUserId(), nickName);
            // The cache, the database and the event all receive the same value, so every reader
            // sees one name for this member.
            RongIM.getInstance().refreshGroupUserInfoCache(groupUserInfo);
            GroupTask.getInstance().updateGroupMemberNickNameInDb(parent.groupId, parent.userInfo.getUserId(), nickName);
            EventBus.getDefault().post(new Event.GroupMemberInfoUpdateEvent(parent.groupId, parent.userInfo.getUserId(), nickName));
        }
    }
}
