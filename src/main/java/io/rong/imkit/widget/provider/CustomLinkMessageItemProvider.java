/*
 * Renders a link message as a chat bubble with a title, an adaptive subtitle and an optional
 * image, and opens the link when the bubble is tapped. newView inflates the layout and caches its
 * child views in a ViewHolder tag, which bindView reads on every rebind. bindView also shows a
 * cancel button while the message is still sending. The conversation summary is the link label
 * followed by the message title.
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
import io.rong.imkit.message.CustomLinkMessage;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.resend.ResendManager;
import io.rong.imkit.utils.Utils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.EllipsizeTextView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

@ProviderTag(
    messageContent = CustomLinkMessage.class,
    showReadState = true)
public class CustomLinkMessageItemProvider
    extends IContainerItemProvider.MessageProvider<CustomLinkMessage> {

  @Override
  public View newView(Context context, ViewGroup group) {
    // Inflated without a parent; the list attaches it later.
    View view = LayoutInflater.from(context).inflate(R.layout.rc_item_custom_link_message, null);
    ViewHolder holder = new ViewHolder();
    holder.message = (LinearLayout) view.findViewById(R.id.rc_message);
    holder.linkImage = (AsyncImageView) view.findViewById(R.id.rc_msg_link_image);
    holder.title = (TextView) view.findViewById(R.id.rc_msg_link_title);
    holder.subTitle = (EllipsizeTextView) view.findViewById(R.id.rc_msg_link_sub_title);
    holder.cancelButton = (RelativeLayout) view.findViewById(R.id.rc_btn_cancel);
    view.setTag(holder);
    return view;
  }

  @Override
  public void bindView(
      View view, int i, final CustomLinkMessage customLinkMessage, final UIMessage uiMessage) {
    ViewHolder holder = (ViewHolder) view.getTag();
    if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
      holder.message.setBackgroundResource(R.drawable.rc_ic_bubble_right_selector);
    } else {
      holder.message.setBackgroundResource(R.drawable.rc_ic_bubble_left_selector);
    }
    holder.title.setText(customLinkMessage.getTitle());
    holder.subTitle.setAdaptiveText(customLinkMessage.getSubTitle());
    // A null or empty image URL clears the image, so a reused row does not keep the previous
    // message's picture.
    if (!TextUtils.isEmpty(customLinkMessage.getImageUrl())) {
      holder.linkImage.setResource(Uri.parse(customLinkMessage.getImageUrl()));
    } else {
      holder.linkImage.setImageDrawable(null);
    }

    // Cancel is offered only while sending with progress under 100; every other state hides it.
    if (uiMessage.getSentStatus().equals(Message.SentStatus.SENDING)
        && uiMessage.getProgress() < 100) {
      holder.cancelButton.setVisibility(View.VISIBLE);
    } else if ((uiMessage.getSentStatus().equals(Message.SentStatus.FAILED))
        && ResendManager.getInstance().needResend(uiMessage.getMessageId())) {
      holder.cancelButton.setVisibility(View.GONE);
    } else {
      holder.cancelButton.setVisibility(View.GONE);
    }

    // Reassigned on each bind so a tap cancels the message now bound to this row, not one from an
    // earlier use of the view.
    holder.cancelButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            RongIM.getInstance()
                .cancelSendMediaMessage(
                    uiMessage.getMessage(),
                    new RongIMClient.OperationCallback() {
                      @Override
                      public void onSuccess() {
                        // Marks the message canceled in memory, persists that, drops it from
                        // resend tracking, then hides the button.
                        uiMessage.getMessage().setSentStatus(Message.SentStatus.CANCELED);
                        RongIM.getInstance()
                            .setMessageSentStatus(uiMessage.getMessage(), null); // 更新数据库的状态。
                        ResendManager.getInstance().removeResendMessage(uiMessage.getMessageId());
                        holder.cancelButton.setVisibility(View.GONE);
                      }

                      @Override
                      public void onError(RongIMClient.ErrorCode errorCode) {}
                    });
          }
        });
  }

  @Override
  public void onItemClick(
      View view, int position, CustomLinkMessage customLinkMessage, UIMessage uiMessage) {
    // Passes the content URL, title and image URL to Utils.openCustomLink with the view's context.
    Utils.openCustomLink(
        view.getContext(),
        customLinkMessage.getContentUrl(),
        customLinkMessage.getTitle(),
        customLinkMessage.getImageUrl());
  }

  @Override
  public Spannable getContentSummary(Context context, CustomLinkMessage customLinkMessage) {
    // For a title "News", the summary is the link label, a space, then "News".
    String contect = context.getString(R.string.rc_message_content_link);
    contect += " " + customLinkMessage.getTitle();
    return new SpannableString(contect);
  }

  @Override
  public Spannable getContentSummary(CustomLinkMessage content) {
    return null;
  }

  /**
   * Per-row cache of the inflated child views, stored as the row view's tag.
   */
  private static class ViewHolder {
    LinearLayout message;
    AsyncImageView linkImage;
    TextView title;
    EllipsizeTextView subTitle;
    RelativeLayout cancelButton;
  }
}
