/*
 * Builds the centered notice line for a group join verification message from its last receiver
 * info. bindContent and the conversation summary both go through buildSummary. With no receiver
 * info or group id, the text is empty. Without join info, the notice says the requester invited
 * the receiver into the group. With join info, the inviter is the operator read from JSON; that
 * operator's name is looked up asynchronously, and the result is posted on EventBus as a UserInfo.
 */
package com.mivinia.shougangtong.kit.error;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.message.GroupJoinVerifyNotifyMessage;
import com.mivinia.shougangtong.lib.model.JoinInfo;
import com.mivinia.shougangtong.lib.model.LastReceiverInfo;
import com.mivinia.shougangtong.lib.model.UserBasicInfo;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ProviderTag;
import io.rong.imlib.model.UserInfo;

/**
 * Shown as a centered system notice with no portrait, no progress indicator, and a summary without
 * the sender's name.
 */
@ProviderTag(messageContent = GroupJoinVerifyNotifyMessage.class, showPortrait = false, centerInHorizontal = true, showProgress = false, showSummaryWithName = false)
public class GroupJoinVerifyNotifyProvider extends GroupNotifyProvider<GroupJoinVerifyNotifyMessage> {


    @Override
    public void bindContent(View view, GroupJoinVerifyNotifyMessage content) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // When buildSummary returns null for the CLEAR_UNREAD action, setText gets null, which a
        // TextView shows as empty text.
        Spannable spannable = buildSummary(view.getContext(), content);
        holder.text.setText(spannable);
    }

    @Override
    public Spannable buildSummary(Context context, GroupJoinVerifyNotifyMessage content) {
        LastReceiverInfo lastReceiverInfo = content.getLastReceiverInfo();
        Spannable spannable;

        // A missing receiver info or a blank group id gives an empty line rather than a notice
        // with blank names.
        if (lastReceiverInfo == null || TextUtils.isEmpty(lastReceiverInfo.getGroupId())) {
            spannable = new SpannableString("");
        } else {
            String joinInfoStr = content.getLastReceiverInfo().getJoinInfo();
            if (TextUtils.isEmpty(joinInfoStr)) {
                // The format takes three arguments: the requester's group nickname, the receiver's
                // group nickname and the group name. Each nickname lookup gets the group id, the
                // user id and the name carried in the message.
                spannable = new SpannableString(context.getString(R.string.rce_group_invite_notify,
                        GroupTask.getInstance().getGroupNickNameFromCache(lastReceiverInfo.getGroupId(),
                                lastReceiverInfo.getRequesterId(), lastReceiverInfo.getRequesterName()),
                        GroupTask.getInstance().getGroupNickNameFromCache(lastReceiverInfo.getGroupId(),
                                lastReceiverInfo.getReceiverId(), lastReceiverInfo.getReceiverName()),
                        lastReceiverInfo.getGroupName()));
            } else {
                // For CLEAR_UNREAD messages that carry join info, no text is produced at all.
                if (content.getActionType().equals(GroupJoinVerifyNotifyMessage.GroupReceiverActionType.CLEAR_UNREAD)) {
                    return null;
                }

                // joinInfoStr is a JSON object that Gson maps onto JoinInfo; its operator is the
                // one named as the inviter.
                final JoinInfo joinInfo = new Gson().fromJson(joinInfoStr, JoinInfo.class);
                // getGroupUserNickName returns a name for immediate use and calls back later on
                // the UI thread. This lookup uses the message's group id, while the other lookups
                // use the receiver info's group id.
                String operatorName = GroupTask.getInstance().getGroupUserNickName(content.getGroupId(), joinInfo.getOperatorId(),
                        new SimpleResultCallback<UserBasicInfo>() {
                            @Override
                            public void onSuccessOnUiThread(UserBasicInfo userBasicInfo) {
                                // Posting the fetched name and portrait as a UserInfo lets
                                // EventBus subscribers refresh the shown operator. Unlike the
                                // member-changed provider, this callback does not check for a null
                                // result or a null portrait URL first.
                                EventBus.getDefault().post(new UserInfo(joinInfo.getOperatorId(), userBasicInfo.getName(), Uri.parse(userBasicInfo.getPortraitUrl())));
                            }
                        });
                spannable = new SpannableString(context.getString(R.string.rce_group_invite_notify, operatorName,
                        GroupTask.getInstance().getGroupNickNameFromCache(lastReceiverInfo.getGroupId(),
                                lastReceiverInfo.getReceiverId(), lastReceiverInfo.getReceiverName()),
                        lastReceiverInfo.getGroupName()));
            }
        }

        return spannable;
    }
}
