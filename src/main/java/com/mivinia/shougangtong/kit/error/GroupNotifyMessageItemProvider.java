/*
 * Turns group notification messages into display text. bindContent takes the holder that
 * GroupNotifyProvider stored in the view tag and puts buildSummary's result into its text view.
 * buildSummary switches on the action type and formats string resources with names for the people
 * involved. The current user is worded as "you"; anyone else is named by their group nickname from
 * GroupTask's cache, falling back to the name carried in the message. Custom groups and other
 * group types get different wording for create, rename and owner change.
 */
package com.mivinia.shougangtong.kit.error;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.message.GroupNotifyMessage;
import com.mivinia.shougangtong.lib.model.GroupInfo;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;

import java.util.List;

@ProviderTag(centerInHorizontal = true, messageContent = GroupNotifyMessage.class,
        showPortrait = false, showProgress = false, showSummaryWithName = false)
public class GroupNotifyMessageItemProvider extends GroupNotifyProvider<GroupNotifyMessage> {

    @Override
    public void bindContent(View v, GroupNotifyMessage content) {
        // The tag must be the ViewHolder set by GroupNotifyProvider; a view with any other tag
        // would throw ClassCastException on this cast.
        GroupNotifyProvider.ViewHolder holder = (GroupNotifyProvider.ViewHolder) v.getTag();
        Spannable span = buildSummary(v.getContext(), content);
        holder.text.setText(span);
    }

