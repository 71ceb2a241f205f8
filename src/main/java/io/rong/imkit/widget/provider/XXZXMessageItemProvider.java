/*
 * Shows an XXZXMessage in the custom link bubble layout, using the app name as the title and the
 * message content as the adaptive subtitle, with no image loaded. It uses the same holder flow as
 * the link provider: newView inflates the row and stores a ViewHolder in the tag, and bindView
 * reads it back, sets the bubble side from the direction and shows a cancel control only during an
 * unfinished send. Clicking a row starts a web page activity inside the app's own package with the
 * message's mobile URL. The Context summary shows the app name in brackets, followed by the
 * content.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.message.XXZXMessage;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.resend.ResendManager;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.EllipsizeTextView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * 信息中心推送的消息显示
 */
@ProviderTag(messageContent = XXZXMessage.class, showReadState = true)
public class XXZXMessageItemProvider extends IContainerItemProvider.MessageProvider<XXZXMessage> {

    /**
     * linkImage is looked up in newView, but bindView here does not change it.
     */
    private static class ViewHolder {
        LinearLayout message;
        AsyncImageView linkImage;
        TextView title;
        EllipsizeTextView subTitle;
        RelativeLayout cancelButton;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Reuses the custom link message layout, so every id looked up below must exist in it.
        View v = LayoutInflater.from(context).inflate(R.layout.rc_item_custom_link_message, null);
        XXZXMessageItemProvider.ViewHolder holder = new XXZXMessageItemProvider.ViewHolder();
        holder.message = (LinearLayout) v.findViewById(R.id.rc_message);
        holder.linkImage = (AsyncImageView) v.findViewById(R.id.rc_msg_link_image);
        holder.title = (TextView) v.findViewById(R.id.rc_msg_link_title);
        holder.subTitle = (EllipsizeTextView) v.findViewById(R.id.rc_msg_link_sub_title);
        holder.cancelButton = (RelativeLayout) v.findViewById(R.id.rc_btn_cancel);
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View v, int position, XXZXMessage content, final UIMessage message) {

        // The cast depends on newView having stored this provider's own ViewHolder type as the
        // tag.
        XXZXMessageItemProvider.ViewHolder holder = (XXZXMessageItemProvider.ViewHolder) v.getTag();
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.message.setBackgroundResource(R.drawable.rc_ic_bubble_right_selector);
        } else {
            holder.message.setBackgroundResource(R.drawable.rc_ic_bubble_left_selector);
        }
        holder.title.setText(content.getAppName());
        holder.subTitle.setAdaptiveText(content.getContent());
        // Cancel is shown only for SENDING with progress below 100; FAILED and every other status
        // hide it.
        if (message.getSentStatus().equals(Message.SentStatus.SENDING) && message.getProgress() < 100) {
            holder.cancelButton.setVisibility(View.VISIBLE);
        } else if (message.getSentStatus().equals(Message.SentStatus.FAILED)) {
            if (ResendManager.getInstance().needResend(message.getMessageId())) {
                holder.cancelButton.setVisibility(View.GONE);
            } else {
                holder.cancelButton.setVisibility(View.GONE);
            }
        } else {
            holder.cancelButton.setVisibility(View.GONE);
        }

        // Set again on each bind, so a click cancels the message currently bound to this row and
        // not one from an earlier use of the recycled view.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.getInstance().cancelSendMediaMessage(message.getMessage(),
                        new RongIMClient.OperationCallback() {
                            @Override
                            public void onSuccess() {
                                // After a confirmed cancel, the message is marked CANCELED, the
                                // status is saved, the id is removed from the resend list and the
                                // button is hidden. onError does nothing.
                                message.getMessage().setSentStatus(Message.SentStatus.CANCELED);
                                RongIM.getInstance().setMessageSentStatus(message.getMessage(), null);
                                ResendManager.getInstance().removeResendMessage(message.getMessageId());
                                holder.cancelButton.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                            }

                        });
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, XXZXMessage content, UIMessage message) {
        Intent intent = new Intent();
        // The action is the app's package name plus a fixed activity suffix, and setPackage limits
        // resolution to this same app, so a matching activity in this package must declare that
        // action.
        intent.setAction(view.getContext().getPackageName() + ".kit.ui.oa.RceWebViewActivity");
        intent.setPackage(view.getContext().getPackageName());
        // Reads the URL from the UIMessage's own content cast to XXZXMessage, not from the content
        // parameter. The cast throws if that content is another type.
        XXZXMessage infoMessage = (XXZXMessage) message.getContent();
        intent.putExtra("URL", infoMessage.getMobileUrl()); //页面地址
        // Both extras are looked up by key, so "URL" and "showOperateBtn" must match what the
        // target activity reads.
        intent.putExtra("showOperateBtn", true);
        view.getContext().startActivity(intent);
    }

    @Override
    public Spannable getContentSummary(Context context, XXZXMessage data) {
        StringBuilder digest = new StringBuilder();
        String title = data.getContent();
        // Null or empty content becomes "", so app name "News" with no content gives the summary
        // "[News]".
        title = TextUtils.isEmpty(title) ? "" : title;
        digest.append("[" + data.getAppName() + "]").append(title);
        return new SpannableString(digest);
    }

    @Override
    public Spannable getContentSummary(XXZXMessage data) {
        // Returns null; summary text comes only from the Context overload.
        return null;
    }
}
