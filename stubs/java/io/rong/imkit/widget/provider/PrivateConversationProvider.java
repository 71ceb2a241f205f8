// Stand-in for the IM UI kit's PrivateConversationProvider: the conversation-list row of a private chat
// (title, time, read state, latest message summary or draft), built in code.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.widget.SpannableTextView;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
public class PrivateConversationProvider extends IContainerItemProvider.ConversationProvider<UIConversation> {
    public class ViewHolder {
        public TextView title;
        public TextView time;
        public SpannableTextView content;
        public ImageView notificationBlockImage;
        public ImageView readStatus;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ViewHolder h = new ViewHolder();
        LinearLayout top = new LinearLayout(context);
        h.title = new TextView(context);
        h.title.setSingleLine();
        h.title.setTextSize(16);
        top.addView(h.title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        h.time = new TextView(context);
        h.time.setTextSize(12);
        top.addView(h.time);
        root.addView(top);
        LinearLayout bottom = new LinearLayout(context);
        h.readStatus = new ImageView(context);
        // This stub never makes the read-status icon visible again, whereas the kit's provider
        // shows it for a sent message that the other side has read.
        h.readStatus.setVisibility(View.GONE);
        bottom.addView(h.readStatus);
        h.content = new SpannableTextView(context);
        h.content.setSingleLine();
        h.content.setEllipsize(TextUtils.TruncateAt.END);
        bottom.addView(h.content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        h.notificationBlockImage = new ImageView(context);
        h.notificationBlockImage.setImageResource(android.R.drawable.ic_lock_silent_mode);
        bottom.addView(h.notificationBlockImage);
        root.addView(bottom);
        root.setTag(h);
        return root;
    }

    @Override
    public void bindView(View view, int position, UIConversation data) {
        ViewHolder h = (ViewHolder) view.getTag();
        if (data == null) {
            h.title.setText(null);
            h.time.setText(null);
            h.content.setText(null);
            return;
        }
        String title = data.getUIConversationTitle();
        if (TextUtils.isEmpty(title)) title = getTitle(data.getConversationTargetId());
        h.title.setText(title);
        h.time.setText(RongDateUtils.getConversationListFormatDate(data.getUIConversationTime(), view.getContext()));
        if (!TextUtils.isEmpty(data.getDraft())) h.content.setText(new SpannableString(view.getContext().getString(io.rong.imkit.R.string.rc_message_content_draft) + " " + data.getDraft()));
        else h.content.setText(contentOf(data));
        h.notificationBlockImage.setVisibility(data.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                ? View.VISIBLE : View.GONE);
    }

    protected CharSequence contentOf(UIConversation data) { return data.getConversationContent(); }

    @Override
    public String getTitle(String targetId) {
        UserInfo info = RongUserInfoManager.getInstance().getUserInfo(targetId);
        return info == null ? targetId : info.getName();
    }

    @Override
    public Uri getPortraitUri(String targetId) {
        UserInfo info = RongUserInfoManager.getInstance().getUserInfo(targetId);
        return info == null ? null : info.getPortraitUri();
    }
}
