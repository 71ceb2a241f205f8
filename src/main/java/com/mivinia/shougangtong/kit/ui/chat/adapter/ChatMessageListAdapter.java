/*
 * Binds each row of a chat message list on top of the RongIM MessageListAdapter. bindView picks a
 * content provider by the message's content class and binds the provider's view. It then calls, in
 * order, bindViewClickEvent, applyMessageLayout, bindReadReceipt (for sent, non-failed messages),
 * handleDestructMessage and bindSenderInfo, and after those it sets the time label, the
 * multi-select checkbox and the voice-to-text area. Rows are recycled, so boundMessages records
 * which message each holder currently shows, and asynchronous staff and group lookups drop their
 * result when the holder has moved on. memberCount, set through setMemberCount, feeds the unread
 * figures for group read receipts.
 */
package com.mivinia.shougangtong.kit.ui.chat.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.mivinia.common.application.MultiDexApp;
import com.mivinia.shougangtong.kit.module.StickerModule;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.message.GroupMemberChangedNotifyMessage;
import com.mivinia.shougangtong.lib.message.GroupNoticeMessage;
import com.mivinia.shougangtong.lib.message.GroupNotifyMessage;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.AvatarGenerator;

import io.rong.common.RLog;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.message.VoiceMessageExtra;
import io.rong.imkit.model.ConversationKey;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.resend.ResendManager;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.DebouncedOnClickListener;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.message.LocationMessage;
import io.rong.imlib.location.message.RealTimeLocationJoinMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.publicservice.model.PublicServiceProfile;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Overrides the base adapter's view creation, binding, read-receipt eligibility and multi-select
 * eligibility, and adds member-count and sender-avatar handling.
 */
public class ChatMessageListAdapter extends MessageListAdapter {

    /**
     * Log tag used by bindReadReceipt; the null checks in bindView log under the literal
     * "MessageListAdapter" instead.
     */
    private static final String TAG = "RceMessageListAdapter";
    /**
     * Holds the group size minus one, meaning the members other than the sender who could read a
     * message; 0 makes the group read-receipt paths show "all read" or hide the status.
     */
    private int memberCount;
    /*设置多选切换按钮状态回调.*/
    private OnMessageCheckedChanged messageCheckedListener;

    /**
     * Context from the constructor, used for colors, drawables, strings and the generated avatar
     * size.
     */
    private Context context;

    /* The message each row holder is currently bound to. */
    private final Map<ViewHolder, UIMessage> boundMessages = new HashMap<>();

