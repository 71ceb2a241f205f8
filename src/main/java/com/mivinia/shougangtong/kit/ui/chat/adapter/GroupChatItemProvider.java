/*
 * Renders one row of the conversation list for a group conversation. newView inflates the row and
 * stores a ViewHolder of its child views as the view's tag, and bindView later reads that holder
 * back and fills it from a UIConversation. bindView sets the title, the formatted time and a
 * group-type label. It then picks the preview text: an @ mention first, then a draft, otherwise
 * the last message, with recall and group-notice messages worded specially. Mention, draft and
 * message previews are ellipsized to the content view's width minus 60 pixels, or posted to run
 * after layout while that width is not yet above 60. Finally it sets a sending or failed icon for
 * the current user's own last message and a mute icon for do-not-disturb conversations.
 */
package com.mivinia.shougangtong.kit.ui.chat.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivinia.common.application.MultiDexApp;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.message.GroupNoticeMessage;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.utils.DateUtils3;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.SpannableTextView;
import io.rong.imkit.widget.provider.GroupConversationProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RecallNotificationMessage;

/**
 * The annotation registers this provider for conversations of type "group" with the IM kit.
 */
@ConversationProviderTag(conversationType = "group",
        portraitPosition = 1)
public class GroupChatItemProvider extends GroupConversationProvider {

    /**
     * Log tag used at the empty-content branch; bindView's local ProviderTag variable named tag
     * shadows it inside that method.
     */
    protected final String tag = "GroupChatItemProvider";

    /**
     * One holder is created per inflated row and kept as the view's tag, so each bind reuses the
     * same child views; bindGeneration counts binds of that row.
     */
    class ViewHolder {
        SpannableTextView userName;
        TextView time;
        TextView type;
        SpannableTextView content;
        ImageView msgBlock;
        ImageView status;
        int bindGeneration;
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        // With a null root, the layout_ attributes on the layout's root element are not applied
        // against any parent.
        View v = LayoutInflater.from(context).inflate(com.mivinia.shougangtong.kit.R.layout.rce_fragment_group_chat_provider, null);
        ViewHolder cvh = new ViewHolder();
        cvh.userName = (SpannableTextView) v.findViewById(com.mivinia.shougangtong.kit.R.id.tv_user_name);
        cvh.time = (TextView) v.findViewById(com.mivinia.shougangtong.kit.R.id.rc_conversation_time);
        cvh.type = (TextView) v.findViewById(com.mivinia.shougangtong.kit.R.id.iv_group_type);
        cvh.content = (SpannableTextView) v.findViewById(com.mivinia.shougangtong.kit.R.id.rc_conversation_content);
        cvh.msgBlock = (ImageView) v.findViewById(com.mivinia.shougangtong.kit.R.id.rc_conversation_msg_block);
        cvh.status = (ImageView) v.findViewById(com.mivinia.shougangtong.kit.R.id.rc_conversation_status);
        // bindView casts the tag back to ViewHolder, so it needs views that came from newView.
        v.setTag(cvh);
        return v;
    }

