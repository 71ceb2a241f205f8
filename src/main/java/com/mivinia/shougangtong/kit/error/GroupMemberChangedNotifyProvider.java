/*
 * Turns a group member change notice into one line of text, used both for the message row and for
 * the conversation summary. buildMessageText first flattens the target users into parallel id and
 * name lists, swapping the current user's name for the "you" string. It then branches on the
 * action type: invite, kick, quit, join, or an unknown-action fallback. Custom groups and
 * department groups use different string resources. Under a Chinese locale, names are padded with
 * spaces. Some names come from an asynchronous lookup whose result is posted on EventBus so the
 * display can refresh.
 */
package com.mivinia.shougangtong.kit.error;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.message.GroupMemberChangedNotifyMessage;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.JoinInfo;
import com.mivinia.shougangtong.lib.model.UserBasicInfo;

import io.rong.eventbus.EventBus;
import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Provider for GroupMemberChangedNotifyMessage, 处理用户变化。
 */
@ProviderTag(messageContent = GroupMemberChangedNotifyMessage.class, showPortrait = false, centerInHorizontal = true, showProgress = false, showSummaryWithName = false)
public class GroupMemberChangedNotifyProvider extends GroupNotifyProvider<GroupMemberChangedNotifyMessage> {
    /**
     * Log tag for the unsupported-action message in buildMessageText.
     */
    private static final String TAG = GroupMemberChangedNotifyProvider.class.getSimpleName();

    /**
     * Returns a Spannable built from the message's action, operator and target users, using the
     * current user id to choose "you" phrasing.
     */
    private Spannable buildMessageText(Context context, GroupMemberChangedNotifyMessage content) {
        List<String> targetNames = new ArrayList<>();
        List<String> targetIds = new ArrayList<>();

        // Each map may hold several id-to-name entries, and all of them are flattened in order.
        // Entries with an empty id are skipped from both lists, so targetIds and targetNames stay
        // the same length. For example, [{a: Ann}, {me: Me}] gives ids [a, me] and names [Ann, the
        // "you" string], when "me" is the current user.
        for (Map<String, String> map : content.getTargetUsers()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String id = entry.getKey();
                String name;
                if (!TextUtils.isEmpty(id)) {
                    targetIds.add(id);
                    if (id.equals(RongCloudManager.rongIm.getCurrentUserId())) {
                        name = context.getString(R.string.rc_item_you);
                    } else {
                        name = entry.getValue();
                    }
                    targetNames.add(name);
                }
            }
        }

