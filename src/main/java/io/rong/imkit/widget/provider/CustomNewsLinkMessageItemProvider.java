/*
 * Renders a chat bubble for a link message showing a title, an adaptive subtitle and an optional
 * image, reusing one inflated layout per row through a ViewHolder stored in the view's tag.
 * newView must run before bindView, because bindView reads that tag back. bindView then picks the
 * bubble side from the message direction and shows a cancel control only while a send is still in
 * progress. Clicking the row opens the content URL, and the Context summary puts a localized link
 * label before the title.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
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
import io.rong.imkit.message.CustomNewsLinkMessage;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.resend.ResendManager;
import io.rong.imkit.utils.Utils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.EllipsizeTextView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = CustomNewsLinkMessage.class, showReadState = true)
public class CustomNewsLinkMessageItemProvider extends IContainerItemProvider.MessageProvider<CustomNewsLinkMessage> {

    /**
     * Caches the child views found once in newView so that bindView does not search the view tree
     * again on recycled rows.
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
        // Inflated with a null parent, so layout params from the list container are not applied at
        // this point.
        View v = LayoutInflater.from(context).inflate(R.layout.rc_item_custom_link_message, null);
        ViewHolder holder = new ViewHolder();
        holder.message = (LinearLayout) v.findViewById(R.id.rc_message);
        holder.linkImage = (AsyncImageView) v.findViewById(R.id.rc_msg_link_image);
        holder.title = (TextView) v.findViewById(R.id.rc_msg_link_title);
        holder.subTitle = (EllipsizeTextView) v.findViewById(R.id.rc_msg_link_sub_title);
        holder.cancelButton = (RelativeLayout) v.findViewById(R.id.rc_btn_cancel);
        // The tag is the only link between this row view and its holder; bindView casts it back
        // without a check.
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View v, int position, CustomNewsLinkMessage content, final UIMessage message) {

        ViewHolder holder = (ViewHolder) v.getTag();
        // Sent messages use the right-hand bubble, and every other direction uses the left-hand
        // bubble.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.message.setBackgroundResource(R.drawable.rc_ic_bubble_right_selector);
        } else {
            holder.message.setBackgroundResource(R.drawable.rc_ic_bubble_left_selector);
        }
        holder.title.setText(content.getTitle());
        holder.subTitle.setAdaptiveText(content.getSubTitle());
        // A null or empty URL clears the image so that a recycled row does not keep the previous
        // message's picture.
        if (!TextUtils.isEmpty(content.getImageUrl())) {
            holder.linkImage.setResource(Uri.parse(content.getImageUrl()));
        } else {
            holder.linkImage.setImageDrawable(null);
        }
        // The cancel area is visible only while the status is SENDING and progress is below 100.
        // For example, progress 100 while still SENDING hides it, as do FAILED and all other
        // statuses.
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

        // The listener is set again on every bind, so it always refers to the message currently
        // shown in this row.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.getInstance().cancelSendMediaMessage(message.getMessage(),
                        new RongIMClient.OperationCallback() {
                            @Override
                            public void onSuccess() {
                                // On a successful cancel, the local status becomes CANCELED and is
                                // saved, the id is dropped from pending resends, and the cancel
                                // area is hidden. onError leaves everything unchanged.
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
    public void onItemClick(View view, int position, CustomNewsLinkMessage content, UIMessage message) {
        // Passes the content URL, title and image URL to the shared helper that opens the link.
        Utils.openCustomLink(view.getContext(), content.getContentUrl(), content.getTitle(), content.getImageUrl());
    }

    @Override
    public Spannable getContentSummary(Context context, CustomNewsLinkMessage data) {

        StringBuilder digest = new StringBuilder();
        String title = data.getTitle();

        // The summary is the localized link label, one space, then the title.
        digest.append(context.getString(R.string.rc_message_content_link)).append(" ").append(title);
        return new SpannableString(digest);
    }

    @Override
    public Spannable getContentSummary(CustomNewsLinkMessage data) {
        // Only the Context overload builds text; this one always returns null.
        return null;
    }
}
