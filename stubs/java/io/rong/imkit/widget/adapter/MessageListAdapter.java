// Stand-in for the IM UI kit's MessageListAdapter: the rows of a chat. Each row (built in code) has the
// time, portraits, sender name, send state, read receipts, the multi-select check box, the voice-to-text
// area and a ProviderContainerView where the provider registered for the message's content draws it.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;

public class MessageListAdapter extends BaseAdapter<UIMessage> {
    public interface OnItemHandlerListener {
        void onWarningViewClick(int position, Message data, View v);
        void onReadReceiptStateClick(Message message);
    }

    public interface OnVoiceMsgHandlerListener {
        void onVoiceMessageConvertClick(UIMessage uiMessage);
        void onVoiceMessageConvertFailedClick(UIMessage uiMessage);
        void onVoiceTextLongClickListener(UIMessage uiMessage, View view, int position);
    }

    public interface OnMessageCheckedChanged {
        void onCheckedEnable(boolean enable);
    }

    public class ViewHolder {
        public AsyncImageView leftIconView;
        public AsyncImageView rightIconView;
        public TextView nameView;
        public ProviderContainerView contentView;
        public ProgressBar progressBar;
        public ImageView warning;
        public TextView readReceipt;
        public TextView readReceiptRequest;
        public TextView readReceiptStatus;
        public ViewGroup layout;
        public ViewGroup layoutItem;
        public TextView time;
        public TextView sentStatus;
        public CheckBox message_check;
        public ViewGroup checkboxLayout;
        public ViewGroup voiceConvertLayout;
        public TextView voiceToTextBtn;
        public TextView voiceConvertContent;
        public TextView voiceConvertStatusSuccess;
        public TextView voiceConvertFailed;
    }

    protected boolean timeGone;
    private boolean showCheckbox;
    private OnItemHandlerListener itemHandlerListener;
    private OnVoiceMsgHandlerListener voiceMsgHandlerListener;
    private OnMessageCheckedChanged messageCheckedChanged;

    public MessageListAdapter(Context context) { super(context); }

    public void setOnItemHandlerListener(OnItemHandlerListener l) { itemHandlerListener = l; }
    public OnItemHandlerListener getItemHandlerListener() { return itemHandlerListener; }
    public void setOnVoiceMsgHandlerListener(OnVoiceMsgHandlerListener l) { voiceMsgHandlerListener = l; }
    public OnVoiceMsgHandlerListener getVoiceMsgHandlerListener() { return voiceMsgHandlerListener; }
    public void setMessageCheckedChanged(OnMessageCheckedChanged l) { messageCheckedChanged = l; }

    public boolean isShowCheckbox() { return showCheckbox; }
    public void setShowCheckbox(boolean show) { showCheckbox = show; }

    public List<UIMessage> getCheckedMessage() {
        List<UIMessage> checked = new ArrayList<>();
        for (UIMessage m : mList) if (m.isChecked()) checked.add(m);
        return checked;
    }

    /** Customer-service evaluation rows; this app has none. */
    protected boolean getNeedEvaluate(UIMessage message) { return false; }

    public boolean allowReadReceiptRequest(Message message) { return false; }

    protected boolean allowShowCheckButton(Message message) { return true; }

    public int findPosition(long messageId) {
        for (int i = mList.size() - 1; i >= 0; i--) if (mList.get(i).getMessageId() == messageId) return i;
        return -1;
    }

    public int findPosition(String uid) {
        for (int i = mList.size() - 1; i >= 0; i--) if (uid != null && uid.equals(mList.get(i).getUId())) return i;
        return -1;
    }

