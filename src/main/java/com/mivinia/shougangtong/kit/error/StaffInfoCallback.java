/*
 * Receives the staff record looked up after a portrait tap and, for any account other than a
 * robot, opens the user detail screen. In group chats it also starts a member-info fetch whose
 * GroupMemberInfoCallback reads this object's group id and user to refresh that member's nickname.
 * It keeps the context, conversation type, group id and tapped user captured by
 * ConversationClickHandler, because the result arrives later on the UI thread.
 */
package com.mivinia.shougangtong.kit.error;

import android.content.Context;
import android.content.Intent;

import cn.rongcloud.contact.UserDetailActivity;

import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserType;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

class StaffInfoCallback extends SimpleResultCallback<StaffInfo> {
    final ConversationClickHandler handler;
    final Conversation.ConversationType conversationType;
    final String groupId;
    final UserInfo userInfo;
    final Context context;

    StaffInfoCallback(ConversationClickHandler handler, Conversation.ConversationType conversationType, String groupId, UserInfo userInfo, Context context) {
        this.handler = handler;
        this.conversationType = conversationType;
        this.groupId = groupId;
        this.userInfo = userInfo;
        this.context = context;
    }

    /**
     * Robot accounts open nothing. The detail screen opens at once, without waiting for the group
     * member fetch, which completes separately.
     */
    @Override
    public void onSuccessOnUiThread(StaffInfo staffInfo) {
        UserType userType = staffInfo.getUserType();
        if (userType != UserType.ROBOT) {
            // The member nickname refresh runs only for group conversations; private chats just
            // open the profile.
            if (conversationType.equals(Conversation.ConversationType.GROUP)) {
                GroupTask.getInstance().getGroupSingleMemberInfo(groupId, userInfo.getUserId(), new GroupMemberInfoCallback(this));
            }
            Intent intent = new Intent(context, UserDetailActivity.class);
            intent.putExtra(ExtraKeys.userId, userInfo.getUserId());
            context.startActivity(intent);
        }
    }
}