    /**
     * Bare R here is io.rong.imkit.R from the import, while app strings use the full
     * com.mivinia.shougangtong.kit.R path, so the two resource sets are mixed throughout this
     * switch.
     */
    @Override
    public Spannable buildSummary(Context ctx, GroupNotifyMessage content) {
        Context context = ctx;

        // Starting empty means ACTION_NOTICE, which assigns nothing, returns an empty string.
        Spannable msg = new SpannableString("");

        // The mute cases also use this as the accumulator for target names, so it must start as ""
        // rather than null, or the joined text would begin with "null".
        String operatorNickname = "";

        List<String> targetIds;
        List<String> targetUserDisplayNames;

        String targeIds;
        String targeName;

        switch (content.getActionType()) {
            case ACTION_CREATE:
                if (content.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                    // The operator id is compared with the current user to choose between "you"
                    // and a nickname, so getOperatorId must be non-null for custom-group creation.
                    if (!content.getOperatorId().equals(RongCloudManager.rongIm.getCurrentUserId())) {
                        operatorNickname = GroupTask.getInstance().getGroupNickNameFromCache(content.getGroupId(), content.getOperatorId(), content.getOperatorName());
                        msg = new SpannableString(context.getString(R.string.rc_item_created_group, operatorNickname));
                    } else {
                        operatorNickname = context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_you_uppercase);
                        msg = new SpannableString(context.getString(R.string.rc_item_created_group, operatorNickname));
                    }
                } else {
                    // 欢迎加入科室群
                    msg = new SpannableString(context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_department_create_welcome, content.getGroupName()));
                }
                break;
            case ACTION_DISMISS:
                msg = new SpannableString(context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_dismissed));
                break;
            case ACTION_NOTICE:
                break;
            case ACTION_RENAME:
                String groupName = content.getGroupName();
                if (content.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                    if (!content.getOperatorId().equals(RongCloudManager.rongIm.getCurrentUserId())) {
                        // Only the nickname of another user gets a trailing space; the rc_item_you
                        // text is passed unchanged.
                        operatorNickname = GroupTask.getInstance().getGroupNickNameFromCache(content.getGroupId(), content.getOperatorId(), content.getOperatorName()) + " ";
                    } else {
                        operatorNickname = context.getString(R.string.rc_item_you);
                    }
                    // Only custom groups have the name wrapped in double quotes, so Team becomes
                    // "Team".
                    groupName = "\"" + groupName + "\"";
                    msg = new SpannableString(context.getString(R.string.rc_item_change_group_name, operatorNickname, groupName));
                } else {
                    msg = new SpannableString(context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_rename, groupName));
                }

                break;
            case ACTION_NOTICE_DELETE:
                if (!content.getOperatorId().equals(RongCloudManager.rongIm.getCurrentUserId())) {
                    operatorNickname = GroupTask.getInstance().getGroupNickNameFromCache(content.getGroupId(), content.getOperatorId(), content.getOperatorName());
                } else {
                    operatorNickname = context.getString(R.string.rc_item_you);
                }
                // The cleared-notice text is appended after the name rather than formatted into a
                // placeholder.
                msg = new SpannableString(operatorNickname + context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_notice_cleared));
                break;
            case ACTION_UPDATE_GROUP_MANAGER:
                if (content.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                    // Only the first target id is read, so the list must have at least one entry
                    // or get(0) throws. The "you" check compares the new owner, not the operator,
                    // with the current user.
                    targeIds = content.getTargetUserIds().get(0);
                    if (targeIds.equals(RongCloudManager.rongIm.getCurrentUserId())) {
                        operatorNickname = context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_you_uppercase);
                        msg = new SpannableString(operatorNickname + context.getString(com.mivinia.shougangtong.kit.R.string.rce_become_new_group_owner_you));
                    } else {
                        // The name list must also have an entry at index 0, because it supplies
                        // the cache fallback.
                        operatorNickname = GroupTask.getInstance().getGroupNickNameFromCache(content.getGroupId(), content.getTargetUserIds().get(0), content.getTargetUserNames().get(0));
                        msg = new SpannableString(operatorNickname + context.getString(com.mivinia.shougangtong.kit.R.string.rce_become_new_group_owner));
                    }

                } else {
                    targeIds = content.getTargetUserIds().get(0);
                    if (targeIds.equals(RongCloudManager.rongIm.getCurrentUserId())) {
                        operatorNickname = context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_you_uppercase);
                        msg = new SpannableString(operatorNickname + context.getString(com.mivinia.shougangtong.kit.R.string.rce_become_new_group_owner_you_department));
                    } else {
                        operatorNickname = GroupTask.getInstance().getGroupNickNameFromCache(content.getGroupId(), content.getTargetUserIds().get(0), content.getTargetUserNames().get(0));
                        msg = new SpannableString(operatorNickname + context.getString(com.mivinia.shougangtong.kit.R.string.rce_become_new_group_owner_department));
                    }
                }
                break;
            case ACTION_MUTE_OPEN:
                msg = new SpannableString(context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_all_mute_on));
                break;
            case ACTION_MUTE_CLOSE:
                msg = new SpannableString(context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_all_mute_off));
                break;
            case ACTION_MUTE_ADD:
                targetUserDisplayNames = content.getTargetUserNames();
                targetIds = content.getTargetUserIds();
                // The loop is bounded by the size of the name list but reads ids at the same
                // index, so the id list needs at least as many entries. Names are joined with the
                // split resource: targets A, B and C give A, split, B, split, C.
                for (int i = 0; i < targetUserDisplayNames.size(); i++) {
                    if (i == 0) {
                        targeName = GroupTask.getInstance().getGroupNickNameFromCache(content.getGroupId(), targetIds.get(i), targetUserDisplayNames.get(i));
                        operatorNickname += targeName;
                    } else {
                        targeName = GroupTask.getInstance().getGroupNickNameFromCache(content.getGroupId(), targetIds.get(i), targetUserDisplayNames.get(i));
                        operatorNickname += context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_member_split) + targeName;
                    }
                }
                // The singular or plural resource is chosen by count. An empty list takes the
                // plural resource with an empty name string.
                if (targetUserDisplayNames.size() == 1) {
                    msg = new SpannableString(context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_member_mute_on, operatorNickname));
                } else {
                    msg = new SpannableString(context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_members_mute_on, operatorNickname));
                }
                break;
            case ACTION_MUTE_REMOVE:
                targetUserDisplayNames = content.getTargetUserNames();
                targetIds = content.getTargetUserIds();
                // This uses the same join as the mute-add case, feeding the mute-off resources.
                for (int i = 0; i < targetUserDisplayNames.size(); i++) {
                    if (i == 0) {
                        targeName = GroupTask.getInstance().getGroupNickNameFromCache(content.getGroupId(), targetIds.get(i), targetUserDisplayNames.get(i));
                        operatorNickname += targeName;
                    } else {
                        targeName = GroupTask.getInstance().getGroupNickNameFromCache(content.getGroupId(), targetIds.get(i), targetUserDisplayNames.get(i));
                        operatorNickname += context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_member_split) + targeName;
                    }
                }
                if (targetUserDisplayNames.size() == 1) {
                    msg = new SpannableString(context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_member_mute_off, operatorNickname));
                } else {
                    msg = new SpannableString(context.getString(com.mivinia.shougangtong.kit.R.string.rce_group_members_mute_off, operatorNickname));
                }
                break;
            default:
                // Any action type without a case here shows the generic unknown-message text from
                // imkit.
                msg = new SpannableString(context.getString(R.string.rc_message_unknown));
        }

        return msg;
    }


}
