/*
 * Renders Rong IM text messages in a chat list, including burn-after-reading messages, coloured
 * @mentions and selectable text with custom popup menus. newView inflates a row and attaches a
 * ViewHolder. bindView picks the bubble side, shows the text through bindFireView or
 * processTextView, adds mention spans, and builds a SelectTextHelper. That helper's callbacks open
 * either the copy/select all/forward/favourite menu or, 100ms later, the SDK's long-click action
 * menu. The popups, pending runnables, selectedText and mentionedUserIds are provider fields,
 * shared by every row this instance binds. Burn countdowns reach the rows through a
 * DestructListener registered with DestructManager.
 */
package com.mivinia.shougangtong.kit.ui.chat.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.mivinia.common.application.MultiDexApp;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.chat.text.span.UserLinkSpan;
import com.mivinia.shougangtong.kit.ui.chat.model.MentionedInfoBean;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.forward.ForwardActivity;
import com.mivinia.shougangtong.kit.ui.forward.ForwardConstants;
import com.mivinia.shougangtong.lib.FavoritesTask;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.FavoritesContentInfo;
import com.mivinia.shougangtong.lib.model.FavoritesInfo;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;
import com.mivinia.shougangtong.lib.model.internal.InternalFavoritesListInfo;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.destruct.DestructManager;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.PopupList;
import io.rong.imkit.utils.SizeUtils;
import io.rong.imkit.utils.TextViewUtils;
import io.rong.imkit.widget.ILinkClickListener;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imkit.widget.selecttext.SelectTextHelper;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@ProviderTag(messageContent = TextMessage.class, showReadState = true)
public class TextMessageProvider extends IContainerItemProvider.MessageProvider<TextMessage> {
    private static final int DIVIDER_NONE = -1;
    private static final String TAG = "RceTextMessageItem";
    /**
     * Mention marker. Each highlight scan starts at a character equal to this, and bindView only
     * looks for mentions when the content contains it.
     */
    private final String mentionPrefix = "@";
    /**
     * Reused across binds: it is cleared, not replaced, at the start of each mention pass, so it
     * only holds the ids of the message being bound.
     */
    private List<String> mentionedUserIds;
    /**
     * One popup of each kind for the whole provider, shared by every row. The isShowing guards
     * stop a second menu opening on top of the first.
     */
    private PopupList longClickPopup;
    private PopupList selectPopup;
    /**
     * Last reset task posted by scheduleReset, kept so the next call can cancel it before posting
     * another.
     */
    private Runnable resetRunnable = null;
    /**
     * Latest selection from any row. onTextSelected writes it, and the copy, forward and favourite
     * items in showTextMenu read it.
     */
    private String selectedText;
    /**
     * Last pending long-click menu task, cancelled by scheduleLongClick before it posts a newer
     * one.
     */
    private Runnable selectRunnable = null;
    /**
     * Set to the most recently inflated, bound or clicked item view.
     */
    private View currentView;

    /**
     * Per-row view references, attached as the item view's tag in newView; every other method gets
     * them back with view.getTag(). selectHelper is filled in later, on each bindView.
     */
    public static class ViewHolder {
        public SelectTextHelper selectHelper;
        public TextView messageText;
        public TextView unreadView;
        public FrameLayout sendFireView;
        public FrameLayout receiverFireView;
        public ImageView receiverFireIcon;
        public TextView receiverFireCountdown;

        private ViewHolder() {
        }
    }