    /**
     * Keeps the context for resource lookups in addition to passing it to the base adapter.
     */
    public ChatMessageListAdapter(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Builds fresh listeners on every bind so each closure captures the current message and
     * position. In multi-select mode the row, content and avatars toggle the check state;
     * otherwise content and avatar taps go to the conversation listeners and then to the message
     * provider. The warning and voice-to-text listeners are set in both modes.
     */
    private void bindViewClickEvent(View convertView, View viewContent, int position, final UIMessage
            message) {
        // The holder is the tag the base adapter's newView put on the row.
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // Flips the message's checked flag, mirrors it on the checkbox and reports to the listener
        // whether anything is checked. It does nothing once multi-select mode is off, even if it
        // is still attached.
        View.OnClickListener checkedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowCheckbox()) {
                    if (!message.isChecked()) {
                        message.setChecked(true);
                    } else {
                        message.setChecked(false);
                    }
                    holder.message_check.setChecked(message.isChecked());
                    if (messageCheckedListener != null) {
                        // Passes true while at least one message is checked, so unchecking the
                        // last checked message passes false.
                        messageCheckedListener.onCheckedEnable(getCheckedMessage().size() <= 0 ? false : true);
                    }
                }
            }
        };

        // Used on the content view in multi-select mode. On ACTION_UP it toggles the check and
        // returns true, consuming the gesture so the content's own click handling does not run.
        // Other actions return false and pass through, which keeps scrolling and press feedback
        // working.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (isShowCheckbox() && event.getAction() == MotionEvent.ACTION_UP) {
                    if (!message.isChecked()) {
                        message.setChecked(true);
                    } else {
                        message.setChecked(false);
                    }
                    holder.message_check.setChecked(message.isChecked());
                    if (messageCheckedListener != null) {
                        messageCheckedListener.onCheckedEnable(getCheckedMessage().size() > 0 ? true : false);
                    }
                    return true;
                }
                return false;
            }
        };
        // A registered behavior listener takes precedence. When one exists, the click listener is
        // not consulted even if the behavior listener returns false. A true result from whichever
        // listener is consulted ends handling; otherwise the provider handles the tap.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RongContext.getInstance().getConversationBehaviorListener() != null) {
                    if (RongContext.getInstance().getConversationBehaviorListener().onMessageClick(context, v, message.getMessage())) {
                        return;
                    }
                } else if (RongContext.getInstance().getConversationClickListener() != null) {
                    if (RongContext.getInstance().getConversationClickListener().onMessageClick(context, v, message.getMessage())) {
                        return;
                    }
                }

                // Messages that need evaluation use the shared evaluate provider, the rest use the
                // template registered for the content class; with no provider the tap is ignored.
                IContainerItemProvider.MessageProvider provider = null;
                if (getNeedEvaluate(message)) {
                    provider = RongContext.getInstance().getEvaluateProvider();
                } else {
                    provider = RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
                }
                if (provider != null) {
                    provider.onItemClick(v, position, message.getContent(), message);
                }
            }
        };

        // Every path returns true, so a long press is always consumed. In multi-select mode it is
        // consumed without any action.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (isShowCheckbox()) {
                    return true;
                }
                if (RongContext.getInstance().getConversationBehaviorListener() != null) {
                    if (RongContext.getInstance().getConversationBehaviorListener().onMessageLongClick(context, v, message.getMessage())) {
                        return true;
                    }
                } else if (RongContext.getInstance().getConversationClickListener() != null) {

                    if (RongContext.getInstance().getConversationClickListener().onMessageLongClick(context, v, message.getMessage())) {
                        return true;
                    }
                }

                IContainerItemProvider.MessageProvider provider = null;

                if (getNeedEvaluate(message)) {
                    provider = RongContext.getInstance().getEvaluateProvider();

                } else {
                    provider = RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
                }
                if (provider != null) {
                    provider.onItemLongClick(v, position, message.getContent(), message);
                }

                return true;
            }
        };

        // Resolves the sender from the user cache, falling back to a UserInfo that carries only
        // the id. The UserInfo is null when the sender id is empty. Only one of the two listener
        // kinds is notified, the behavior listener first.
        View.OnClickListener portraitClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (RongContext.getInstance().getConversationBehaviorListener() != null) {
                    UserInfo userInfo = null;
                    if (!TextUtils.isEmpty(message.getSenderUserId())) {
                        userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
                        if (userInfo == null)
                            userInfo = new UserInfo(message.getSenderUserId(), null, null);
                    }
                    RongContext.getInstance().getConversationBehaviorListener().onUserPortraitClick(context, message.getConversationType(), userInfo);

                } else if (RongContext.getInstance().getConversationClickListener() != null) {
                    UserInfo userInfo = null;
                    if (!TextUtils.isEmpty(message.getSenderUserId())) {
                        userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
                        if (userInfo == null)
                            userInfo = new UserInfo(message.getSenderUserId(), null, null);
                    }

                    RongContext.getInstance().getConversationClickListener().onUserPortraitClick(context, message.getConversationType(), userInfo, message.getTargetId());

                }

            }
        };

        // Builds the sender's UserInfo like portraitClick and also replaces its name with the
        // staff name when staff info is cached.
        View.OnLongClickListener portraitLongClick = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                UserInfo userInfo = null;
                if (!TextUtils.isEmpty(message.getSenderUserId())) {
                    userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
                    if (userInfo == null)
                        userInfo = new UserInfo(message.getSenderUserId(), null, null);
                }
                StaffInfo staffInfo = StaffManager.getInstance().getStaffInfo(message.getSenderUserId());
                if (userInfo != null && staffInfo != null) {
                    userInfo.setName(staffInfo.getName());
                }
                // For your own avatar the listener's answer is returned, or true when neither
                // listener is registered.
                if (message.getMessageDirection().equals(Message.MessageDirection.SEND)) {
                    if (RongContext.getInstance().getConversationBehaviorListener() != null) {
                        return RongContext.getInstance().getConversationBehaviorListener().onUserPortraitLongClick(context, message.getConversationType(), userInfo);
                    } else if (RongContext.getInstance().getConversationClickListener() != null) {
                        return RongContext.getInstance().getConversationClickListener().onUserPortraitLongClick(context, message.getConversationType(), userInfo, message.getTargetId());
                    }

                    return true;
                } else {
                    // When a listener handles the long press, this branch is empty and the method
                    // falls through to return false.
                    if ((RongContext.getInstance().getConversationBehaviorListener() != null
                            && RongContext.getInstance().getConversationBehaviorListener().onUserPortraitLongClick(context, message.getConversationType(), userInfo))
                            || (RongContext.getInstance().getConversationClickListener() != null
                            && RongContext.getInstance().getConversationClickListener().onUserPortraitLongClick(context, message.getConversationType(), userInfo, message.getTargetId()))) {

                    } else {
                        // Otherwise, if mentions are enabled by the rc_enable_mentioned_message
                        // resource and the chat is a group or discussion, the sender is added as a
                        // mention in the input and the press is consumed.
                        if (MultiDexApp.getContext().getResources().getBoolean(R.bool.rc_enable_mentioned_message)) {
                            if (message.getConversationType().equals(Conversation.ConversationType.GROUP) || message.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
                                RongMentionManager.getInstance().mentionMember(message.getConversationType(), message.getTargetId(), message.getSenderUserId());
                                return true;
                            }

                        }

                        return false;
                    }

                    return false;
                }

            }

        };

        // Checkbox mode needs both the global flag and a selectable message type;
        // notification-type rows keep the normal listeners even while multi-select is on.
        if (isShowCheckbox() && allowShowCheckButton(message.getMessage())) {
            convertView.setOnClickListener(checkedListener);
            viewContent.setOnTouchListener(touchListener);
            holder.rightIconView.setOnClickListener(checkedListener);
            holder.leftIconView.setOnClickListener(checkedListener);
        } else {
            viewContent.setOnClickListener(listener);
            viewContent.setOnLongClickListener(longClickListener);
            holder.rightIconView.setOnClickListener(portraitClick);
            holder.leftIconView.setOnClickListener(portraitClick);
            holder.rightIconView.setOnLongClickListener(portraitLongClick);
            holder.leftIconView.setOnLongClickListener(portraitLongClick);
        }


        // The debounced listener lets the item handler deal with a failed send, for example to
        // resend, without double taps firing twice.
        holder.warning.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (getItemHandlerListener() != null) {
                    getItemHandlerListener().onWarningViewClick(position, message.getMessage(), view);
                }
            }
        });


        //语音消息转换文字
        holder.voiceToTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getItemHandlerListener() != null) {
                    getVoiceMsgHandlerListener().onVoiceMessageConvertClick(message);
                }
            }
        });

        //语音消息转换重试
        holder.voiceConvertFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getItemHandlerListener() != null) {
                    getVoiceMsgHandlerListener().onVoiceMessageConvertFailedClick(message);
                }
            }
        });

        // A long press on the converted text passes the message, the pressed view and the row
        // position to the voice handler and is always consumed.
        holder.voiceConvertLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (getItemHandlerListener() != null) {
                    getVoiceMsgHandlerListener().onVoiceTextLongClickListener(message, view, position);
                }
                return true;
            }
        });

    }

    /**
     * Decides whether a group message can ask for read receipts; bindReadReceipt requires this
     * before showing the request button or the unread count. Text, voice, any MediaMessageContent
     * subclass, location, card, sticker/emoji object names and group notices qualify. A null
     * message or null content yields false.
     */
    @Override
    public boolean allowReadReceiptRequest(Message message) {
        boolean allow = false;
        if (message != null) {
            MessageContent content = message.getContent();
            if (content != null) {
                MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
                // A content class with no MessageTag gets an empty card type, so the card
                // comparison fails instead of throwing.
                String cardType = tag != null ? tag.value() : "";
                if (content instanceof TextMessage || content instanceof VoiceMessage ||
                        content instanceof MediaMessageContent || content instanceof LocationMessage ||
                        "RC:CardMsg".equals(cardType)||(message.getObjectName()!=null
                        &&(message.getObjectName().equals(StickerModule.EMOJI_MSG_TYPE)||message.getObjectName().equals(StickerModule.STICKER_MSG_TYPE)))
                        ||content instanceof GroupNoticeMessage) {
                    allow = true;
                }
            }
        }
        return allow;
    }

    /**
     * Excludes system-style rows (information, member change, group notify, recall and
     * real-time-location join notices) from multi-select. A null message, null content or any
     * exception leaves the message selectable.
     */
    @Override
    protected boolean allowShowCheckButton(Message message) {
        try {
            if (message != null) {
                MessageContent messageContent = message.getContent();
                if (messageContent != null) {
                    if (messageContent instanceof InformationNotificationMessage ||
                            messageContent instanceof GroupMemberChangedNotifyMessage ||
                            messageContent instanceof GroupNotifyMessage ||
                            messageContent instanceof RecallNotificationMessage ||
                            messageContent instanceof RealTimeLocationJoinMessage) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        // The base view is reused as is, except that the three read-receipt views get a larger top
        // inset.
        View result = super.newView(context, position, group);
        ViewHolder holder = (ViewHolder) result.getTag();
        // Padding is left 0, top rce_dimen_size_20, right and bottom rce_dimen_size_4;
        // getDimension returns pixels as a float, which the cast truncates.
        holder.readReceiptRequest.setPadding(0,
                (int) result.getResources().getDimension(com.mivinia.shougangtong.kit.R.dimen.rce_dimen_size_20),
                (int) result.getResources().getDimension(com.mivinia.shougangtong.kit.R.dimen.rce_dimen_size_4),
                (int) result.getResources().getDimension(com.mivinia.shougangtong.kit.R.dimen.rce_dimen_size_4));


        holder.readReceiptStatus.setPadding(0,
                (int) result.getResources().getDimension(com.mivinia.shougangtong.kit.R.dimen.rce_dimen_size_20),
                (int) result.getResources().getDimension(com.mivinia.shougangtong.kit.R.dimen.rce_dimen_size_4),
                (int) result.getResources().getDimension(com.mivinia.shougangtong.kit.R.dimen.rce_dimen_size_4));

        holder.readReceipt.setPadding(0,
                (int) result.getResources().getDimension(com.mivinia.shougangtong.kit.R.dimen.rce_dimen_size_20),
                (int) result.getResources().getDimension(com.mivinia.shougangtong.kit.R.dimen.rce_dimen_size_4),
                (int) result.getResources().getDimension(com.mivinia.shougangtong.kit.R.dimen.rce_dimen_size_4));
        return result;
    }

    /**
     * The listener is told after each bind and each toggle whether any message is checked, for
     * example to enable batch actions.
     */
    @Override
    public void setMessageCheckedChanged(OnMessageCheckedChanged onMessageCheckedListener) {
        this.messageCheckedListener = onMessageCheckedListener;
    }

    @Override
    protected void bindView(View convertView, int position, UIMessage message) {
        // A null message returns before anything is rebound, so a recycled row keeps its previous
        // content.
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        if (message == null)
            return;
        if (holder == null) {
            RLog.e("MessageListAdapter", "view holder is null !");
            return;
        }
        // The holder-to-message entry is recorded before any asynchronous lookup starts, so
        // callbacks can compare against the latest binding.
        boundMessages.put(holder, message);
        IContainerItemProvider provider;
        ProviderTag tag;
        // Evaluation rows take the provider tag of the content class but render through the
        // evaluate provider.
        if (getNeedEvaluate(message)) {
            provider = RongContext.getInstance().getEvaluateProvider();
            tag = RongContext.getInstance().getMessageProviderTag(message.getContent().getClass());
        } else {
            // The null checks here cover only the non-evaluate path; the evaluate path above
            // already dereferenced the content.
            if (RongContext.getInstance() == null || message == null || message.getContent() == null) {
                RLog.e("MessageListAdapter", "Message is null !");
                return;
            }
            // Content classes with no registered template render with the UnknownMessage provider
            // and tag instead of being skipped.
            provider = RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
            if (provider == null) {
                provider = RongContext.getInstance().getMessageTemplate(UnknownMessage.class);
                tag = RongContext.getInstance().getMessageProviderTag(UnknownMessage.class);
            } else {
                tag = RongContext.getInstance().getMessageProviderTag(message.getContent().getClass());
            }

            if (provider == null) {
                RLog.e("MessageListAdapter", message.getObjectName() + " message provider not found !");
                return;
            }
        }

        if (tag == null) {
            RLog.e("MessageListAdapter", "Can not find ProviderTag for " + message.getObjectName());
            return;
        }

        // The provider's content view is placed in the row's container and then filled by the
        // provider for this message.
        View view = holder.contentView.inflate(provider);

        provider.bindView(view, position, message);

        // Listeners are attached after the content view exists, because the content click handlers
        // go on that view.
        bindViewClickEvent(convertView, view, position, message);

        // The layout step hides progress, warning and all read-receipt views, so it must run
        // before bindReadReceipt, which may show them again.
        applyMessageLayout(holder, message, tag);

        // Failed and received messages skip read-receipt binding entirely, so their receipt views
        // stay hidden from the layout step.
        if (message.getMessageDirection() == Message.MessageDirection.SEND && message.getMessage().getSentStatus() != Message.SentStatus.FAILED) {
            bindReadReceipt(view, holder, message, position, tag);
        }

        // 处理阅后即焚消息
        if (message.getContent().isDestruct()) {
            handleDestructMessage(holder, convertView, position, message);
        }

        // Sender name and avatar are bound for every row, including rows hidden by the tag.
        bindSenderInfo(holder, message);

        // Hidden rows return here, so the checkbox, checked-state callback and voice-to-text steps
        // below do not run for them.
        if (tag.hide()) {
            holder.time.setVisibility(View.GONE);
            return;
        } else {
            // When the inherited timeGone flag is set, the time label is left untouched.
            if (!timeGone) {
                String time = RongDateUtils.getConversationFormatDate(message.getSentTime(), view.getContext());
                holder.time.setText(time);


                // The first row always shows its time; later rows ask RongDateUtils.isShowChatTime
                // about their sent time, the previous row's sent time and 180.
                if (position == 0) {
                    holder.time.setVisibility(View.VISIBLE);
                } else {
                    UIMessage preMsg = getItem(position - 1);
                    if (RongDateUtils.isShowChatTime(message.getSentTime(),
                            preMsg.getSentTime(),
                            180)) {
                        holder.time.setVisibility(View.VISIBLE);
                    } else {
                        holder.time.setVisibility(View.GONE);
                    }
                }
            }

        }

        // The checkbox is only a display; making it non-focusable and non-clickable lets the row's
        // checked listener receive the tap.
        if (isShowCheckbox() && allowShowCheckButton(message.getMessage())) {
            holder.checkboxLayout.setVisibility(View.VISIBLE);
            holder.message_check.setChecked(message.isChecked());
            holder.message_check.setFocusable(false);
            holder.message_check.setClickable(false);
        } else {
            holder.checkboxLayout.setVisibility(View.GONE);// 隐藏CheckBox
            // Rows that cannot show a checkbox are unchecked, so they never count in
            // getCheckedMessage.
            message.setChecked(false);
        }

        // The listener is updated on every bind, so its state follows rows that were just
        // unchecked above.
        if (messageCheckedListener != null) {
            messageCheckedListener.onCheckedEnable(getCheckedMessage().size() <= 0 ? false : true);
        }


        //重置语音转文字视图
        holder.voiceConvertLayout.setVisibility(View.GONE);
        // Every voice-to-text view starts hidden because holders are recycled between voice and
        // other messages.
        holder.voiceToTextBtn.setVisibility(View.GONE);
        holder.voiceConvertContent.setVisibility(View.GONE);
        holder.voiceConvertStatusSuccess.setVisibility(View.GONE);
        holder.voiceConvertFailed.setVisibility(View.GONE);

        // Voice to text shown under the bubble while the message's extra asks for it: the text once
        // converted (status 1), a retry prompt when it failed (status 2), else "converting".
        if (message.getContent() instanceof VoiceMessage && !TextUtils.isEmpty(((VoiceMessage) message.getContent()).getExtra())) {
            // The extra is parsed with fastjson on each bind; an empty extra skips the block,
            // leaving all voice-to-text views hidden.
            VoiceMessageExtra extra = JSON.parseObject(((VoiceMessage) message.getContent()).getExtra(), VoiceMessageExtra.class);
            if (extra.isShowVoice2text()) {
                holder.voiceConvertLayout.setVisibility(View.VISIBLE);
                if (extra.getVoice2textStatus() == 2) {
                    holder.voiceConvertFailed.setText("转换失败，点击重试");
                    holder.voiceConvertFailed.setVisibility(View.VISIBLE);
                } else {
                    holder.voiceConvertContent.setText(extra.getVoice2textStatus() == 1 ? extra.getVoice2textResult() : "转换中…");
                    holder.voiceConvertContent.setVisibility(View.VISIBLE);
                    holder.voiceConvertStatusSuccess.setVisibility(extra.getVoice2textStatus() == 1 ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Stores one less than the given group size, so a group of 10 gives 9 possible readers, then
     * rebinds every visible row so the unread counts update. A size of 1 gives 0.
     */
    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount - 1;
        notifyDataSetChanged();
    }

    /**
     * Removes a burn-after-reading message once its time is up. The countdown starts only after
     * the message is read (readTime > 0), and a message not yet read is left alone.
     */
    private void handleDestructMessage(final ViewHolder holder, View convertView, final int position, final UIMessage message) {
        MessageContent content = message.getContent();

        if (message.getMessage().getReadTime() > 0) {
            long readTime = message.getMessage().getReadTime();
            // The current time is the local clock corrected by the client's server delta, so it is
            // comparable with the server-side readTime.
            long tmp = System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime();
            // destructTime is in seconds and elapsed milliseconds are truncated to whole seconds.
            // For example, destructTime 30 and 12,999 ms since reading give 30 − 12 = 18, so the
            // message stays; 30,000 ms or more gives 0 or less and removes it.
            long remainTime = content.getDestructTime() - (tmp - readTime) / 1000;
            if (remainTime <= 0) {
                // Removal is posted rather than done during binding, and the position is looked up
                // again by message id because the list may have shifted by the time it runs.
                convertView.post(new Runnable() {
                    @Override
                    public void run() {
                        int index = findPosition(message.getMessageId());
                        if (index >= 0) {
                            remove(index);
                            notifyDataSetChanged();
                        }
                    }
                });
            } else {
                // A message still counting down has its id stored as the time view's tag.
                holder.time.setTag(message.getMessage().getMessageId());
            }
        }

    }

    /**
     * Resolves the sender's display name and avatar. It tries the message's own user info, the
     * user cache, the public-service cache, group nicknames and staff aliases, and then loads
     * staff info or generates an avatar asynchronously when no portrait URL is known.
     */
    private void bindSenderInfo(final ViewHolder holder, UIMessage message) {
        UserInfo userInfo = message.getUserInfo();

        String name;
        String portraitUrl = "";

        // The user cache is consulted unless the message is in a public-service chat and was sent
        // by the service itself (target id equals sender id); that case takes its portrait from
        // the public-service profile below.
        if (userInfo == null && (!(message.getConversationType().equals(Conversation.ConversationType.PUBLIC_SERVICE) ||
                message.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) || !message.getTargetId().equals(message.getSenderUserId()))) {
            userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        }

        if (userInfo != null) {
            name = userInfo.getName();
            if (userInfo.getPortraitUri() != null) {
                portraitUrl = userInfo.getPortraitUri().toString();
            }
        } else {
            name = message.getSenderUserId();
            if ((message.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE) ||
                    message.getConversationType().equals(Conversation.ConversationType.PUBLIC_SERVICE)) && message.getTargetId().equals(message.getSenderUserId())) {
                ConversationKey key = ConversationKey.obtain(message.getTargetId(), message.getConversationType());
                PublicServiceProfile info = RongContext.getInstance().getPublicServiceInfoFromCache(key.getKey());
                if (info != null && info.getPortraitUri() != null) {
                    portraitUrl = info.getPortraitUri().toString();
                }
            }
        }


        // In groups a non-empty group nickname replaces the name, and a non-empty staff alias
        // beats the nickname when user info exists. With no nickname, neither alias nor nickname
        // is applied. For example, nickname "Ops" and alias "Li" give "Li"; nickname "Ops" with no
        // alias gives "Ops".
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            GroupUserInfo groupUserInfo = RongUserInfoManager.getInstance().getGroupUserInfo(message.getTargetId(), message.getSenderUserId());
            if (groupUserInfo != null && groupUserInfo.getNickname() != null && !groupUserInfo.getNickname().isEmpty()) {
                if (userInfo != null) {
                    StaffInfo staffInfo = StaffManager.getInstance().getStaffInfo(userInfo.getUserId());
                    if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getAlias())) {
                        name = staffInfo.getAlias();
                    } else
                        name = groupUserInfo.getNickname();
                } else {
                    name = groupUserInfo.getNickname();
                }
            }
        }
        // The name text is set for every direction; applyMessageLayout decides whether nameView is
        // visible.
        holder.nameView.setText(name);

        // With no portrait URL, the name variable is reused to hold the user id for the staff
        // lookups. A staff portrait found in cache is written back to the RongIM user cache so
        // later binds find it directly.
        if (portraitUrl == null || portraitUrl.isEmpty()) {
            if (userInfo != null) {
                name = userInfo.getUserId();
            } else {
                name = message.getSenderUserId();
            }
            StaffInfo info = StaffManager.getInstance().getStaffInfo(name);
            if (info != null) {
                portraitUrl = info.getPortraitUrl();
                if (portraitUrl != null && !portraitUrl.isEmpty()) {
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(name, userInfo != null ? userInfo.getName() : "", Uri.parse(portraitUrl)));
                }
            }
            if (portraitUrl == null || portraitUrl.isEmpty()) {
                final String finalName = name;
                final UserInfo finalUserInfo = userInfo;
                final String senderId = message.getSenderUserId();
                // The staff record is loaded asynchronously. The callback drops its result when
                // the holder now shows a message from another sender, but a rebind to the same
                // sender still receives it.
                StaffManager.getInstance().loadStaffInfo(name, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo info) {
                        UIMessage bound = boundMessages.get(holder);
                        if (bound == null || !TextUtils.equals(senderId, bound.getSenderUserId())) {
                            return;
                        }
                        // A returned portrait is applied to both avatar views and cached. Without
                        // one, a generated avatar is used, which only happens when user info was
                        // available.
                        if (info != null && info.getPortraitUrl() != null && !(info.getPortraitUrl().isEmpty())) {
                            holder.rightIconView.setAvatar(info.getPortraitUrl(), info.getName(), info.getUserId(), 0);
                            holder.leftIconView.setAvatar(info.getPortraitUrl(), info.getName(), info.getUserId(), 0);
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(finalName, finalUserInfo == null ? "" : finalUserInfo.getName(), Uri.parse(info.getPortraitUrl())));
                        } else {
                            loadAvatarFromRemote(finalName, finalUserInfo, holder.rightIconView, holder.leftIconView);
                        }
                    }
                });
            }
        } else if ("default".equals(portraitUrl)) {
            StaffManager.getInstance().getStaffWithDepartment(message.getSenderUserId(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo info) {
                    holder.rightIconView.setAvatar(info.getPortraitUrl(), info.getName(), info.getUserId(), 0);
                    holder.leftIconView.setAvatar(info.getPortraitUrl(), info.getName(), info.getUserId(), 0);
                }
            });
        } else {
            // Both avatar views get the URL; applyMessageLayout shows only the one matching the
            // message direction.
            holder.rightIconView.setAvatar(portraitUrl, 0);
            holder.leftIconView.setAvatar(portraitUrl, 0);
        }
    }

    /**
     * Generates an avatar image for the user through AvatarGenerator, at the size getSize gives
     * for 75, and writes the resulting file URI to both views and to the RongIM user cache. It
     * returns immediately without user info, and errors are ignored.
     */
    private void loadAvatarFromRemote(String name, UserInfo userInfo, final AsyncImageView rightIconView, final AsyncImageView leftIconView) {
        if (userInfo == null)
            return;
        final String userId = name;
        final UserInfo finalUserInfo = userInfo;
        List<UserInfo> userList = new ArrayList<>();
        userList.add(userInfo);
        AvatarGenerator.getInstance().generate(name, AvatarGenerator.getSize(context, 75), new AvatarGenerator.AvatarCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, File file) {
                Uri uri = Uri.fromFile(file);
                rightIconView.setAvatar(uri);
                leftIconView.setAvatar(uri);
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, finalUserInfo.getName(), uri));
            }

            @Override
            public void onError() {
            }
        }, userList);
    }

    /**
     * Sets row visibility, padding, alignment and send-state indicators from the provider tag and
     * the direction. Progress, warning and read-receipt views are hidden first so later steps only
     * need to turn on what applies.
     */
    private void applyMessageLayout(ViewHolder holder, UIMessage message, ProviderTag tag) {

        // A hidden tag collapses the whole row with zero padding; visible rows get 8 dp horizontal
        // and 6 dp vertical padding.
        if (tag.hide()) {
            holder.contentView.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            holder.leftIconView.setVisibility(View.GONE);
            holder.rightIconView.setVisibility(View.GONE);
            holder.layoutItem.setVisibility(View.GONE);
            holder.layoutItem.setPadding(0,0,0,0);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.layoutItem.setVisibility(View.VISIBLE);
            holder.layoutItem.setPadding(RongUtils.dip2px(8), RongUtils.dip2px(6), RongUtils.dip2px(8), RongUtils.dip2px(6));
        }

        if (!tag.showPortrait()) {
            holder.leftIconView.setVisibility(View.GONE);
            holder.rightIconView.setVisibility(View.GONE);
        }
        holder.progressBar.setVisibility(View.GONE);
        holder.warning.setVisibility(View.GONE);
        holder.readReceipt.setVisibility(View.GONE);
        holder.readReceiptRequest.setVisibility(View.GONE);
        holder.readReceiptStatus.setVisibility(View.GONE);

        if (message.getMessageDirection() == Message.MessageDirection.SEND) {

            // Sent messages style the voice-to-text area with the send color, icon and background;
            // the icon needs explicit bounds because setCompoundDrawables does not size drawables.
            holder.voiceConvertStatusSuccess.setTextColor(context.getResources().getColor(com.mivinia.shougangtong.kit.R.color.color_voice_convert_success_send));
            Drawable drawable = ContextCompat.getDrawable(context, com.mivinia.shougangtong.kit.R.drawable.ic_voice_convert_success_send);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            holder.voiceConvertStatusSuccess.setCompoundDrawables(drawable, null, null, null);
            holder.voiceConvertLayout.setBackground(context.getResources().getDrawable(com.mivinia.shougangtong.kit.R.drawable.rc_voice_send_selector));

            // Progress shows while sending. A failed message queued for automatic resend shows
            // progress too, except images, GIFs and sight videos, which keep it hidden. A failed
            // message not queued shows the warning icon instead.
            if (message.getSentStatus() == Message.SentStatus.SENDING && tag.showProgress()) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else if (message.getSentStatus() == Message.SentStatus.FAILED && tag.showWarning()) {
                if (ResendManager.getInstance().needResend(message.getMessageId())) {
                    if (message.getMessage().getContent() instanceof ImageMessage || message.getMessage().getContent() instanceof GIFMessage || message.getMessage().getContent() instanceof SightMessage) {
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    holder.warning.setVisibility(View.GONE);
                } else {
                    holder.warning.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }
            } else if (message.getSentStatus() == Message.SentStatus.SENT) {
                holder.progressBar.setVisibility(View.GONE);
                holder.warning.setVisibility(View.GONE);
            }


            // Sent messages put the avatar on the right.
            if (tag.showPortrait()) {
                holder.rightIconView.setVisibility(View.VISIBLE);
                holder.leftIconView.setVisibility(View.GONE);
            }
            // Non-centered content, the voice-to-text area and the name align right; centered
            // messages get a transparent container background.
            if (!tag.centerInHorizontal()) {
                setMessageContentGravity(holder.layout, Gravity.RIGHT);
                setMessageContentGravity(holder.voiceConvertLayout, Gravity.RIGHT);
                holder.contentView.containerViewRight();
                holder.nameView.setGravity(Gravity.RIGHT);

            } else {
                setMessageContentGravity(holder.layout, Gravity.CENTER);
                setMessageContentGravity(holder.voiceConvertLayout, Gravity.CENTER);
                holder.contentView.containerViewCenter();
                holder.nameView.setGravity(Gravity.CENTER_HORIZONTAL);
                holder.contentView.setBackgroundColor(0x00000000);//居中的消息默认不显示背景
            }
            // Your own name is never shown above your own messages.
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.voiceConvertLayout.setBackground(context.getResources().getDrawable(com.mivinia.shougangtong.kit.R.drawable.rc_voice_receive_selector));
            holder.voiceConvertStatusSuccess.setTextColor(context.getResources().getColor(com.mivinia.shougangtong.kit.R.color.color_voice_convert_success_receive));
            Drawable drawable = ContextCompat.getDrawable(context, com.mivinia.shougangtong.kit.R.drawable.ic_voice_convert_success_receive);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            holder.voiceConvertStatusSuccess.setCompoundDrawables(drawable, null, null, null);
            if (tag.showPortrait()) {
                holder.rightIconView.setVisibility(View.GONE);
                holder.leftIconView.setVisibility(View.VISIBLE);
            }
            // Received messages mirror the sent layout on the left side.
            if (!tag.centerInHorizontal()) {
                setMessageContentGravity(holder.layout, Gravity.LEFT);
                setMessageContentGravity(holder.voiceConvertLayout, Gravity.LEFT);
                holder.contentView.containerViewLeft();
                holder.nameView.setGravity(Gravity.LEFT);
            } else {
                setMessageContentGravity(holder.layout, Gravity.CENTER);
                setMessageContentGravity(holder.voiceConvertLayout, Gravity.CENTER);
                holder.contentView.containerViewCenter();
                holder.nameView.setGravity(Gravity.CENTER_HORIZONTAL);
                holder.contentView.setBackgroundColor(0x00000000);//居中的消息默认不显示背景
            }

            // Sender names show only in multi-party chats (not private, encrypted or
            // public-service) and only when the tag allows a name with the summary.
            if (message.getConversationType() != Conversation.ConversationType.PRIVATE && message.getConversationType() != Conversation.ConversationType.ENCRYPTED && tag.showSummaryWithName()
                    && message.getConversationType() != Conversation.ConversationType.PUBLIC_SERVICE && message.getConversationType() != Conversation.ConversationType.APP_PUBLIC_SERVICE) {
                holder.nameView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows read state under a sent message. In private or encrypted chats it shows a read or
     * unread label. In groups it shows a request button on your latest message within the request
     * interval, or an unread count once receipts were requested. It then attaches the request and
     * status click handlers.
     */
    private void bindReadReceipt(View convertView, final ViewHolder holder, final UIMessage message, int position, ProviderTag tag) {
        Resources resources = context.getResources();
        boolean readReceipt = false;
        // Defaults of no receipts and 120 seconds apply when the configuration resources are
        // missing; a missing rc_read_receipt also leaves the interval at 120 because the second
        // lookup never runs.
        int requestInterval = 120;
        try {
            readReceipt = resources.getBoolean(R.bool.rc_read_receipt);
            requestInterval = MultiDexApp.getContext().getResources().getInteger(R.integer.rc_read_receipt_request_interval);
        } catch (Resources.NotFoundException e) {
            LogHelper.logVerbose(TAG,"rc_read_receipt not configure in rc_config.xml");
        }
        //单聊
        if (readReceipt && RongContext.getInstance().isReadReceiptConversationType(message.getConversationType()) && message.getMessageDirection().equals(Message.MessageDirection.SEND)) {
            if (message.getConversationType().equals(Conversation.ConversationType.PRIVATE)
                    || message.getConversationType() == Conversation.ConversationType.ENCRYPTED) {
                // The tag is looked up again from the content class, so the evaluate provider's
                // tag passed in is not used here.
                if (message.getContent() != null) {
                    tag = RongContext.getInstance().getMessageProviderTag(message.getContent().getClass());
                }
                // Messages sent to the file-transfer robot show no private read label.
                if (tag != null && tag.showReadState() && !message.getTargetId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                    holder.readReceipt.setVisibility(View.GONE);
                    // Only READ and SENT statuses show a label; any other status leaves the label
                    // hidden.
                    if (message.getSentStatus().equals(Message.SentStatus.READ)) {
                        holder.readReceipt.setVisibility(View.VISIBLE);
                        holder.readReceipt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.readReceipt.setText(convertView.getResources().getString(com.mivinia.shougangtong.kit.R.string.rce_read_receipt_private_read));
                        holder.readReceipt.setTextColor(convertView.getContext().getResources().getColor(com.mivinia.shougangtong.kit.R.color.color_gray_text));
                    } else if (message.getSentStatus().equals(Message.SentStatus.SENT)) {
                        holder.readReceipt.setVisibility(View.VISIBLE);
                        holder.readReceipt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.readReceipt.setText(convertView.getResources().getString(com.mivinia.shougangtong.kit.R.string.rce_read_receipt_private_unread));
                        holder.readReceipt.setTextColor(convertView.getContext().getResources().getColor(com.mivinia.shougangtong.kit.R.color.rc_read_receipt_status));
                    }
                }
            }
            //群聊，且消息类型符合要求
            else if ((message.getConversationType().equals(Conversation.ConversationType.GROUP) || message.getConversationType().equals(Conversation.ConversationType.DISCUSSION))
                    && allowReadReceiptRequest(message.getMessage()) && !TextUtils.isEmpty(message.getUId())) {
                //判断该消息是否是该Conversation中最后一条自己发出的消息
                boolean isLastMessage = true;
                // The message is your latest sent one when no later row in the list was sent by
                // you; received rows after it do not count.
                for (int i = position + 1; i < getCount(); i++) {
                    if (getItem(i).getMessageDirection() == Message.MessageDirection.SEND) {
                        isLastMessage = false;
                        break;
                    }
                }
                //在请求间隔内显示最后一条自己发送消息的已读回执请求按钮
                long showTime = System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime() - message.getSentTime();
                // The elapsed time uses the server-corrected clock. For example, with a 120-second
                // interval, a message sent 90 seconds ago gives 90,000 < 120,000 and shows the
                // button if no request was made yet; at 130 seconds it goes to the branch below.
                if (showTime < requestInterval * 1000 && isLastMessage && (message.getReadReceiptInfo() == null || !message.getReadReceiptInfo().isReadReceiptMessage())) {
                    holder.readReceiptRequest.setVisibility(View.VISIBLE);
                    holder.readReceiptRequest.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.readReceiptRequest.setText(convertView.getResources().getString(com.mivinia.shougangtong.kit.R.string.rce_read_receipt_request_unread_number));
                    holder.readReceiptStatus.setTextColor(convertView.getContext().getResources().getColor(com.mivinia.shougangtong.kit.R.color.rc_read_receipt_status));
                } else {
                    if (message.getReadReceiptInfo() != null && message.getReadReceiptInfo().isReadReceiptMessage() && !isShowCheckbox()) {
                        final HashMap<String, Long> respondUserIdList = message.getReadReceiptInfo().getRespondUserIdList();
                        // When no member has responded yet, everyone else counts as unread; with
                        // memberCount 0 the status is hidden and the method returns before the
                        // click listeners below are set.
                        if (respondUserIdList == null || respondUserIdList.size() == 0) {
                            if (memberCount == 0) {
                                holder.readReceiptStatus.setVisibility(View.GONE);
                                return;
                            } else {
                                holder.readReceiptStatus.setVisibility(View.VISIBLE);
                                holder.readReceiptStatus.setText(String.format(convertView.getResources().getString(com.mivinia.shougangtong.kit.R.string.rce_read_receipt_unread_number), memberCount));
                                holder.readReceiptStatus.setTextColor(convertView.getContext().getResources().getColor(com.mivinia.shougangtong.kit.R.color.rc_read_receipt_status));
                            }
                        } else {
                            Set<String> set = respondUserIdList.keySet();
                            List userIdList = new ArrayList(set);
                            // Counts, asynchronously, how many responders are still group members.
                            // The callback checks that the holder still shows this message id
                            // before touching its views.
                            GroupTask.getInstance().countMembersInGroup(message.getTargetId(), userIdList, new SimpleResultCallback<Integer>() {
                                @Override
                                public void onSuccessOnUiThread(Integer result) {
                                    UIMessage bound = boundMessages.get(holder);
                                    if (bound == null || bound.getMessageId() != message.getMessageId()) {
                                        return;
                                    }
                                    if (memberCount == 0) {
                                        holder.readReceiptStatus.setVisibility(View.GONE);
                                    } else {
                                        holder.readReceiptStatus.setVisibility(View.VISIBLE);
                                        // Unread is readers minus responders. For example, 9 − 4
                                        // gives "5 unread", while 9 − 9 or less shows "all read"
                                        // and makes the status unclickable.
                                        int number = memberCount - result;
                                        if (number <= 0) {
                                            holder.readReceiptStatus.setText(convertView.getResources().getString(com.mivinia.shougangtong.kit.R.string.rce_read_receipt_all_read));
                                            holder.readReceiptStatus.setTextColor(convertView.getContext().getResources().getColor(com.mivinia.shougangtong.kit.R.color.color_gray_text));
                                            holder.readReceiptStatus.setClickable(false);
                                        } else {
                                            holder.readReceiptStatus.setText(String.format(convertView.getResources().getString(com.mivinia.shougangtong.kit.R.string.rce_read_receipt_unread_number), number));
                                            holder.readReceiptStatus.setTextColor(convertView.getContext().getResources().getColor(com.mivinia.shougangtong.kit.R.color.rc_read_receipt_status));
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }

        // Requests receipts for this message. On success it marks the message as a receipt
        // message, creating the info object if needed, so later binds take the unread-count
        // branch. It then swaps the button for the status, showing memberCount unread or "all
        // read" when memberCount is 0. Failures are only logged.
        holder.readReceiptRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                RongIMClient.getInstance().sendReadReceiptRequest(message.getMessage(), new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        ReadReceiptInfo info = message.getReadReceiptInfo();
                        if (info == null) {
                            info = new ReadReceiptInfo();
                            message.setReadReceiptInfo(info);
                        }
                        info.setIsReadReceiptMessage(true);
                        if (memberCount == 0) {
                            holder.readReceiptStatus.setText(view.getResources().getString(com.mivinia.shougangtong.kit.R.string.rce_read_receipt_all_read));
                            holder.readReceiptStatus.setTextColor(view.getContext().getResources().getColor(com.mivinia.shougangtong.kit.R.color.color_gray_text));
                            holder.readReceiptStatus.setClickable(false);
                        } else {
                            holder.readReceiptStatus.setText(String.format(view.getResources().getString(com.mivinia.shougangtong.kit.R.string.rce_read_receipt_unread_number), memberCount));
                            holder.readReceiptStatus.setTextColor(view.getContext().getResources().getColor(com.mivinia.shougangtong.kit.R.color.rc_read_receipt_status));
                        }
                        holder.readReceiptRequest.setVisibility(View.GONE);
                        holder.readReceiptStatus.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        RLog.e(TAG, "sendReadReceiptRequest failed, errorCode = " + errorCode);
                    }
                });


            }
        });

        // Tapping the status passes the message to the item handler, for example to list who has
        // read it.
        holder.readReceiptStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getItemHandlerListener() != null) {
                    getItemHandlerListener().onReadReceiptStateClick(message.getMessage());
                }

            }
        });

        // The request button is always hidden in multi-select mode, even when the group branch
        // above showed it.
        if (isShowCheckbox()) {
            holder.readReceiptRequest.setVisibility(View.GONE);
        }


    }
}
