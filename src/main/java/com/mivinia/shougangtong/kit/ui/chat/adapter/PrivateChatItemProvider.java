package com.mivinia.shougangtong.kit.ui.chat.adapter;

import android.content.res.Resources;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.message.GroupJoinVerifyNotifyMessage;
import com.mivinia.shougangtong.lib.utils.DateUtils3;

import io.rong.common.RLog;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.PrivateConversationProvider;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Message;

/**
 * Private conversation row. The base provider binds first; this class then replaces the time and
 * adds a read or unread prefix for messages the current user sent.
 */
@ConversationProviderTag(conversationType = "private",
        portraitPosition = 1)
public class PrivateChatItemProvider extends PrivateConversationProvider {
    private static final String TAG = "RcePrivateChatProvider";

    @Override
    public void bindView(View v, int position, UIConversation data) {
        // This runs first so the changes below overwrite what the base class wrote. ViewHolder
        // here is the base provider's holder type, read from the tag.
        super.bindView(v, position, data);
        ViewHolder cvh = (ViewHolder) v.getTag();
        // A fresh tag on each bind tells a runnable posted for an earlier bind that the row has
        // been rebound.
        cvh.content.setTag(new Object());
        // The read state view is always hidden. A text prefix on the preview is used instead.
        cvh.readStatus.setVisibility(View.GONE);
        if (data != null) {
            try {
                // A join verification notice shows the create time of its last receiver rather
                // than the conversation time.
                if (data.getMessageContent() != null && data.getMessageContent() instanceof GroupJoinVerifyNotifyMessage) {
                    String dateString = DateUtils3.formatConversationTime(((GroupJoinVerifyNotifyMessage) data.getMessageContent()).getLastReceiverInfo().getCreateTime(), v.getContext());
                    cvh.time.setText(dateString);
                } else {
                    String dateString = DateUtils3.formatConversationTime(data.getUIConversationTime(), v.getContext());
                    cvh.time.setText(dateString);
                }
            } catch (Exception e) {
                String dateString = DateUtils3.formatConversationTime(data.getUIConversationTime(), v.getContext());
                cvh.time.setText(dateString);
            }

        }
        ProviderTag tag = null;
        if (RongContext.getInstance() != null && data != null && data.getMessageContent() != null) {
            tag = RongContext.getInstance().getMessageProviderTag(data.getMessageContent().getClass());
        }

        // Only message types whose provider tag enables read state reach this block. Inside it,
        // data is not null, because tag is set only when data is not null.
        if (tag != null && tag.showReadState()) {
            // Approval messages, of type "RCE:ApprovalMsg", get the approval prefix. The prefix
            // and content are parsed as HTML.
            if (!TextUtils.isEmpty(tag.messageContent().getAnnotation(MessageTag.class).value())
                    && "RCE:ApprovalMsg".equals(tag.messageContent().getAnnotation(MessageTag.class).value())) {
                cvh.content.setText(Html.fromHtml(v.getContext().getString(com.mivinia.shougangtong.kit.R.string.rce_approval_prefix)
                        + data.getConversationContent()));
            }
            // The read or unread prefix is added only to SENT or READ messages from the current
            // user, only when no draft or mention replaces the preview, and never in the file
            // transfer robot conversation. In that case it overwrites the approval text set above.
            if (TextUtils.isEmpty(data.getDraft()) && !data.getMentionedFlag() && data.getConversationSenderId().equals(RongCloudManager.rongIm.getCurrentUserId()) &&
                    (data.getSentStatus().equals(Message.SentStatus.SENT) || data.getSentStatus().equals(Message.SentStatus.READ))
                    && !data.getConversationTargetId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId())/* 文件系统助手 */) {
                if (data.getSentStatus() == Message.SentStatus.READ) {
                    bindReadStatus(v, cvh, data);
                } else {
                    bindUnreadStatus(v, cvh, data);
                }
            }
        }
    }

    private void bindReadStatus(final View v, final ViewHolder cvh, final UIConversation uiConversation) {
        boolean isReadReceipt = false;
        try {
            // A missing rc_read_receipt resource is logged and treated as false, which makes the
            // prefix empty.
            isReadReceipt = v.getResources().getBoolean(R.bool.rc_read_receipt);
        } catch (Resources.NotFoundException e) {
            RLog.e(TAG, "rc_read_receipt not configure in rc_config.xml");
        }
        // With receipts off, readed is empty. The text then starts with a single space, and the
        // span from 0 to 0 colours nothing.
        final String readed = isReadReceipt ? v.getContext().getString(com.mivinia.shougangtong.kit.R.string.rce_read_receipt_read) : "";
        final SpannableStringBuilder builder = new SpannableStringBuilder();

        if (cvh.content.getWidth() > 60) {
            // The text is ellipsized to the width minus 40 px. For example, a 500 px view cuts at
            // 460 px.
            CharSequence etc = TextUtils.ellipsize(readed + " " + uiConversation.getConversationContent(), cvh.content.getPaint(), cvh.content.getWidth()
                    - 40, TextUtils.TruncateAt.END);
            SpannableString spannable = new SpannableString(etc);
            spannable.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(com.mivinia.shougangtong.kit.R.color.color_gray_text)),
                    0, readed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannable);
            AndroidEmoji.ensure(builder);
            cvh.content.setText(builder, TextView.BufferType.SPANNABLE);
        } else {
            // The width is not known before layout, so ellipsizing is retried once the view is
            // laid out.
            final Object bound = cvh.content.getTag();
            cvh.content.post(new Runnable() {
                @Override
                public void run() {
                    if (cvh.content.getTag() != bound) {
                        return;
                    }
                    SpannableString str;
                    if (cvh.content.getWidth() > 60) {
                        CharSequence etc = TextUtils.ellipsize(readed + " " + uiConversation.getConversationContent(), cvh.content.getPaint(), cvh.content.getWidth()
                                - 40, TextUtils.TruncateAt.END);
                        str = new SpannableString(etc);
                        str.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(com.mivinia.shougangtong.kit.R.color.color_gray_text)),
                                0, readed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        str = new SpannableString(readed + " " + uiConversation.getConversationContent());
                        str.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(com.mivinia.shougangtong.kit.R.color.color_gray_text)),
                                0, readed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    builder.append(str);
                    AndroidEmoji.ensure(builder);
                    cvh.content.setText(builder, TextView.BufferType.SPANNABLE);
                }
            });
        }
    }

    private void bindUnreadStatus(final View v, final ViewHolder cvh, final UIConversation uiConversation) {
        boolean isReadReceipt = false;
        try {
            isReadReceipt = v.getResources().getBoolean(R.bool.rc_read_receipt);
        } catch (Resources.NotFoundException e) {
            RLog.e(TAG, "rc_read_receipt not configure in rc_config.xml");
        }
        // With receipts on, the unread label is coloured with color_read_receipt_unread from index
        // 0 to the label length. With receipts off, the label is empty.
        final String unread = isReadReceipt ? v.getContext().getString(com.mivinia.shougangtong.kit.R.string.rce_read_receipt_unread) : "";
        final SpannableStringBuilder builder = new SpannableStringBuilder();

        if (cvh.content.getWidth() > 60) {
            // The text is ellipsized to the width minus 60 px. For example, a 500 px view cuts at
            // 440 px.
            CharSequence etc = TextUtils.ellipsize(unread + " " + uiConversation.getConversationContent(), cvh.content.getPaint(), cvh.content.getWidth()
                    - 60, TextUtils.TruncateAt.END);
            SpannableString spannable = new SpannableString(etc);
            spannable.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(com.mivinia.shougangtong.kit.R.color.color_read_receipt_unread)),
                    0, unread.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannable);
            AndroidEmoji.ensure(builder);
            cvh.content.setText(builder, TextView.BufferType.SPANNABLE);
        } else {
            final Object bound = cvh.content.getTag();
            cvh.content.post(new Runnable() {
                @Override
                public void run() {
                    if (cvh.content.getTag() != bound) {
                        return;
                    }
                    SpannableString str;
                    if (cvh.content.getWidth() > 60) {
                        CharSequence etc = TextUtils.ellipsize(unread + " " + uiConversation.getConversationContent(), cvh.content.getPaint(), cvh.content.getWidth()
                                - 60, TextUtils.TruncateAt.END);
                        str = new SpannableString(etc);
                        str.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(com.mivinia.shougangtong.kit.R.color.color_read_receipt_unread)),
                                0, unread.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        str = new SpannableString(unread + " " + uiConversation.getConversationContent());
                    }

                    builder.append(str);
                    AndroidEmoji.ensure(builder);
                    cvh.content.setText(builder, TextView.BufferType.SPANNABLE);
                }
            });
        }
    }

}