        Spannable text;
        switch (content.getActionType()) {
            case ACTION_INVITE:
                // In a custom group the line reads as the operator inviting the listed members;
                // department groups get a welcome line instead.
                if (content.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                    String operatorId = content.getOperatorId();
                    // The trailing space separates the operator name from the following text in
                    // the format.
                    String operatorName = content.getOperatorName() + " ";
                    // When the extra holds join info, its operator replaces the message's
                    // operator. The name comes from an asynchronous group nickname lookup that
                    // also gets a trailing space.
                    if (!TextUtils.isEmpty(content.getExtra())) {
                        final JoinInfo joinInfo = new Gson().fromJson(content.getExtra(), JoinInfo.class);
                        operatorId = joinInfo.getOperatorId();
                        operatorName = GroupTask.getInstance().getGroupUserNickName(content.getGroupId(), joinInfo.getOperatorId(), new SimpleResultCallback<UserBasicInfo>() {
                            @Override
                            public void onSuccessOnUiThread(UserBasicInfo userBasicInfo) {
                                // An incomplete lookup result is ignored, because Uri.parse needs
                                // a non-null portrait URL.
                                if (userBasicInfo == null || userBasicInfo.getName() == null || userBasicInfo.getPortraitUrl() == null) {
                                    return;
                                }
                                EventBus.getDefault().post(new UserInfo(joinInfo.getOperatorId(), userBasicInfo.getName(), Uri.parse(userBasicInfo.getPortraitUrl())));
                            }
                        }) + " ";
                    }
                    // operatorId may come from the join info. When it is the current user, the
                    // "you" string replaces the name and drops the trailing space.
                    if (operatorId.equals(RongCloudManager.rongIm.getCurrentUserId())) {
                        operatorName = context.getString(R.string.rc_item_you);
                    }
                    // Target names are joined with the kit's member separator string, for example
                    // "Ann" and "Bob" become one string with that separator between them.
                    String nameStr = TextUtils.join(context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_member_split), targetNames);
                    String format = context.getString(R.string.rc_item_invitation);
                    String notification = String.format(format, operatorName, nameStr);
                    text = new SpannableString(notification);
                } else {
                    // Department groups welcome only the first target. An empty target list gives
                    // empty text, and bindContent then hides the row.
                    if (targetIds.size() > 0 && targetNames.size() > 0) {
                        String nickname = GroupTask.getInstance().getGroupNickNameFromCache(content.getGroupId(), targetIds.get(0), targetNames.get(0));
                        String format;
                        String groupName = content.getGroupName();
                        // When the first target is the current user, the welcome-you format takes
                        // only the group name.
                        if (targetIds.get(0).equals(RongCloudManager.rongIm.getCurrentUserId())) {
                            format = context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_department_add_welcome_you);
                            text = new SpannableString(String.format(format, groupName));
                        } else {
                            format = context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_department_add_welcome);
                            text = new SpannableString(String.format(format, nickname, groupName));
                        }
                    } else {
                        text = new SpannableString("");
                    }
                }
                break;
            case ACTION_KICK:
                String operatorName;
                // The current user is shown as "you"; any other operator gets a group nickname
                // looked up by group, operator id and operator name.
                if (content.getOperatorId().equals(RongCloudManager.rongIm.getCurrentUserId())) {
                    operatorName = context.getString(R.string.rc_item_you);
                } else {
                    operatorName = GroupTask.getInstance().getGroupNickNameFromCache(content.getGroupId(), content.getOperatorId(), content.getOperatorName());
                }

                // If the current user is among several removed members, the list collapses to the
                // current user alone. For example, ids [a, me] become [me] and the names become
                // [the "you" string], so the notice speaks only about the reader's own removal.
                if (targetIds.contains(RongCloudManager.rongIm.getCurrentUserId()) && targetIds.size() > 1) {
                    targetIds.clear();
                    targetIds.add(RongCloudManager.rongIm.getCurrentUserId());
                    targetNames.clear();
                    targetNames.add(context.getString(R.string.rc_item_you));
                }

                String format;
                String notification;
                String nickNames = TextUtils.join(context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_member_split), targetNames);
                // This branch handles the current user as the only removed member. Custom groups
                // fill a remove-self format with the names and the operator; department groups use
                // fixed text.
                if (targetIds.size() == 1 && RongCloudManager.rongIm.getCurrentUserId().equals(targetIds.get(0))) {
                    if (content.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                        format = context.getString(R.string.rc_item_remove_self);
                        // 英文前后不加空格，中文前后都要加空格
                        if (context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                            // Under a Chinese locale the operator name is padded on both sides;
                            // other languages pass it as is.
                            notification = String.format(format, nickNames, " "+operatorName+" ");
                        } else {
                            notification = String.format(format, nickNames, operatorName);
                        }
                        text = new SpannableString(notification);
                    } else {
                        text = new SpannableString(context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_remove_self_department));
                    }
                } else {
                    // 英文前后不加空格，中文前后都要加空格
                    if (targetNames.size() == 1 && context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                        // A single removed name is padded on both sides under a Chinese locale;
                        // several joined names are not padded.
                        nickNames = " " + nickNames + " ";
                    }

                    // 中文操作者后面加空格，英文不加
                    if (context.getResources().getConfiguration().locale.getLanguage().equals("zh") && !content.getOperatorId().equals(RongCloudManager.rongIm.getCurrentUserId())) {
                        // A trailing space is added only under a Chinese locale, and only when the
                        // operator is not the current user, whose name is already the "you"
                        // string.
                        operatorName = operatorName + " ";
                    }

                    if (content.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                        format = context.getString(R.string.rc_item_remove_group_member);
                        notification = String.format(format, operatorName, nickNames);
                        text = new SpannableString(notification);
                    } else {
                        format = context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_remove_member_department);
                        // The department removal format takes only the removed names, with no
                        // operator.
                        notification = String.format(format, nickNames);
                        text = new SpannableString(notification);
                    }
                }
                break;
            case ACTION_QUIT:
                // operatorName, format and notification were declared in the kick case. Java
                // scopes them to the whole switch block, so this case assigns them anew.
                operatorName = GroupTask.getInstance().getGroupNickNameFromCache(content.getGroupId(), content.getOperatorId(), content.getOperatorName());
                // 中文操作者后面加空格，英文不加
                if (context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                    operatorName = operatorName + " ";
                }
                // The quit text is the operator's nickname followed directly by the quit-group
                // string.
                notification = operatorName + context.getString(R.string.rc_item_quit_groups);
                text = new SpannableString(notification);
                break;
            case ACTION_JOIN:
                String extra = content.getExtra();
                // With no extra, the notice is the operator's nickname followed by the join-group
                // string.
                if (TextUtils.isEmpty(extra)) {
                    text = new SpannableString(GroupTask.getInstance().getGroupNickNameFromCache(content.getGroupId(), content.getOperatorId(), content.getOperatorName()) +
                            context.getString(R.string.rc_item_join_group));
                } else {
                    final JoinInfo joinInfo = new Gson().fromJson(extra, JoinInfo.class);
                    String notificationOperatorName;
                    // The current user id here comes from AppSession rather than RongCloudManager.
                    // The message's operator is the person who joined.
                    if (AppSession.getInstance().getCurrentUserId().equals(content.getOperatorId())) {
                        notificationOperatorName = context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_you);
                    } else {
                        notificationOperatorName = GroupTask.getInstance().getGroupNickNameFromCache(content.getGroupId(), content.getOperatorId(), content.getOperatorName());
                    }
                    String notificationInvitedName;
                    // The join info's operator is the inviter. When that is not the current user,
                    // the name is fetched asynchronously and the result is posted on EventBus.
                    if (AppSession.getInstance().getCurrentUserId().equals(joinInfo.getOperatorId())) {
                        notificationInvitedName = context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_you);
                    } else {
                        notificationInvitedName = GroupTask.getInstance().getGroupUserNickName(content.getGroupId(), joinInfo.getOperatorId(), new SimpleResultCallback<UserBasicInfo>() {
                            @Override
                            public void onSuccessOnUiThread(UserBasicInfo userBasicInfo) {
                                if (userBasicInfo == null || userBasicInfo.getName() == null || userBasicInfo.getPortraitUrl() == null) {
                                    return;
                                }
                                EventBus.getDefault().post(new UserInfo(joinInfo.getOperatorId(), userBasicInfo.getName(), Uri.parse(userBasicInfo.getPortraitUrl())));
                            }
                        });
                    }

                    // Scanner joins use their own format. Group invites and all other join types
                    // share the group-invite format, which takes the joiner and the inviter names.
                    if (joinInfo.getType() == JoinInfo.ActionType.SCANNER) {
                        //通过扫一扫显示
                        format = context.getString(com.mivinia.shougangtong.kit.R.string.rce_join_group_item_text);
                        notification = String.format(format, notificationOperatorName, notificationInvitedName);
                        text = new SpannableString(notification);
                    } else if (joinInfo.getType() == JoinInfo.ActionType.GROUP_INVITE) {
                        format = context.getString(com.mivinia.shougangtong.kit.R.string.rce_join_group_item_text_group_invite);
                        notification = String.format(format, notificationOperatorName, notificationInvitedName);
                        text = new SpannableString(notification);
                    } else {
                        format = context.getString(com.mivinia.shougangtong.kit.R.string.rce_join_group_item_text_group_invite);
                        notification = String.format(format, notificationOperatorName, notificationInvitedName);
                        text = new SpannableString(notification);
                    }
                }
                break;
            default:
                // Actions outside the four handled ones show the library's unknown-message text
                // and log the action name.
                text = new SpannableString(context.getString(R.string.rc_message_unknown));
                LogHelper.logVerbose(TAG, "not support action " + content.getActionType().name());
                break;
        }

        return text;
    }

    @Override
    public void bindContent(View view, GroupMemberChangedNotifyMessage content) {
        ViewHolder holder = (ViewHolder) view.getTag();
        Spannable spannable = buildMessageText(view.getContext(), content);
        // A null or empty text hides the row, for example a department invite with no targets, so
        // no blank notice line is shown.
        if (spannable == null || spannable.toString().isEmpty()) {
            holder.text.setVisibility(View.GONE);
        } else {
            holder.text.setVisibility(View.VISIBLE);
        }

        // setText gets an empty string instead of null, so a reused view never keeps stale text.
        holder.text.setText(spannable == null ? "" : spannable);
    }

    @Override
    public Spannable buildSummary(Context context, GroupMemberChangedNotifyMessage content) {
        // The conversation summary uses exactly the same text as the message row.
        return buildMessageText(context, content);
    }
}