    @Override
    public void bindView(View v, int position, UIConversation data) {
        ViewHolder cvh = (ViewHolder) v.getTag();
        // Bumped first on every bind, so a runnable posted by an earlier bind of this recycled row
        // sees a different generation and does nothing.
        cvh.bindGeneration++;
        // A null conversation only blanks the title, time and preview texts.
        if (data == null) {
            cvh.userName.setText(null);
            cvh.time.setText(null);
            cvh.content.setText(null);
        } else {
            cvh.userName.setText(data.getUIConversationTitle());
            String conversationTime = DateUtils3.formatConversationTime(data.getUIConversationTime(), v.getContext());
            cvh.time.setText(conversationTime);
            GroupInfo.GroupType type = null;
            if (data.getExtra() != null) {
                // valueOf needs the extra to be exactly a GroupType constant name; any other
                // string throws IllegalArgumentException.
                type = GroupInfo.GroupType.valueOf(data.getExtra());
            }
            // The label stays hidden for a missing or CUSTOM type; DEPARTMENT, COMPANY and ALL
            // each get their own string.
            if (type == null || type.equals(GroupInfo.GroupType.CUSTOM)) {
                cvh.type.setVisibility(View.GONE);
            } else {
                cvh.type.setVisibility(View.VISIBLE);
                if (type.equals(GroupInfo.GroupType.DEPARTMENT)) {
                    cvh.type.setText(com.mivinia.shougangtong.kit.R.string.rce_group_tag_department);
                } else if (type.equals(GroupInfo.GroupType.COMPANY)) {
                    cvh.type.setText(com.mivinia.shougangtong.kit.R.string.rce_group_tag_company);
                } else if (type.equals(GroupInfo.GroupType.ALL)) {
                    cvh.type.setText(com.mivinia.shougangtong.kit.R.string.rce_group_tag_all);
                }
            }

            /** 草稿和@信息会覆盖最新消息 mentioned > drafts  */
            if (TextUtils.isEmpty(data.getDraft()) && !data.getMentionedFlag()) {
                /** 最后一条是消息撤回 */
                if (data.getMessageContent() instanceof RecallNotificationMessage) {
                    // Recall notices skip the ellipsizing path and get their text from bindRecall.
                    bindRecall(cvh, data);
                } else { // 群通告
                    // Created outside the runnable because the posted path captures it and appends
                    // into it later.
                    final SpannableStringBuilder builder = new SpannableStringBuilder();
                    CharSequence conversationContent = "";
                    // A group notice is shown as the localized notice label, ": ", then the notice
                    // body, instead of the stored conversation summary.
                    if (data.getMessageContent() instanceof GroupNoticeMessage) {
                        String str = v.getContext().getString(com.mivinia.shougangtong.kit.R.string.rce_group_notice) + ": " + ((GroupNoticeMessage) data.getMessageContent()).getContent();
                        conversationContent = str;
                    } else {
                        conversationContent = data.getConversationContent();
                    }
                    // A null or empty summary clears the preview and logs, so a recycled row shows
                    // no old text.
                    if (conversationContent != null && !TextUtils.isEmpty(conversationContent.toString())) {
                        // Width above 60 means the view has been measured; for example a width of
                        // 300 makes ellipsize fit the text into 240 pixels, cutting at the end.
                        if (cvh.content.getWidth() > 60) {
                            CharSequence ellipsizeContent = TextUtils.ellipsize(conversationContent, cvh.content.getPaint(), cvh.content.getWidth() - 60, TextUtils.TruncateAt.END);
                            builder.append(ellipsizeContent);
                            AndroidEmoji.ensure(builder);
                            cvh.content.setText(builder);
                        } else {
                            // width not known yet: retry once the view has been laid out
                            final CharSequence text = conversationContent;
                            final ViewHolder finalCvh = cvh;
                            // Snapshot of the generation at post time, compared when the runnable
                            // runs.
                            final int generation = cvh.bindGeneration;
                            cvh.content.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The row was bound again before this ran, so writing this
                                    // older preview would overwrite the newer one.
                                    if (finalCvh.bindGeneration != generation) {
                                        return;
                                    }
                                    if (finalCvh.content.getWidth() > 60) {
                                        CharSequence ellipsizeContent = TextUtils.ellipsize(text, finalCvh.content.getPaint(),
                                                finalCvh.content.getWidth() - 60, TextUtils.TruncateAt.END);
                                        builder.append(ellipsizeContent);
                                    } else {
                                        // Still 60 or less after layout: the full unshortened text
                                        // is shown.
                                        builder.append(text);
                                    }
                                    AndroidEmoji.ensure(builder);
                                    finalCvh.content.setText(builder);
                                }
                            });
                        }
                    } else {
                        LogHelper.logVerbose(tag, "showStr is empty");
                        cvh.content.setText("");
                    }
                }
            } else if (data.getMentionedFlag()) {
                // Reached whenever the mention flag is set, even when a draft exists, so a mention
                // wins over a draft.
                bindMentioned(v, cvh, data);
            } else {
                // Reached only when the draft is non-empty and there is no mention.
                bindDraft(v, cvh, data);
            }

            // The status image is hidden on every bind; failure and sending states are drawn as a
            // compound drawable on the content text instead.
            cvh.status.setVisibility(View.GONE);
            /** 自己发出的消息才显示 */
            ProviderTag tag = null;
            // The provider tag is looked up by the message content's class; with no RongContext or
            // no content it stays null and no icon is drawn.
            if (RongContext.getInstance() != null && data.getMessageContent() != null) {
                tag = RongContext.getInstance().getMessageProviderTag(data.getMessageContent().getClass());
            }
            // An icon is considered only for a FAILED or SENDING last message whose provider tag
            // has showWarning set and whose sender is the current user.
            if (data.getSentStatus() != null && (data.getSentStatus() == Message.SentStatus.FAILED || data.getSentStatus() == Message.SentStatus.SENDING)
                    && tag != null && tag.showWarning()
                    && data.getConversationSenderId() != null
                    && data.getConversationSenderId().equals(RongIM.getInstance().getCurrentUserId())) {
                // The bitmap is decoded only for its width, which at 172 becomes both width and
                // height of the drawable's bounds, giving a square icon.
                int width = BitmapFactory.decodeResource(v.getResources(), R.drawable.rc_conversation_list_msg_send_failure).getWidth();
                Drawable messageFailureDrawable = null;
                // A non-empty draft leaves the drawable null, so the branch at 176 clears any
                // icon.
                if (data.getSentStatus() == Message.SentStatus.FAILED && TextUtils.isEmpty(data.getDraft())) {
                    messageFailureDrawable = v.getContext().getResources().getDrawable(R.drawable.rc_conversation_list_msg_send_failure);
                } else if (data.getSentStatus() == Message.SentStatus.SENDING && TextUtils.isEmpty(data.getDraft())) {
                    messageFailureDrawable = v.getContext().getResources().getDrawable(R.drawable.rc_conversation_list_msg_sending);
                }

                if (messageFailureDrawable != null) {
                    messageFailureDrawable.setBounds(0, 0, width, width);
                    // 10 pixels of padding between the icon and the preview text.
                    cvh.content.setCompoundDrawablePadding(10);
                    cvh.content.setCompoundDrawables(messageFailureDrawable, null, null, null);
                } else {
                    // Cleared so a recycled row does not keep an icon from a conversation it
                    // showed before.
                    cvh.content.setCompoundDrawables(null, null, null, null);
                }

            } else {
                cvh.content.setCompoundDrawables(null, null, null, null);
            }
            /** 会话免打扰 */
            Conversation.ConversationNotificationStatus notificationStatus = data.getNotificationStatus();
            // Only DO_NOT_DISTURB shows the mute icon; a null or other status hides it.
            if (notificationStatus != null && notificationStatus.equals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)) {
                cvh.msgBlock.setVisibility(View.VISIBLE);
            } else {
                cvh.msgBlock.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示撤回消息
     *
     * @param cvh
     * @param uiConversation
     */
    private void bindRecall(ViewHolder cvh, UIConversation uiConversation) {
        // If the operator is the current user, the text is the admin or "you recalled" string.
        // Otherwise a group conversation tries the group nickname, then the user name, then the
        // raw operator id, each followed by the "recalled a message" string. isAdmin replaces a
        // known name with the admin string. Example: nickname empty, user name "Li", not admin:
        // "Li" plus the recalled string.
        String content = "";
        RecallNotificationMessage recall = (RecallNotificationMessage) uiConversation.getMessageContent();
        if (recall == null || uiConversation == null)
            return;
        if (recall.getOperatorId() != null && recall.getOperatorId().equals(RongIM.getInstance().getCurrentUserId())) {
            content = recall.isAdmin() ? MultiDexApp.getContext().getString(R.string.rc_admin_recalled_a_message) : MultiDexApp.getContext().getString(R.string.rc_you_recalled_a_message);
        } else {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(recall.getOperatorId());
            if (uiConversation.getConversationType() == Conversation.ConversationType.GROUP) {
                GroupUserInfo groupUserInfo = RongUserInfoManager.getInstance().getGroupUserInfo(uiConversation.getConversationTargetId(), recall.getOperatorId());
                if (groupUserInfo == null || TextUtils.isEmpty(groupUserInfo.getNickname())) {
                    if (userInfo == null || userInfo.getName() == null) {
                        // With no known name, the operator id is shown even when isAdmin is set.
                        content = recall.getOperatorId() + MultiDexApp.getContext().getString(R.string.rc_recalled_a_message);
                    } else {
                        content = recall.isAdmin() ? MultiDexApp.getContext().getString(R.string.rc_admin_recalled_a_message) : userInfo.getName() + MultiDexApp.getContext().getString(R.string.rc_recalled_a_message);
                    }
                } else {
                    content = recall.isAdmin() ? MultiDexApp.getContext().getString(R.string.rc_admin_recalled_a_message) : groupUserInfo.getNickname() + MultiDexApp.getContext().getString(R.string.rc_recalled_a_message);
                }
            } else {
                // Non-group conversations skip the nickname lookup and use the user name or the
                // operator id.
                if (userInfo == null || userInfo.getName() == null) {
                    content = recall.getOperatorId() + MultiDexApp.getContext().getString(R.string.rc_recalled_a_message);
                } else {
                    content = recall.isAdmin() ? MultiDexApp.getContext().getString(R.string.rc_admin_recalled_a_message) : userInfo.getName() + MultiDexApp.getContext().getString(R.string.rc_recalled_a_message);
                }
            }
        }
        // Set without ellipsizing or deferral, unlike the other preview paths.
        cvh.content.setText(content);
    }


    /**
     * @ 显示
     *
     * @param v
     * @param cvh
     * @param uiConversation
     */
    private void bindMentioned(final View v, ViewHolder cvh, final UIConversation uiConversation) {
        // The text is the mentioned label plus either the notice label, ": " and the notice body,
        // or a space and the conversation summary. A colour span covers the first
        // mentioned.length() characters, so only the label is coloured; a four-character label
        // colours indexes 0 to 3.
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        final String mentioned = v.getContext().getString(R.string.rc_message_content_mentioned);
        CharSequence draft = uiConversation.getMessageContent() instanceof GroupNoticeMessage ?
                mentioned + v.getContext().getString(com.mivinia.shougangtong.kit.R.string.rce_group_notice) + ": " + ((GroupNoticeMessage) uiConversation.getMessageContent()).getContent() :
                (mentioned + " " + uiConversation.getConversationContent());
        final CharSequence text = draft;
        if (cvh.content.getWidth() > 60) {
            CharSequence etc = TextUtils.ellipsize(text, cvh.content.getPaint(), cvh.content.getWidth()
                    - 60, TextUtils.TruncateAt.END);
            SpannableString spannable = new SpannableString(etc);
            spannable.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.rc_mentioned_color)),
                    0, mentioned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannable);
            AndroidEmoji.ensure(builder);
            cvh.content.setText(builder, TextView.BufferType.SPANNABLE);
        } else {
            final ViewHolder finalCvh = cvh;
            // Runs after layout; if the width is still 60 or less it colours the full unshortened
            // text.
            cvh.content.post(new Runnable() {
                @Override
                public void run() {
                    if (finalCvh.content.getWidth() > 60) {
                        CharSequence etc = TextUtils.ellipsize(text, finalCvh.content.getPaint(), finalCvh.content.getWidth()
                                - 60, TextUtils.TruncateAt.END);
                        SpannableString spannable = new SpannableString(etc);
                        spannable.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.rc_mentioned_color)),
                                0, mentioned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(spannable);
                    } else {
                        SpannableString str = new SpannableString(text);
                        str.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.rc_mentioned_color)),
                                0, mentioned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(str);
                    }
                    AndroidEmoji.ensure(builder);
                    finalCvh.content.setText(builder, TextView.BufferType.SPANNABLE);
                }
            });
        }
    }

    private void bindDraft(final View v, final ViewHolder cvh, final UIConversation uiConversation) {
        // Builds the draft label, a space and the draft text, colouring the label's characters
        // with the draft colour. It uses the same width-minus-60 ellipsizing and post-after-layout
        // fallback as the mention preview.
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        final String draftText = v.getContext().getString(R.string.rc_message_content_draft);
        final CharSequence text = draftText + " " + uiConversation.getDraft();
        if (cvh.content.getWidth() > 60) {
            CharSequence etc = TextUtils.ellipsize(text, cvh.content.getPaint(), cvh.content.getWidth()
                    - 60, TextUtils.TruncateAt.END);
            SpannableString spannable = new SpannableString(etc);
            spannable.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.rc_draft_color)),
                    0, draftText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannable);
            AndroidEmoji.ensure(builder);
            cvh.content.setText(builder, TextView.BufferType.SPANNABLE);
        } else {

            cvh.content.post(new Runnable() {
                @Override
                public void run() {
                    if (cvh.content.getWidth() > 60) {
                        CharSequence etc = TextUtils.ellipsize(text, cvh.content.getPaint(), cvh.content.getWidth()
                                - 60, TextUtils.TruncateAt.END);
                        SpannableString spannable = new SpannableString(etc);
                        spannable.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.rc_draft_color)),
                                0, draftText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(spannable);
                    } else {
                        SpannableString str = new SpannableString(text);
                        str.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.rc_draft_color)),
                                0, draftText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(str);
                    }
                    AndroidEmoji.ensure(builder);
                    cvh.content.setText(builder, TextView.BufferType.SPANNABLE);
                }
            });
        }
    }
}
