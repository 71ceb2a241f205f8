/*
 * Renders a group invitation message as a chat bubble with a fixed title, a three-line summary
 * built from the sender's stored name and the invitation title, and the group image or a default
 * portrait. newView inflates the layout once and caches its child views in a ViewHolder tag.
 * bindView reads that holder each time the row is rebound and refreshes every view, including a
 * cancel button shown while the message is still sending. Tapping the bubble does nothing, and the
 * conversation summary is the link label followed by a fixed text.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.message.CustomGroupInvitationMessage;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.resend.ResendManager;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.EllipsizeTextView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Ties this provider to CustomGroupInvitationMessage and turns on the read-state display for its
 * rows.
 */
@ProviderTag(
    messageContent = CustomGroupInvitationMessage.class,
    showReadState = true)
public class CustomGroupInvitationMessageItemProvider
    extends IContainerItemProvider.MessageProvider<CustomGroupInvitationMessage> {

  @Override
  public View newView(Context context, ViewGroup group) {
    // Inflated with a null parent, so the root's XML layout parameters are not applied until the
    // list attaches the view.
    View view =
        LayoutInflater.from(context).inflate(R.layout.rc_item_custom_group_invite_message, null);
    ViewHolder holder = new ViewHolder();
    holder.message = (LinearLayout) view.findViewById(R.id.rc_message);
    holder.linkImage = (AsyncImageView) view.findViewById(R.id.rc_msg_link_image);
    holder.title = (TextView) view.findViewById(R.id.rc_msg_link_title);
    holder.subTitle = (EllipsizeTextView) view.findViewById(R.id.rc_msg_link_sub_title);
    holder.cancelButton = (RelativeLayout) view.findViewById(R.id.rc_btn_cancel);
    // bindView depends on this tag to reach the child views without searching the tree again.
    view.setTag(holder);
    return view;
  }

  @Override
  public void bindView(
      View view,
      int i,
      final CustomGroupInvitationMessage customGroupInvitationMessage,
      final UIMessage uiMessage) {
    ViewHolder holder = (ViewHolder) view.getTag();
    // Sent messages use the right-hand bubble and received ones the left-hand bubble.
    if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
      holder.message.setBackgroundResource(R.drawable.rc_ic_bubble_right_selector);
    } else {
      holder.message.setBackgroundResource(R.drawable.rc_ic_bubble_left_selector);
    }

    holder.title.setText("\u9080\u8bf7\u4f60\u52a0\u5165\u7fa4\u804a");
    holder.subTitle.setMaxLines(3); // 三行

    // The sender's name comes from the local user database, not from the network.
    String targetName =
        RongContext.getInstance()
            .getUserInfoProvider()
            .getUserInfoFromDb(uiMessage.getSenderUserId())
            .getName();
    // The sender name and the invitation title are each wrapped in quotes inside fixed text.
    String subTitle =
        "\""
            + targetName
            + "\"\u9080\u8bf7\u4f60\u52a0\u5165\u7fa4\u804a\""
            + customGroupInvitationMessage.getTitle()
            + "\"\uff0c\u8fdb\u5165\u53ef\u67e5\u770b\u8be6\u60c5\u3002";

    holder.subTitle.setAdaptiveText(subTitle);
    // An empty URL goes to AsyncImageView with the group portrait as its default; a non-empty one
    // is loaded by Glide with the same portrait as placeholder.
    if (TextUtils.isEmpty(customGroupInvitationMessage.getImageUrl())) {
      holder.linkImage.setResource(
          customGroupInvitationMessage.getImageUrl(),
          R.drawable.rce_ic_group_portrait); // 默认头像
    } else {
      Glide.with(view.getContext())
          .load(customGroupInvitationMessage.getImageUrl())
          .placeholder(R.drawable.rce_ic_group_portrait)
          .into(holder.linkImage);
    }

    // The cancel button shows only while the message is sending and its progress is under 100; in
    // every other case it is hidden.
    if (uiMessage.getSentStatus().equals(Message.SentStatus.SENDING)
        && uiMessage.getProgress() < 100) {
      holder.cancelButton.setVisibility(View.VISIBLE);
    } else if ((uiMessage.getSentStatus().equals(Message.SentStatus.FAILED))
        && ResendManager.getInstance().needResend(uiMessage.getMessageId())) {
      holder.cancelButton.setVisibility(View.GONE);
    } else {
      holder.cancelButton.setVisibility(View.GONE);
    }

    // The listener is set again on each bind so it captures the uiMessage now bound to this reused
    // row.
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
                        // On success the message is marked canceled in memory, then in storage,
                        // then removed from resend tracking, and the button is hidden; on error
                        // nothing changes.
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
      View view,
      int position,
      CustomGroupInvitationMessage customGroupInvitationMessage,
      UIMessage uiMessage) {}

  @Override
  public Spannable getContentSummary(
      Context context, CustomGroupInvitationMessage customGroupInvitationMessage) {
    String contect = context.getString(R.string.rc_message_content_link);
    // The summary is the link label, a space, then a fixed text.
    contect += " " + "\u9080\u8bf7\u4f60\u52a0\u5165\u7fa4\u804a";
    return new SpannableString(contect);
  }

  @Override
  public Spannable getContentSummary(CustomGroupInvitationMessage content) {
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