    protected void setMessageContentGravity(View view, int gravity) {
        if (view instanceof LinearLayout) ((LinearLayout) view).setGravity(gravity);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) ((LinearLayout.LayoutParams) lp).gravity = gravity;
        else if (lp instanceof FrameLayout.LayoutParams) ((FrameLayout.LayoutParams) lp).gravity = gravity;
        view.requestLayout();
    }

    private static TextView text(Context c, int sp) {
        TextView t = new TextView(c);
        t.setTextSize(sp);
        t.setVisibility(View.GONE);
        return t;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        ViewHolder h = new ViewHolder();
        int dp = (int) context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(8 * dp, 4 * dp, 8 * dp, 4 * dp);
        h.time = text(context, 12);
        h.time.setGravity(Gravity.CENTER);
        root.addView(h.time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout item = new LinearLayout(context);
        h.layoutItem = item;
        h.checkboxLayout = new LinearLayout(context);
        h.message_check = new CheckBox(context);
        h.checkboxLayout.addView(h.message_check);
        h.checkboxLayout.setVisibility(View.GONE);
        item.addView(h.checkboxLayout);
        h.leftIconView = new AsyncImageView(context);
        item.addView(h.leftIconView, new LinearLayout.LayoutParams(40 * dp, 40 * dp));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        h.layout = layout;
        h.nameView = text(context, 12);
        layout.addView(h.nameView);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        h.warning = new ImageView(context);
        h.warning.setImageResource(android.R.drawable.stat_notify_error);
        h.warning.setVisibility(View.GONE);
        row.addView(h.warning);
        h.progressBar = new ProgressBar(context);
        h.progressBar.setVisibility(View.GONE);
        row.addView(h.progressBar, new LinearLayout.LayoutParams(20 * dp, 20 * dp));
        h.sentStatus = text(context, 10);
        row.addView(h.sentStatus);
        // The read-receipt, sent-status and voice-to-text views are built hidden, and bindView in
        // this stub never shows or fills them, so rows have no read receipts or voice text. The
        // kit's adapter shows read receipts on sent messages when read receipts are enabled.
        h.readReceipt = text(context, 10);
        row.addView(h.readReceipt);
        h.readReceiptRequest = text(context, 10);
        row.addView(h.readReceiptRequest);
        h.readReceiptStatus = text(context, 10);
        row.addView(h.readReceiptStatus);
        h.contentView = new ProviderContainerView(context);
        row.addView(h.contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout voice = new LinearLayout(context);
        voice.setOrientation(LinearLayout.VERTICAL);
        voice.setVisibility(View.GONE);
        h.voiceConvertLayout = voice;
        h.voiceToTextBtn = text(context, 12);
        h.voiceConvertContent = text(context, 14);
        h.voiceConvertStatusSuccess = text(context, 12);
        h.voiceConvertFailed = text(context, 12);
        voice.addView(h.voiceConvertContent);
        voice.addView(h.voiceConvertStatusSuccess);
        voice.addView(h.voiceConvertFailed);
        layout.addView(h.voiceToTextBtn);
        layout.addView(voice);
        item.addView(layout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        h.rightIconView = new AsyncImageView(context);
        item.addView(h.rightIconView, new LinearLayout.LayoutParams(40 * dp, 40 * dp));
        root.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setTag(h);
        return root;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void bindView(final View convertView, final int position, final UIMessage message) {
        final ViewHolder h = (ViewHolder) convertView.getTag();
        if (message == null || message.getContent() == null || RongContext.getInstance() == null) return;
        Class<?> type = message.getContent().getClass();
        IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
        ProviderTag tag = RongContext.getInstance().getMessageProviderTag(message.getContent().getClass());
        if (provider == null) {
            provider = RongContext.getInstance().getMessageTemplate(UnknownMessage.class);
            tag = RongContext.getInstance().getMessageProviderTag(UnknownMessage.class);
        }
        if (provider == null || tag == null) {
            h.layoutItem.setVisibility(View.GONE);
            return;
        }
        h.layoutItem.setVisibility(tag.hide() ? View.GONE : View.VISIBLE);
        final View view = h.contentView.inflate(provider);
        provider.bindView(view, position, message);
        final IContainerItemProvider.MessageProvider p = provider;
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { p.onItemClick(v, position, message.getContent(), message); }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) { p.onItemLongClick(v, position, message.getContent(), message); return true; }
        });

        boolean send = message.getMessageDirection() == Message.MessageDirection.SEND;
        boolean portrait = tag.showPortrait() && !tag.centerInHorizontal();
        h.leftIconView.setVisibility(portrait && !send ? View.VISIBLE : View.GONE);
        h.rightIconView.setVisibility(portrait && send ? View.VISIBLE : View.GONE);
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        AsyncImageView icon = send ? h.rightIconView : h.leftIconView;
        if (user != null) icon.setAvatar(user.getPortraitUri() == null ? null : user.getPortraitUri().toString(), user.getName(), user.getUserId(), 0);
        else icon.setAvatar(message.getSenderUserId(), message.getSenderUserId(), 0);
        h.nameView.setVisibility(!send && message.getConversationType() == io.rong.imlib.model.Conversation.ConversationType.GROUP ? View.VISIBLE : View.GONE);
        h.nameView.setText(user == null ? message.getSenderUserId() : user.getName());
        if (tag.centerInHorizontal()) h.contentView.containerViewCenter();
        else if (send) h.contentView.containerViewRight();
        else h.contentView.containerViewLeft();
        setMessageContentGravity(h.layout, tag.centerInHorizontal() ? Gravity.CENTER_HORIZONTAL : send ? Gravity.RIGHT : Gravity.LEFT);

        Message.SentStatus status = message.getSentStatus();
        h.progressBar.setVisibility(send && tag.showProgress() && status == Message.SentStatus.SENDING ? View.VISIBLE : View.GONE);
        h.warning.setVisibility(send && tag.showWarning() && status == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);
        h.warning.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (itemHandlerListener != null) itemHandlerListener.onWarningViewClick(position, message.getMessage(), v); }
        });

        if (!timeGone) {
            h.time.setText(RongDateUtils.getConversationFormatDate(message.getSentTime(), convertView.getContext()));
            UIMessage prev = position > 0 ? getItem(position - 1) : null;
            h.time.setVisibility(prev == null || RongDateUtils.isShowChatTime(message.getSentTime(), prev.getSentTime(), 180) ? View.VISIBLE : View.GONE);
        }
        h.checkboxLayout.setVisibility(showCheckbox && allowShowCheckButton(message.getMessage()) ? View.VISIBLE : View.GONE);
        h.message_check.setChecked(message.isChecked());
        h.checkboxLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                message.setChecked(!message.isChecked());
                h.message_check.setChecked(message.isChecked());
                if (messageCheckedChanged != null) messageCheckedChanged.onCheckedEnable(!getCheckedMessage().isEmpty());
            }
        });
    }
}