    /**
     * Shows the selection menu centred above the view, unless one is already open. Its four
     * entries are added in a fixed order, and onPopupListClick tells them apart only by index, so
     * adding or reordering entries means changing both places.
     */
    private void showTextMenu(View view, SelectTextHelper helper, int position, UIMessage message) {
        if (selectPopup != null && selectPopup.isShowing()) {
            return;
        }
        // 长按菜单项
        RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(message);

        // 定义菜单容器
        List<String> popList = new ArrayList<>();
        // 添加复制选项
        popList.add(view.getContext().getString(R.string.rc_dialog_item_message_copy));
        // 添加全选选项
        popList.add(view.getContext().getString(R.string.rce_select_all));
        // 添加转发选项
        popList.add(view.getContext().getString(R.string.rc_dialog_item_message_forward));
        // 添加收藏选项
        popList.add(view.getContext().getString(R.string.rce_favorites));
        // Screen coordinates of the view's top-left corner. The popup is anchored at the view's
        // horizontal centre and 10dp above its top.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        selectPopup = new PopupList(view.getContext());
        selectPopup.setTextPadding(SizeUtils.dp2px(view.getContext(), 10), SizeUtils.dp2px(view.getContext(), 8), SizeUtils.dp2px(view.getContext(), 10), SizeUtils.dp2px(view.getContext(), 8));
        selectPopup.setTextSize(SizeUtils.dp2px(view.getContext(), 14));
        selectPopup.setDividerHeight(DIVIDER_NONE);
        selectPopup.showPopupListWindow(view, position, x + view.getWidth() / 2, y - SizeUtils.dp2px(view.getContext(), 10), popList, new io.rong.imkit.utilities.PopupList.PopupListListener() {
            @Override
            public boolean showPopupList(View adapterView, View v, int position) {
                return true;
            }

            // Clears the dialog and message registered at the end of showTextMenu, so the manager
            // is not left pointing at a closed popup.
            @Override
            public void onPopupListDismiss() {
                // 设置长按的对话框为null
                RongMessageItemLongClickActionManager.getInstance().setLongClickDialog(null);
                // 设置长按的消息为null
                RongMessageItemLongClickActionManager.getInstance().setLongClickMessage(null);
            }

            @Override
            public void onPopupListClick(View adapterView, int v, int position) {
                // Index 0, copy: writes only a non-empty selection to the clipboard. It then
                // clears the on-screen selection whether or not anything was copied.
                if (position == 0) {
                    ClipboardManager clipboardManager = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboardManager != null && !TextUtils.isEmpty(selectedText)) {
                        clipboardManager.setText(selectedText);
                        ToastUtils.showShort("已复制");
                    }
                    if (helper != null) {
                        helper.reset();
                    }
                } else if (position == 1) {
                    // Index 1 widens the selection to the whole text.
                    helper.selectAll();
                } else if (position == 2) {
                    // Index 2, forward: wraps only the selected text in a new TextMessage
                    // addressed to the same conversation. It hands that to ForwardActivity as a
                    // single-message forward.
                    if (helper != null) {
                        helper.reset();
                    }
                    TextMessage transTextMessage = TextMessage.obtain(selectedText);
                    Message rongMessage = Message.obtain(message.getTargetId(), message.getConversationType(), transTextMessage);
                    Intent startIntent = new Intent(view.getContext(), ForwardActivity.class);
                    startIntent.putExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, true);
                    startIntent.putExtra(ForwardConstants.EXTRA_MESSAGE, rongMessage);
                    view.getContext().startActivity(startIntent);
                } else if (position == 3) {
                    // Index 3, favourite: builds a one-item favourites list from the selected text
                    // and saves it through FavoritesTask, reporting the outcome with a toast.
                    if (helper != null) {
                        helper.reset();
                    }
                    MessageContent sourceContent = TextMessage.obtain(selectedText);
                    List<FavoritesInfo> favoritesInfoList = new ArrayList<>();
                    final FavoritesInfo favoritesInfo = new FavoritesInfo();
                    // The create and update dates start out equal, both set to the current time in
                    // milliseconds.
                    favoritesInfo.setCreateDate(System.currentTimeMillis());
                    favoritesInfo.setUpdateDate(favoritesInfo.getCreateDate());
                    favoritesInfo.setScope("message");

                    MessageContent messageContent = TextMessage.obtain(selectedText);
                    messageContent.setUserInfo(message.getUserInfo());
                    messageContent.setMentionedInfo(sourceContent.getMentionedInfo());
                    messageContent.setDestruct(sourceContent.isDestruct());
                    messageContent.setDestructTime(sourceContent.getDestructTime());
                    // The favourite's type is the value of the MessageTag annotation on the
                    // content's class, here TextMessage.
                    Class<? extends MessageContent> clazz = messageContent.getClass();
                    MessageTag annotation = clazz.getAnnotation(MessageTag.class);
                    String type = annotation.value();
                    favoritesInfo.setType(type);
                    favoritesInfo.setSearchContent(selectedText);
                    // One random id links the two records. It becomes the favourite's content id
                    // and the UId of the message that is serialised below.
                    String contentId = UUID.randomUUID().toString().trim();

                    FavoritesContentInfo favoritesContentInfo = new FavoritesContentInfo();
                    favoritesContentInfo.setSenderId(message.getSenderUserId());
                    favoritesContentInfo.setSourceType(FavoritesMessageUtils.toSourceType(message.getConversationType()));
                    favoritesContentInfo.setTargetId(message.getTargetId());

                    favoritesContentInfo.setContentId(contentId);

                    // A throwaway message carrying the selected text with the original sender,
                    // conversation and TextMessage object name. Only its serialised form is stored
                    // in the favourite.
                    Message messageTemp = Message.obtain(message.getTargetId(), message.getConversationType(), messageContent);
                    messageTemp.setUId(contentId);
                    messageTemp.setObjectName(((MessageTag) TextMessage.class.getAnnotation(MessageTag.class)).value());
                    messageTemp.setSenderUserId(message.getSenderUserId());
                    messageTemp.setTargetId(message.getTargetId());
                    messageTemp.setConversationType(message.getConversationType());
                    messageTemp.setContent(messageContent);

                    String content = FavoritesMessageUtils.serializeContent(view.getContext(), messageTemp);
                    favoritesContentInfo.setContent(content);
                    favoritesInfo.setFavoritesContentInfo(favoritesContentInfo);

                    favoritesInfoList.add(favoritesInfo);
                    // A toast is the only report of the result; the selection was already reset
                    // above.
                    FavoritesTask.getInstance().addFavorites(favoritesInfoList, new SimpleResultCallback<InternalFavoritesListInfo>() {

                        @Override
                        public void onSuccessOnUiThread(InternalFavoritesListInfo result) {
                            Toast.makeText(view.getContext(), view.getContext().getString(R.string.rce_favorites_message_success), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailOnUiThread(RceErrorCode code) {
                            Toast.makeText(view.getContext(), view.getContext().getString(R.string.rce_favorites_message_failure), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        // Registered after the popup is shown, and cleared again in onPopupListDismiss.
        RongMessageItemLongClickActionManager.getInstance().setLongClickDialog(selectPopup);//设置长按的对话框
        RongMessageItemLongClickActionManager.getInstance().setLongClickMessage(message.getMessage());//设置长按的消息
    }

    public TextMessageProvider() {
    }

    // 隐藏菜单
    public void dismissSelectPopup() {
        // Does nothing until showTextMenu has created the popup at least once.
        if (selectPopup != null) {
            selectPopup.hidePopupListWindow();
        }
    }

    // 隐藏所有菜单
    public void dismissAllPopups() {
        // Called from the selection helper's scroll, reset and dismiss callbacks, so neither menu
        // stays open over moved or cleared text.
        dismissLongClickMenu();
        dismissSelectPopup();
    }

    private List<Integer> findMentionIndexes(String content, String target) {
        int length = target.length();
        int index01 = 0;
        String newContent01 = content;
        List<Integer> indexes01 = new ArrayList<>();
        int base = newContent01.length();
        while (newContent01.indexOf(target) != -1) {
            index01 = newContent01.indexOf(target);
            if (indexes01.isEmpty()) {
                indexes01.add(index01);
            } else {
                indexes01.add(base - newContent01.length() + index01);
            }
            // 更新起始位置
            newContent01 = newContent01.substring(index01 + length);
        }
        return indexes01;
    }

    private void highlightAllMention(TextView messageText, SpannableString spannableString, String content) {
        String allProject = "@所有人";
        String all = "@ALL";
        if (content.contains(allProject)) {
            List<Integer> indexes = findMentionIndexes(content, allProject);
            for (int i = 0; i < indexes.size(); i++) {
                // indexOf starting from an exact match position returns that same position, so
                // index equals indexes.get(i).
                int index = content.indexOf(allProject, indexes.get(i));
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MultiDexApp.getContext(), R.color.color_008AF3)), index, index + allProject.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else if (content.contains(all)) {
            List<Integer> indexes = findMentionIndexes(content, all);
            for (int i = 0; i < indexes.size(); i++) {
                int index = content.indexOf(all, indexes.get(i));
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MultiDexApp.getContext(), R.color.color_008AF3)), index, index + all.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        messageText.setText(spannableString);
    }

    private void highlightMember(TextView messageText, SpannableString spannableString, String content, String targetId, String userId) {
        GroupMemberInfo groupMemberFromDb = GroupTask.getInstance().getGroupMemberFromDb(targetId, userId);
        String userName = groupMemberFromDb.getName();
        String nickName = groupMemberFromDb.getNickName();
        if (!TextUtils.isEmpty(nickName) && content.contains(mentionPrefix + nickName)) {
            // Example: for "@Li hi" with nickname "Li", the '@' at 0 gives end 3, which is within
            // 6, so [0, 3) gets the colour and a UserLinkSpan for the member id. Once one '@'
            // is too close to the end, every later one is too, so the loop breaks.
            for (int i = 0; i < content.length() - 1; i++) {
                String index = String.valueOf(content.charAt(i));
                if (index.equals(mentionPrefix)) {
                    int end = i + 1 + nickName.length();
                    if (end > content.length()) {
                        break;
                    }
                    String targeName = content.substring(i, end);
                    if (targeName.equals(mentionPrefix + nickName)) {
                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MultiDexApp.getContext(), R.color.color_008AF3)), i, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new UserLinkSpan(groupMemberFromDb.getMemberId()), i, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        } else if (content.contains(mentionPrefix + userName)) {
            // Same scan as the nickname branch, matched against the user name.
            for (int i = 0; i < content.length() - 1; i++) {
                String index = String.valueOf(content.charAt(i));

                if (index.equals(mentionPrefix)) {
                    int end = i + 1 + userName.length();
                    if (end > content.length()) {
                        break;
                    }
                    String targeName = content.substring(i, end);
                    if (targeName.equals(mentionPrefix + userName)) {
                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MultiDexApp.getContext(), R.color.color_008AF3)), i, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new UserLinkSpan(groupMemberFromDb.getMemberId()), i, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        messageText.setText(spannableString);
    }

    /**
     * Lays out a burn-after-reading message. Sent messages show the text with the send fire
     * marker. Received messages register a countdown listener under the message UId and show the
     * text only once the message has a read time. Before that, the text stays hidden behind the
     * unread view until onItemClick reveals it.
     */
    private void bindFireView(View v, int position, TextMessage clprivateRongMessage, UIMessage message) {
        currentView = v;
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            viewHolder.sendFireView.setVisibility(View.VISIBLE);
            viewHolder.receiverFireView.setVisibility(View.GONE);
            viewHolder.unreadView.setVisibility(View.GONE);
            viewHolder.messageText.setVisibility(View.VISIBLE);
            processTextView(v, position, clprivateRongMessage, message, viewHolder.messageText);
        } else {
            viewHolder.sendFireView.setVisibility(View.GONE);
            viewHolder.receiverFireView.setVisibility(View.VISIBLE);
            DestructListener listener = new DestructListener(viewHolder, message);
            // A listener is added on every bind of a received burn message, keyed by its UId and
            // this provider's tag string.
            DestructManager.getInstance().addListener(message.getUId(), listener, "RceTextMessageItemProvider");
            if (message.getMessage().getReadTime() > 0) {
                viewHolder.unreadView.setVisibility(View.GONE);
                viewHolder.messageText.setVisibility(View.VISIBLE);
                viewHolder.receiverFireCountdown.setVisibility(View.VISIBLE);
                // Resumes from the countdown text that DestructListener last stored on the
                // UIMessage. If none is stored, it asks DestructManager for the remaining time.
                String unFinishTime = "";
                if (!TextUtils.isEmpty(message.getUnDestructTime())) {
                    unFinishTime = message.getUnDestructTime();
                } else {
                    unFinishTime = DestructManager.getInstance().getUnFinishTime(message.getUId());
                }
                viewHolder.receiverFireCountdown.setText(unFinishTime);
                viewHolder.receiverFireIcon.setVisibility(View.GONE);
                processTextView(v, position, clprivateRongMessage, message, viewHolder.messageText);
                // Called on every bind where the message has been read, not only the first.
                DestructManager.getInstance().startDestruct(message.getMessage());
            } else {
                viewHolder.unreadView.setVisibility(View.VISIBLE);
                viewHolder.messageText.setVisibility(View.GONE);
                viewHolder.receiverFireCountdown.setVisibility(View.GONE);
                viewHolder.receiverFireIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drives the countdown of one received burn message. It holds the row weakly so a discarded
     * holder can be collected. It updates the row only when the event's id equals both its message
     * UId and the row's receiverFireView tag, which bindView sets to the UId of the message
     * currently shown. A recycled row now showing another message is left alone.
     */
    private static class DestructListener implements RongIMClient.DestructCountDownTimerListener {
        private WeakReference<ViewHolder> holderRef;
        private UIMessage message;

        public DestructListener(ViewHolder holder, UIMessage message) {
            this.holderRef = new WeakReference<>(holder);
            this.message = message;
        }

        public void setHolder(ViewHolder holder) {
            this.holderRef = new WeakReference<>(holder);
        }

        public void setMessage(UIMessage message) {
            this.message = message;
        }

        @Override
        public void onTick(long millisUntilFinished, String messageId) {
            if (message.getUId().equals(messageId)) {
                ViewHolder holder = holderRef.get();
                if (holder != null) {
                    Object fireViewTag = holder.receiverFireView.getTag();
                    if (messageId.equals(fireViewTag)) {
                        holder.receiverFireCountdown.setVisibility(View.VISIBLE);
                        holder.receiverFireIcon.setVisibility(View.GONE);
                        // Shows the reported value as-is but never below 1; for example, onTick(0,
                        // id) displays "1". The text is also stored on the UIMessage so the next
                        // bind resumes from it.
                        String countDown = String.valueOf(Math.max(millisUntilFinished, 1L));
                        holder.receiverFireCountdown.setText(countDown);
                        message.setUnDestructTime(countDown);
                    }
                }
            }
        }

        @Override
        public void onStop(String messageId) {
            if (message.getUId().equals(messageId)) {
                ViewHolder holder = holderRef.get();
                if (holder != null) {
                    Object fireViewTag = holder.receiverFireView.getTag();
                    if (messageId.equals(fireViewTag)) {
                        holder.receiverFireCountdown.setVisibility(View.GONE);
                        holder.receiverFireIcon.setVisibility(View.VISIBLE);
                        // Clearing the stored time makes the next bind fall back to
                        // DestructManager.getUnFinishTime.
                        message.setUnDestructTime(null);
                    }
                }
            }
        }
    }

    /**
     * Shows the message's cached spannable, building it once through TextViewUtils with a
     * SpanCallback, and installs link and click handling. The view's tag is set to the message id
     * first, so a later SpanUpdateTask writes into this view only if it still shows the same
     * message.
     */
    private void processTextView(View v, final int position, final TextMessage clprivateRongMessage, final UIMessage message, TextView messageText) {
        messageText.setTag(message.getMessageId());
        final TextView textView = messageText;
        // The spannable lives on the UIMessage, so a rebind reuses it instead of parsing the
        // content again.
        if (message.getContentSpannable() == null) {
            message.setContentSpannable(TextViewUtils.getSpannable(clprivateRongMessage.getContent(), new SpanCallback(this, textView, message)));
        }
        messageText.setText(message.getContentSpannable());
        messageText.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {
            @Override
            public boolean onLinkClick(String link) {

                // A registered ConversationBehaviorListener is asked first, otherwise a
                // ConversationClickListener. If neither claims the link, links starting with
                // "http" (which also covers "https") are sent to the io.rong.imkit webview intent
                // action, limited to this package. Any other link returns false.
                boolean isDealt = false;
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                RongIM.ConversationClickListener conversationClickListener = RongContext.getInstance().getConversationClickListener();
                if (listener != null) {
                    isDealt = listener.onMessageLinkClick(v.getContext(), link);
                } else if (conversationClickListener != null) {
                    isDealt = conversationClickListener.onMessageLinkClick(v.getContext(), link, message.getMessage());
                }

                if ((listener != null || conversationClickListener != null) && isDealt) {
                    return true;
                }

                if (!TextUtils.isEmpty(link)) {
                    final String formatLink = link.toLowerCase();
                    if (formatLink.startsWith("http") || formatLink.startsWith("https")) {
                        Intent intent = new Intent("io.rong.imkit.intent.action.webview");
                        intent.setPackage(v.getContext().getPackageName());
                        intent.putExtra("url", link);
                        v.getContext().startActivity(intent);
                        isDealt = true;
                    }
                }
                return isDealt;
            }
        }));
        // 添加 onClickListener
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Passes a click on the text view on to the whole item view.
                v.performClick();
            }
        });
    }

    /**
     * Inflates the row without a parent and attaches a new ViewHolder as its tag; the selection
     * helper is created later, in bindView.
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_destruct_text_message, null);
        currentView = view;
        ViewHolder holder = new ViewHolder();
        holder.messageText = view.findViewById(R.id.message_text);
        holder.unreadView = view.findViewById(R.id.tv_unread);
        holder.sendFireView = view.findViewById(R.id.fl_send_fire);
        holder.receiverFireView = view.findViewById(R.id.fl_receiver_fire);
        holder.receiverFireIcon = view.findViewById(R.id.iv_receiver_fire);
        holder.receiverFireCountdown = view.findViewById(R.id.tv_receiver_fire);

        view.setTag(holder);
        return view;
    }

    /**
     * Binds one row in this order: bubble side, burn or normal text display, mention highlighting,
     * then a new SelectTextHelper with callbacks. The mention pass must run after processTextView,
     * because its setText replaces the cached spannable shown there.
     */
    @Override
    public void bindView(View view, int position, TextMessage clPrivateRongMessage, UIMessage uiMessage) {
        currentView = view;
        ViewHolder holderViewttt = (ViewHolder) view.getTag();
        holderViewttt.messageText.setMaxWidth((int) view.getContext().getResources().getDimension(io.rong.imkit.R.dimen.rc_message_max_width));
        // Tags the receiver fire view with the UId that DestructListener checks before touching
        // this row.
        holderViewttt.receiverFireView.setTag(uiMessage.getUId());
        // 通过消息方向控制气泡背景
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            if (holderViewttt.messageText != null) {
                holderViewttt.messageText.setBackgroundResource(R.drawable.rc_ic_bubble_right_selector);
            }
        } else {
            if (holderViewttt.messageText != null) {
                holderViewttt.messageText.setBackgroundResource(R.drawable.rc_ic_bubble_left_selector);
            }
        }
        // Non-burn rows hide every burn view, because a recycled row may still show them from an
        // earlier burn message.
        boolean destruct = clPrivateRongMessage.isDestruct();
        if (destruct) {
            bindFireView(view, position, clPrivateRongMessage, uiMessage);
        } else {
            holderViewttt.sendFireView.setVisibility(View.GONE);
            holderViewttt.receiverFireView.setVisibility(View.GONE);
            holderViewttt.unreadView.setVisibility(View.GONE);
            holderViewttt.messageText.setVisibility(View.VISIBLE);
            processTextView(view, position, clPrivateRongMessage, uiMessage, holderViewttt.messageText);
        }
        String content = clPrivateRongMessage.getContent();
        // 获取@的信息内容
        MentionedInfo messageMentionedInfo = clPrivateRongMessage.getMentionedInfo();
        // Mention highlighting needs non-empty text containing "@" and a mention info with a type;
        // otherwise the text from processTextView stays as it is.
        if (!TextUtils.isEmpty(content) && content.contains(mentionPrefix) && messageMentionedInfo != null && messageMentionedInfo.getType() != null) {
            SpannableString spannableString = new SpannableString(content);
            String extra = clPrivateRongMessage.getExtra();
            boolean extraEmpty = (extra == null || extra.isEmpty());
            if (mentionedUserIds == null) {
                mentionedUserIds = new ArrayList<>();
            } else {
                mentionedUserIds.clear();
            }
            // For @all, user ids come from the JSON extra (MentionedInfoBean) when it is present,
            // otherwise from MentionedInfo. For PART, ids are taken only when the extra is empty.
            if ((extra != null && !extra.isEmpty()) && (messageMentionedInfo.getType() == MentionedInfo.MentionedType.ALL)) {

                List<String> userIdList = MentionedInfoBean.userIdsOf(extra);
                if (userIdList != null) {
                    mentionedUserIds.addAll(userIdList);
                }

                highlightAllMention(holderViewttt.messageText, spannableString, content);
            } else if (extraEmpty && (messageMentionedInfo.getType() == MentionedInfo.MentionedType.ALL)) {
                if (messageMentionedInfo.getMentionedUserIdList() != null) {
                    mentionedUserIds.addAll(messageMentionedInfo.getMentionedUserIdList());
                }
                highlightAllMention(holderViewttt.messageText, spannableString, content);
            } else if (extraEmpty && messageMentionedInfo.getType() == MentionedInfo.MentionedType.PART) {
                if (messageMentionedInfo.getMentionedUserIdList() != null) {
                    mentionedUserIds.addAll(messageMentionedInfo.getMentionedUserIdList());
                }
            }

            // Each listed member is highlighted on the same SpannableString, so the view ends up
            // with all their spans. Example: ids [a, b] run highlightMember twice, and the second
            // setText shows both names coloured.
            if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
                for (String id : mentionedUserIds) {
                    highlightMember(holderViewttt.messageText, spannableString, content, uiMessage.getTargetId(), id);
                }
            }
        }
        // A new helper is built on every bind, replacing whatever helper a recycled holder
        // carried.
        holderViewttt.selectHelper = new SelectTextHelper
                .Builder(holderViewttt.messageText)
                .setCursorHandleColor(view.getResources().getColor(R.color.cursor_handle_color))
                .setCursorHandleSizeInDp(18)
                .setSelectedColor(view.getContext().getResources().getColor(R.color.selected_blue))
                .setSelectAll(true)
                .setScrollShow(true)
                .setSelectedAllNoPop(true)
                .setMagnifierShow(true)
                .build();

        holderViewttt.selectHelper.setSelectListener(new SelectTextHelper.OnSelectListener() {
            @Override
            public void onTextSelected(CharSequence content) {
                // Stored on the provider, not the row, so the menu acts on whatever text was
                // selected last.
                selectedText = content.toString();
                Log.e(TextMessageProvider.class.getSimpleName(), selectedText);
            }

            @Override
            public void onSelectAll() {
                Log.e(TAG, "onSelectAll");
                // Both select-all and long click open the action menu 100ms later through
                // scheduleLongClick, which first drops any request still pending.
                scheduleLongClick(holderViewttt.messageText, holderViewttt.selectHelper, position, uiMessage, 100);

            }

            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick: ");
            }

            @Override
            public void onClickUrl(String url) {
                Log.e(TextMessageProvider.class.getSimpleName(), "点击了：  " + url);
            }

            @Override
            public void showSelectTextWindow() {
                // Opens the copy/select all/forward/favourite menu, anchored over the text view.
                showTextMenu(holderViewttt.messageText, holderViewttt.selectHelper, position, uiMessage);
            }

            @Override
            public void onScrolling() {
                Log.e(TAG, "onScroll");
                dismissAllPopups();
            }

            @Override
            public void onReset() {
                Log.e(TAG, "onReset");
                dismissAllPopups();
            }

            @Override
            public void onLongClick(View longClickedView) {
                Log.e(TAG, "onLongClick");
                // Unlike onSelectAll, this posts on the whole item view and anchors the menu to
                // it.
                scheduleLongClick(view, holderViewttt.selectHelper, position, uiMessage, 100);

            }

            @Override
            public void onDismiss() {
                Log.e(TAG, "onDismiss");
                dismissAllPopups();
            }

            @Override
            public void onDismissAllPop() {
                Log.e(TAG, "onDismissAll");
                // Closes only the action menu; the selection menu is closed through
                // onDismissSelectPop.
                dismissLongClickMenu();
            }

            @Override
            public void onDismissSelectPop() {
                dismissSelectPopup();
            }
        });
    }

    /**
     * Tapping an unread burn message reveals it: the text replaces the unread view, the countdown
     * is shown, and DestructManager starts the burn. Already-read and normal messages are ignored
     * here.
     */
    @Override
    public void onItemClick(View view, int position, TextMessage clPrivateRongMessage, UIMessage message) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        currentView = view;
        if (clPrivateRongMessage != null && clPrivateRongMessage.isDestruct() && message.getMessage().getReadTime() <= 0) {
            viewHolder.unreadView.setVisibility(View.GONE);
            viewHolder.messageText.setVisibility(View.VISIBLE);
            viewHolder.receiverFireCountdown.setVisibility(View.VISIBLE);
            viewHolder.receiverFireIcon.setVisibility(View.GONE);
            processTextView(view, position, clPrivateRongMessage, message, viewHolder.messageText);
            DestructManager.getInstance().startDestruct(message.getMessage());
        }
    }

    /**
     * Only records the view; the action menu is opened through the selection helper's onLongClick
     * instead.
     */
    @Override
    public void onItemLongClick(View view, int position, TextMessage clPrivateRongMessage, UIMessage uiMessage) {
        currentView = view;
    }

    /**
     * Shows the SDK's long-click actions for the message, titled by each action, centred above the
     * view, unless the menu is already open. Menu index i maps to actions.get(i).
     */
    private void showLongClickMenu(View view, SelectTextHelper helper, int position, UIMessage message) {
        if (longClickPopup != null && longClickPopup.isShowing()) {
            return;
        }
        List<MessageItemLongClickAction> messageItemLongClickActions = RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(message);
        final List<MessageItemLongClickAction> actions = messageItemLongClickActions;
        List<String> popListActions = new ArrayList<>();
        for (MessageItemLongClickAction rongLongClickAction : messageItemLongClickActions) {
            popListActions.add(rongLongClickAction.getTitle(view.getContext()));
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        longClickPopup = new PopupList(view.getContext());
        longClickPopup.setTextPadding(SizeUtils.dp2px(view.getContext(), 10), SizeUtils.dp2px(view.getContext(), 8), SizeUtils.dp2px(view.getContext(), 10), SizeUtils.dp2px(view.getContext(), 8));
        longClickPopup.setTextSize(SizeUtils.dp2px(view.getContext(), 14));
        longClickPopup.setDividerHeight(DIVIDER_NONE);

        longClickPopup.showPopupListWindow(view, position, x + view.getWidth() / 2, y - SizeUtils.dp2px(view.getContext(), 10), popListActions, new io.rong.imkit.utilities.PopupList.PopupListListener() {
            @Override
            public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                return true;
            }

            @Override
            public void onPopupListDismiss() {
                // 设置长按的对话框为null
                RongMessageItemLongClickActionManager.getInstance().setLongClickDialog(null);
                // 设置长按的消息为null
                RongMessageItemLongClickActionManager.getInstance().setLongClickMessage(null);

            }

            @Override
            public void onPopupListClick(View adapterView, int v, int position) {
                // Clears the selection, then runs the chosen action. When its listener returns
                // false, onItemLongClickAction is called with the menu index, because this
                // listener's position parameter shadows the method's.
                if (helper != null) {
                    helper.reset();
                }
                if (!actions.get(position).listener.onMessageItemLongClick(view.getContext(), message)) {
                    onItemLongClickAction(view, position, message);
                }
            }
        });
        RongMessageItemLongClickActionManager.getInstance().setLongClickDialog(longClickPopup);//设置长按的对话框
        RongMessageItemLongClickActionManager.getInstance().setLongClickMessage(message.getMessage());//设置长按的消息

    }

    /**
     * Does nothing until showLongClickMenu has created the popup.
     */
    public void dismissLongClickMenu() {
        if (longClickPopup != null) {
            longClickPopup.hidePopupListWindow();
        }
    }

    /**
     * Always returns null; the Context overload builds the summary.
     */
    @Override
    public Spannable getContentSummary(TextMessage data) {
        return null;
    }

    /**
     * Burn messages are summarised by a fixed placeholder string instead of their text. Other
     * messages are cut to their first 100 characters before emoji handling, so a 150-character
     * message yields characters 0 to 99. A null message or null content gives null.
     */
    @Override
    public Spannable getContentSummary(Context context, TextMessage destructRongMessage) {
        if (destructRongMessage == null) {
            return null;
        }
        if (destructRongMessage.isDestruct()) {
            String formatContent = context.getString(R.string.rc_message_content_burn);
            return new SpannableString(formatContent);
        }
        String content = destructRongMessage.getContent();
        if (content != null) {
            if (content.length() > 100) {
                content = content.substring(0, 100);
            }
            return new SpannableString(AndroidEmoji.ensure(content));
        }
        return null;
    }

    // 延迟显示长按菜单
    private void scheduleLongClick(View view, final SelectTextHelper helper, final int position, final UIMessage message, int delayMillis) {
        // 清除之前任务
        if (selectRunnable != null)
            view.removeCallbacks(selectRunnable);

        // Replaces any pending request with a new one that calls showLongClickMenu after
        // delayMillis. create copies the arguments into fields and returns the same object, so the
        // runnable is built and posted in one expression.
        selectRunnable = new SelectTextRunnable() {
            View vm;
            SelectTextHelper selectTextHelper;
            int pos;
            UIMessage msg;

            @Override
            public SelectTextRunnable create(View view, final SelectTextHelper helper, final int position, final UIMessage message) {
                vm = view;
                selectTextHelper = helper;
                pos = position;
                msg = message;
                return this;
            }

            @Override
            public void run() {
                showLongClickMenu(vm, selectTextHelper, pos, msg);
            }
        }.create(view, helper, position, message);

        view.postDelayed(selectRunnable, delayMillis);
    }

    /**
     * Same pattern as scheduleLongClick: cancels the last pending reset, then posts one that
     * resets the given helper after delayMillis.
     */
    private void scheduleReset(View view, final SelectTextHelper helper, int delayMillis) {
        if (resetRunnable != null) {
            view.removeCallbacks(resetRunnable);
        }
        resetRunnable = new HelperRunnable() {
            SelectTextHelper hp;

            @Override
            public HelperRunnable create(SelectTextHelper selectTextHelper) {
                hp = selectTextHelper;
                return this;
            }

            @Override
            public void run() {
                hp.reset();
            }
        }.create(helper);
        view.postDelayed(resetRunnable, delayMillis);
    }

    /**
     * Resets the row's selection after t milliseconds through scheduleReset, posting on its
     * message text view.
     */
    private void resetSelection(ViewHolder viewHolder, int t) {
        scheduleReset(viewHolder.messageText, viewHolder.selectHelper, t);
    }

}
