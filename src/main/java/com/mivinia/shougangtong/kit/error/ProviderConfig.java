/*
 * Sets up the chat kit for the app. init registers the custom message types and their item
 * providers, the conversation-list templates, the click handler, a message interceptor, the
 * long-press menu, and the extension modules together with per-conversation plugin filtering.
 * Static state holds optional extension modules set by callers and an ordered list of
 * MessageResolvers that the forward action consults. setExternalExtensionModule only has an effect
 * if it is called before init, because registration reads the field at that point. getErrorMessage
 * is a separate helper that turns RceErrorCode values into display text.
 */
package com.mivinia.shougangtong.kit.error;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mivinia.common.application.MultiDexApp;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.module.RemoteControlModule;
import com.mivinia.shougangtong.kit.module2.NotifyTemplateModule;
import com.mivinia.shougangtong.kit.plugin.CloudFileExtensionModule;
import com.mivinia.shougangtong.kit.qrcode.qrcodemanager.QRCodeManager;
import com.mivinia.shougangtong.kit.reference.ReferenceMessageProvider;
import com.mivinia.shougangtong.kit.ui.call.ConferenceCallLauncher;
import com.mivinia.shougangtong.kit.ui.chat.adapter.EncryptedConversationProvider;
import com.mivinia.shougangtong.kit.ui.chat.adapter.GroupChatItemProvider;
import com.mivinia.shougangtong.kit.ui.chat.adapter.PrivateChatItemProvider;
import com.mivinia.shougangtong.kit.ui.chat.adapter.TextMessageProvider;
import com.mivinia.shougangtong.kit.ui.favorites.plugin.FavoritesExtensionModule;
import com.mivinia.shougangtong.kit.ui.forward.ForwardActivity;
import com.mivinia.shougangtong.kit.ui.forward.ForwardConstants;
import com.mivinia.shougangtong.kit.ui.pin.BooleanCallback;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.DebugLog;
import com.mivinia.shougangtong.lib.message.ApprovalMessage;
import com.mivinia.shougangtong.lib.message.GroupCommandMessage;
import com.mivinia.shougangtong.lib.message.GroupJoinVerifyNotifyMessage;
import com.mivinia.shougangtong.lib.message.GroupMemberChangedNotifyMessage;
import com.mivinia.shougangtong.lib.message.GroupNoticeMessage;
import com.mivinia.shougangtong.lib.message.GroupNotifyMessage;
import com.mivinia.shougangtong.lib.message.PublicServiceInfoUpdateMessage;
import com.mivinia.shougangtong.lib.message.RCEDeviceMonitorMessage;
import com.mivinia.shougangtong.lib.message.RCEMultiClientMessage;
import com.mivinia.shougangtong.lib.message.UserTypeChangedMessage;
import com.mivinia.shougangtong.lib.reference.ReferenceMessage;

import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.common.RLog;
import io.rong.contactcard.message.ContactMessage;
import io.rong.eventbus.EventBus;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.IExtensionProxy;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.manager.AudioPlayManager;
import io.rong.imkit.message.CloudFileMessage;
import io.rong.imkit.message.CustomGroupInvitationMessage;
import io.rong.imkit.message.CustomLinkMessage;
import io.rong.imkit.message.CustomNewsLinkMessage;
import io.rong.imkit.message.XXZXMessage;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.CustomLinkMessageItemProvider;
import io.rong.imkit.widget.provider.CustomNewsLinkMessageItemProvider;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imkit.widget.provider.XXZXMessageItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.message.RealTimeLocationStartMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.publicservice.message.PublicServiceMultiRichContentMessage;
import io.rong.imlib.publicservice.message.PublicServiceRichContentMessage;
import io.rong.message.FileMessage;
import io.rong.message.GIFMessage;
import io.rong.message.HandshakeMessage;
import io.rong.message.ImageMessage;
import io.rong.message.NotificationMessage;
import io.rong.message.RecallCommandMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProviderConfig {

    private static final String TAG = "ProviderConfig";

    /**
     * Resolvers in registration order. Forwarding stops at the first one that returns a non-null
     * message.
     */
    private static List<MessageResolver> messageResolvers = new ArrayList<>();
    private static IExtensionModule secondaryExtensionModule;
    /**
     * Optional module that registerExtensionModules adds when it is set and no module with the
     * same simple class name is already registered.
     */
    private static IExtensionModule externalExtensionModule;
    private static IExtensionModule pendingExtensionModule;

    /**
     * Calls RongIM.getInstance() throughout, so the kit must be usable when this runs. The click
     * listener, interceptor and long-press actions are set in place of what was there before, and
     * the extension modules are cleared and then re-added.
     */
    public static void init(Context context) {

        Log.e(TAG, "ProviderConfig-init: " );

        // Custom content classes are registered first, so the item providers registered next have
        // their message types available.
        RongIM.registerMessageType(GroupCommandMessage.class);
        RongIM.registerMessageType(GroupNotifyMessage.class);
        RongIM.registerMessageType(GroupMemberChangedNotifyMessage.class);
        RongIM.registerMessageType(ApprovalMessage.class);
        RongIM.registerMessageType(GroupNoticeMessage.class);
        RongIM.registerMessageType(GroupJoinVerifyNotifyMessage.class);
        RongIM.registerMessageType(RCEMultiClientMessage.class);
        RongIM.registerMessageType(RCEDeviceMonitorMessage.class);
        RongIM.registerMessageType(UserTypeChangedMessage.class);
        RongIM.registerMessageType(ReferenceMessage.class);
        RongIM.registerMessageType(PublicServiceInfoUpdateMessage.class);
        RongIM.registerMessageType(CloudFileMessage.class);
        RongIM.registerMessageType(CustomLinkMessage.class);
        RongIM.registerMessageType(CustomGroupInvitationMessage.class);
        RongIM.registerMessageType(CustomNewsLinkMessage.class);
        RongIM.registerMessageType(XXZXMessage.class);

        RongIM.registerMessageTemplate(new GroupNotifyMessageItemProvider());
        RongIM.registerMessageTemplate(new GroupMemberChangedNotifyProvider());
        RongIM.registerMessageTemplate(new ApprovalMessageProvider());
        RongIM.registerMessageTemplate(new GroupNoticeMessageItemProvider());
        RongIM.registerMessageTemplate(new GroupJoinVerifyNotifyProvider());
        RongIM.registerMessageTemplate(new RceMultiClientProvider());
        RongIM.registerMessageTemplate(new PublicServiceRichContentProvider());
        RongIM.registerMessageTemplate(new PublicServiceMultiRichContentProvider());
        RongIM.registerMessageTemplate(new ReferenceMessageProvider());
        RongIM.registerMessageTemplate(new UserTypeChangedProvider());
        RongIM.registerMessageTemplate(new RceDeviceMonitorProvider());
        RongIM.registerMessageTemplate(new TextMessageProvider());
        RongIM.registerMessageTemplate(new FileMessageItemProvider2());
        RongIM.registerMessageTemplate(new PublicServiceInfoUpdateProvider());
        RongIM.registerMessageTemplate(new BaseListener());
        RongIM.registerMessageTemplate(new CustomLinkMessageItemProvider());
        RongIM.registerMessageTemplate(new GroupInvitationMessageItemProvider());
        RongIM.registerMessageTemplate(new CustomNewsLinkMessageItemProvider());
        RongIM.registerMessageTemplate(new XXZXMessageItemProvider());

        RongIM.getInstance().registerConversationTemplate(new PrivateChatItemProvider());
        RongIM.getInstance().registerConversationTemplate(new GroupChatItemProvider());
        RongIM.getInstance().registerConversationTemplate(new EncryptedConversationProvider());

        // A two-slot window makes the handler treat two taps within 500 ms as a double tap.
        RongIM.setConversationClickListener(new ConversationClickHandler(new long[2]));

        registerMessageInterceptor();
        registerLongClickActions(context);

        // Configures QR code scanning with camera scanning and logging both turned off.
        new QRCodeManager.SettingsBuilder().setScanFromCamera(false).setLogEnabled(false);

        BooleanCallback.init(context);

        ConferenceCallLauncher.registerConferenceListeners(context);

        registerExtensionModules(context);

    }

    /**
     * Installs the long-press menu with four actions in this order: recall, copy, forward, delete.
     * The manager's list is cleared first, so default actions and any left from an earlier init
     * are dropped. The resulting titles are then logged at verbose level.
     */
    private static void registerLongClickActions(Context context) {
        List<MessageItemLongClickAction> messageItemLongClickActions = new CopyOnWriteArrayList<>();
        messageItemLongClickActions.add(createRecallAction());
        messageItemLongClickActions.add(createCopyAction());
        messageItemLongClickActions.add(createForwardAction());
        messageItemLongClickActions.add(createDeleteAction());

        RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions().clear();
        for (MessageItemLongClickAction messageItemLongClickAction : messageItemLongClickActions) {
            RongMessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(messageItemLongClickAction);
        }
        for (MessageItemLongClickAction messageItemLongClickAction : RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions()) {
            DebugLog.logVerbose("MessageItemLongClickAction", messageItemLongClickAction.getTitle(context));
        }
        DebugLog.logVerbose("MessageItemLongClickAction", "-----------------------------------");
    }

    private static MessageItemLongClickAction createForwardAction() {
        return new MessageItemLongClickAction.Builder()
                .titleResId(R.string.rce_forward_message)
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        // Hides the forward entry for notifications, voice, group notify and
                        // member-change messages, group invitations, failed or canceled sends,
                        // encrypted chats and call-end messages. It is also hidden for
                        // burn-after-reading image, GIF, text and short-video messages and for
                        // files without a URL. Everything else shows it.
                        MessageContent messageContent = message.getContent();
                        boolean isImageMsgAndDestruct = messageContent.isDestruct() && (messageContent instanceof ImageMessage);
                        boolean isGIfMsgAndDestruct = messageContent.isDestruct() && (messageContent instanceof GIFMessage);
                        boolean isTextMsgAndDestruct = messageContent.isDestruct() && (messageContent instanceof TextMessage);
                        boolean isSightMsgAndDestruct = messageContent.isDestruct() && (messageContent instanceof SightMessage);
                        boolean isFileMsgWithoutUrl = messageContent instanceof FileMessage && ((FileMessage) messageContent).getFileUrl() == null;
                        return !(messageContent instanceof NotificationMessage // 通知类消息
                                || messageContent instanceof VoiceMessage
                                || messageContent instanceof GroupNotifyMessage
                                || messageContent instanceof GroupMemberChangedNotifyMessage
                                || messageContent instanceof CustomGroupInvitationMessage
                                || message.getSentStatus() == Message.SentStatus.FAILED
                                || message.getSentStatus() == Message.SentStatus.CANCELED
                                || message.getConversationType().equals(Conversation.ConversationType.ENCRYPTED)
                                || messageContent instanceof CallSTerminateMessage
                                || isImageMsgAndDestruct || isTextMsgAndDestruct
                                || isSightMsgAndDestruct || isFileMsgWithoutUrl || isGIfMsgAndDestruct);
                    }
                })
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    // The first resolver that returns non-null supplies the message. A group
                    // notice is always replaced by a plain text message with the notice text in
                    // the same conversation, whatever a resolver returned. For other content, the
                    // item's own message is used when no resolver answered.
                    @Override
                    public boolean onMessageItemLongClick(Context context, UIMessage message) {
                        Message iMessage = null;
                        for (MessageResolver messageResolver : messageResolvers) {
                            iMessage = messageResolver.resolve(message);
                            if (iMessage != null) {
                                break;
                            }
                        }
                        if (message.getContent() instanceof GroupNoticeMessage) {
                            TextMessage textMessage = TextMessage.obtain(((GroupNoticeMessage) message.getContent()).getContent());
                            iMessage = Message.obtain(message.getTargetId(), message.getConversationType(), textMessage);
                        } else if (message.getContent() instanceof ContactMessage) {
                            ContactMessage contactMessage = (ContactMessage) message.getContent();
                            String imgUrl = contactMessage.getImgUrl();
                            if (!TextUtils.isEmpty(imgUrl) && imgUrl.toLowerCase().startsWith("file://")) {
                                contactMessage.setImgUrl(null);
                            }
                            if (iMessage == null) {
                                iMessage = message.getMessage();
                            }
                        } else {
                            if (iMessage == null) {
                                iMessage = message.getMessage();
                            }
                        }

                        // Mention info is cleared so the forwarded copy carries no mentions from
                        // the original.
                        iMessage.getContent().setMentionedInfo(null);

                        Intent intent = new Intent(context, ForwardActivity.class);
                        // ForwardActivity receives the single-transmit flag and the chosen
                        // message.
                        intent.putExtra(ForwardConstants.EXTRA_SINGLE_TRANSMIT, true);
                        intent.putExtra(ForwardConstants.EXTRA_MESSAGE, iMessage);
                        context.startActivity(intent);
                        return true;
                    }
                })
                .build();
    }


    /**
     * Recalls one of the user's own messages if the connection is up and the message is still
     * inside the configured recall window.
     */
    private static MessageItemLongClickAction createRecallAction() {
        return new MessageItemLongClickAction.Builder().titleResId(R.string.rc_dialog_item_message_recall)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, final UIMessage message) {
                        // With no network, the recall is refused with a toast before any time
                        // check.
                        if (RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
                            Toast.makeText(context, context.getResources().getString(R.string.rc_recall_failed_for_network_unavailable), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        // Subtracts the kit's delta time from the device clock so the result can
                        // be compared with the message's sent time.
                        long now = System.currentTimeMillis() - RongIM.getInstance().getDeltaTime();
                        int RECALL_LONGTIME = -1;
                        boolean bFliter;
                        try {
                            // Reads the allowed window, in seconds, from
                            // rc_message_recall_interval. If the resource is missing the value
                            // stays -1, giving a limit of -1000 ms, so any message sent in the
                            // past fails the check and the overtime dialog appears.
                            RECALL_LONGTIME = MultiDexApp.getContext().getResources().getInteger(R.integer.rc_message_recall_interval);
                        } catch (Resources.NotFoundException e) {
                            RLog.e(getClass().getSimpleName(), "rc_message_recall_interval not configure in rc_config.xml");
                        }

                        // Example: an interval of 120 gives 120000 ms. A message sent 90 s ago
                        // (90000 ms) is recalled; one sent 150 s ago gets the overtime dialog.
                        if ((now - message.getSentTime()) <= (RECALL_LONGTIME * 1000)) {
                            bFliter = true;
                        } else {
                            bFliter = false;
                        }

                        if (bFliter) {
                            // The recall notice text includes the sender's name from
                            // getRecallUserName. On success, the kit's event bus receives a
                            // MessageRecallEvent carrying the returned notification.
                            RongIMClient.getInstance().recallMessage(message.getMessage(), getRecallUserName(context, message), new RongIMClient.ResultCallback<RecallNotificationMessage>() {
                                @Override
                                public void onSuccess(RecallNotificationMessage recallNotificationMessage) {
                                    RongContext.getInstance().getEventBus().post(new Event.MessageRecallEvent(message.getMessageId(), recallNotificationMessage, true));
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode e) {
                                    RLog.d("RongIM", "recallMessage errorCode = " + e.getValue());
                                    // Only for error value 25103 is the same kind of recall event
                                    // posted, using a notification built locally by
                                    // buildRecallNotification. Every other error is only logged.
                                    if (e.getValue() == 25103) {
                                        RongContext.getInstance().getEventBus().post(new Event.MessageRecallEvent(message.getMessageId(), buildRecallNotification(message), true));
                                    }
                                }
                            });

                        } else {
                            // Outside the window, a non-cancelable dialog with a single confirm
                            // button is shown.
                            new AlertDialog.Builder(context)
                                    .setMessage(R.string.rc_recall_overtime)
                                    .setPositiveButton(R.string.rc_confirm, null)
                                    .setCancelable(false)
                                    .create().show();
                            RLog.e(getClass().getSimpleName(), "撤回消息失败");
                        }
                        return true;
                    }
                }).showFilter(new MessageItemLongClickAction.Filter() {
                    // Shows recall only for the current user's own messages that are not sending
                    // or failed and are still inside the recall window. The chat must not be
                    // customer-service, public-service, system or chatroom. Notification,
                    // handshake, public-service rich content, real-time location start and unknown
                    // messages, canceled sends and encrypted chats never show it.
                    @Override
                    public boolean filter(UIMessage uiMessage) {
                        boolean result = false;
                        if (uiMessage.getContent() instanceof NotificationMessage // 通知类消息
                                || uiMessage.getContent() instanceof HandshakeMessage // 握手类消息
                                || uiMessage.getContent() instanceof PublicServiceRichContentMessage
                                || uiMessage.getContent() instanceof RealTimeLocationStartMessage // RTLocation
                                || uiMessage.getContent() instanceof UnknownMessage
                                || uiMessage.getContent() instanceof PublicServiceMultiRichContentMessage
                                || uiMessage.getSentStatus().equals(Message.SentStatus.CANCELED)
                                || uiMessage.getConversationType().equals(Conversation.ConversationType.ENCRYPTED)) {
                            result = false;
                        } else {
                            long now = System.currentTimeMillis() - RongIM.getInstance().getDeltaTime();
                            // True for any sent status other than SENDING or FAILED.
                            boolean bSuccessOrFailed = !(uiMessage.getSentStatus().equals(Message.SentStatus.SENDING) || uiMessage.getSentStatus().equals(Message.SentStatus.FAILED));

                            int RECALL_LONGTIME = -1;
                            try {
                                RECALL_LONGTIME = MultiDexApp.getContext().getResources().getInteger(R.integer.rc_message_recall_interval);
                            } catch (Resources.NotFoundException e) {
                                RLog.e(getClass().getSimpleName(), "rc_message_recall_interval not configure in rc_config.xml");
                            }

                            if (bSuccessOrFailed && (now - uiMessage.getSentTime()) <= (RECALL_LONGTIME * 1000)
                                    && uiMessage.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())
                                    && !uiMessage.getConversationType().equals(Conversation.ConversationType.CUSTOMER_SERVICE)
                                    && !uiMessage.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)
                                    && !uiMessage.getConversationType().equals(Conversation.ConversationType.PUBLIC_SERVICE)
                                    && !uiMessage.getConversationType().equals(Conversation.ConversationType.SYSTEM)
                                    && !uiMessage.getConversationType().equals(Conversation.ConversationType.CHATROOM)) {
                                result = true;
                            }
                        }
                        return result;
                    }
                }).build();
    }


    /**
     * Installs one interceptor that checks every incoming message before the kit handles it.
     */
    private static void registerMessageInterceptor() {
        RongIM.getInstance().setMessageInterceptor(new RongIM.MessageInterceptor() {
            // Returning true keeps the kit from handling the message any further. Only group
            // member-change notices are examined: quit and kick notices that do not involve the
            // current user are deleted, and unsupported-action notices remove the whole group
            // conversation. Everything else returns false.
            @Override
            public boolean intercept(final Message message) {
                MessageContent content = message.getContent();
                if (content instanceof GroupMemberChangedNotifyMessage) {
                    GroupMemberChangedNotifyMessage notifyMessage = (GroupMemberChangedNotifyMessage) content;
                    GroupMemberChangedNotifyMessage.GroupActionType actionType = notifyMessage.getActionType();
                    if (actionType == GroupMemberChangedNotifyMessage.GroupActionType.ACTION_QUIT
                            || actionType == GroupMemberChangedNotifyMessage.GroupActionType.ACTION_KICK) {
                        final List<String> targetUserIds = notifyMessage.getTargetUserIds();
                        final String operatorId = notifyMessage.getOperatorId();
                        // Without target users or an operator, the notice cannot be judged, so it
                        // passes through untouched.
                        if (targetUserIds == null || operatorId == null) {
                            return false;
                        }
                        String groupOwnerId = GroupTask.getInstance().getGroupOwnerId(notifyMessage.getGroupId());
                        // A group with no stored owner is compared as an empty string, so the
                        // owner test simply fails instead of throwing.
                        if (groupOwnerId == null) {
                            groupOwnerId = "";
                        }
                        boolean isMyConversation = false;
                        final String currentUserId = RongIM.getInstance().getCurrentUserId();
                        // The current user is involved when they performed the action, own the
                        // group, or are one of the users who left or were removed.
                        if (operatorId.equals(currentUserId)) {
                            isMyConversation = true;
                        } else if (groupOwnerId.equals(currentUserId)) {
                            isMyConversation = true;
                        } else {
                            for (String targetUserId : targetUserIds) {
                                if (targetUserId.equals(currentUserId)) {
                                    isMyConversation = true;
                                    break;
                                }
                            }
                        }

                        if (!isMyConversation) {
                            // Deletes only this one notice from local storage, by its message id.
                            int[] deleteMessageIds = new int[1];
                            deleteMessageIds[0] = message.getMessageId();
                            RongIM.getInstance().deleteMessages(deleteMessageIds, new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    if (aBoolean) {
                                        // After a successful delete, fetches up to 3 recent
                                        // messages of the group. When that fetch succeeds, it
                                        // posts GroupMemberChangeEvent with the group id and the
                                        // deleted message's id.
                                        RongCloudManager.getHistoryMessages(Conversation.ConversationType.GROUP, message.getTargetId(), -1, 3,
                                                new RongIMClient.ResultCallback<List<Message>>() {
                                                    @Override
                                                    public void onSuccess(List<Message> messages) {
                                                        EventBus.getDefault().post(new com.mivinia.shougangtong.lib.model.Event.GroupMemberChangeEvent(message.getTargetId(), message.getMessageId()));
                                                    }

                                                    @Override
                                                    public void onError(RongIMClient.ErrorCode e) {
                                                        DebugLog.logVerbose(TAG, e.getMessage());
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode e) {
                                    DebugLog.logVerbose(TAG, e.getMessage());
                                }
                            });
                            // Returns true at once; the deletion and the event follow
                            // asynchronously.
                            return true;
                        }
                    } else if (actionType == GroupMemberChangedNotifyMessage.GroupActionType.ACTION_UNSUPPORT) {
                        // Removes the group conversation from the list without a callback and
                        // consumes the notice.
                        RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, message.getTargetId(), null);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Clears every registered module, installs a proxy that filters emoticons and plugins per
     * conversation, then registers the app's own modules.
     */
    private static void registerExtensionModules(Context context) {
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        // Unregisters every non-null module. The index steps back after each unregister so that,
        // if the list shrinks beneath it, the next element is not skipped; null entries are
        // stepped over. Example with [A, B]: at i=0 A is removed and i goes to -1, then to 0,
        // where B now sits and is removed.
        for (int i = 0; i < moduleList.size(); i++) {
            IExtensionModule module = moduleList.get(i);
            if (module != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(module);
                i--;
            }
        }

        // The kit consults this proxy whenever it loads emoticons and plugins for a conversation.
        RongExtensionManager.setExtensionProxy(new IExtensionProxy() {
            @Override
            public IExtensionModule onPreLoadEmoticons(Conversation.ConversationType conversationType, String targetId, IExtensionModule iExtensionModule) {
                // Leaves out any emoticon module whose class name contains BQMMExtensionModule
                // while the emoticon feature is off; returning null drops it.
                if (iExtensionModule.getClass().getName().contains("BQMMExtensionModule") &&
                        !FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_EMOTICON)) {
                    return null;
                }
                return iExtensionModule;
            }

            @Override
            public void onPreLoadPlugins(Conversation.ConversationType conversationType, String targetId, List<IPluginModule> iPluginModules) {
                // Public-service chats keep only the image, short-video, location, contact-card
                // and cloud-file plugins, matched by substrings of the canonical class name. All
                // others are removed through the iterator.
                if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE) ||
                        conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
                    Iterator iterator = iPluginModules.iterator();
                    while (iterator.hasNext()) {
                        IPluginModule plugin = (IPluginModule) iterator.next();
                        if (plugin.getClass().getCanonicalName().contains("ImagePlugin") ||
                                plugin.getClass().getCanonicalName().contains("SightPlugin") ||
                                plugin.getClass().getCanonicalName().contains("DefaultLocationPlugin") ||
                                plugin.getClass().getCanonicalName().contains("ContactCardPlugin") ||
                                plugin.getClass().getCanonicalName().contains("CloudFilePlugin")) {
                        } else {
                            iterator.remove();
                        }
                    }
                } else if (targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                    boolean hasLocation = false;
                    Iterator iterator = iPluginModules.iterator();
                    while (iterator.hasNext()) {
                        IPluginModule plugin = (IPluginModule) iterator.next();
                        if (plugin instanceof DefaultLocationPlugin) {
                            hasLocation = true;
                        } else if (plugin.getClass().getCanonicalName().contains("ImagePlugin") ||
                                plugin.getClass().getCanonicalName().contains("SightPlugin") ||
                                plugin.getClass().getCanonicalName().contains("FilePlugin") ||
                                plugin.getClass().getCanonicalName().contains("FavoritesPlugin") ||
                                plugin.getClass().getCanonicalName().contains("RecognizePlugin") ||
                                plugin.getClass().getCanonicalName().contains("ContactCardPlugin") ||
                                plugin.getClass().getCanonicalName().contains("CloudFilePlugin")) {
                        } else {
                            iterator.remove();
                        }
                    }
                    if (!hasLocation) {
                        // A location plugin is inserted at index 2 when none was kept. This needs
                        // at least two plugins to remain; otherwise add throws
                        // IndexOutOfBoundsException.
                        iPluginModules.add(2, new DefaultLocationPlugin());
                    }

                    // The last plugin is then dropped if its name contains SightPlugin. A
                    // short-video plugin anywhere else in the list stays.
                    IPluginModule sightPlugin = iPluginModules.get(iPluginModules.size() - 1);
                    Log.e(ProviderConfig.class.getSimpleName(), sightPlugin.getClass().getCanonicalName());
                    if (sightPlugin.getClass().getCanonicalName().contains("SightPlugin")) {
                        iPluginModules.remove(iPluginModules.size() - 1);
                    }

                } else {
                    // In all other chats, transfer-account plugins are removed, the red-packet
                    // module is removed while that feature is off, the short-video plugin is
                    // removed, and the cloud-file plugin is moved to index 4.
                    IPluginModule sightPlugin = null;
                    IPluginModule transferPlugin = null;
                    Iterator iterator = iPluginModules.iterator();
                    while (iterator.hasNext()) {
                        IPluginModule plugin = (IPluginModule) iterator.next();
                        if (plugin.getClass().getCanonicalName().contains("TransferAccountPlugin")) {
                            iterator.remove();
                        } else if (plugin.getClass().getSimpleName().equals("JrmfExtensionModule")) {
                            if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_REDPACKET)) {
                                iterator.remove();
                            }
                        } else if(plugin.getClass().getSimpleName().equals("SightPlugin")){
                            sightPlugin = plugin;
                        } else if (plugin.getClass().getSimpleName().equals("CloudFilePlugin")) {
                            transferPlugin = plugin;
                        }
                    }

                    if(sightPlugin != null){
                        iPluginModules.remove(sightPlugin);
                    }

                    if (transferPlugin != null) {
                        iPluginModules.remove(transferPlugin);
                        // The cloud-file plugin is put back only when more than four plugins
                        // remain after its removal. Example: with six remaining it becomes the
                        // fifth entry; with four or fewer it stays out of the list.
                        if(iPluginModules.size()>4){
                            iPluginModules.add(4, transferPlugin);
                        }
                    }
                }
            }
        });

        // Each module is built first and registered only when no module with the same simple class
        // name is already present. The check compares simple names only, so an unrelated class
        // with the same simple name also blocks registration.
        IExtensionModule pluginModule = new RceExtensionModule(context);
        if (!isExtensionModuleRegistered(RceExtensionModule.class.getSimpleName())) {
            RongExtensionManager.getInstance().registerExtensionModule(pluginModule);
        }
        // The external module is registered only when a caller set it before this ran.
        if (externalExtensionModule != null && !isExtensionModuleRegistered(externalExtensionModule.getClass().getSimpleName())) {
            RongExtensionManager.getInstance().registerExtensionModule(externalExtensionModule);
        }
        IExtensionModule defaultTemplate = new NotifyTemplateModule();
        if (!isExtensionModuleRegistered(NotifyTemplateModule.class.getSimpleName())) {
            RongExtensionManager.getInstance().registerExtensionModule(defaultTemplate);
        }
        // Remote control is added only when enabled, and its presence is checked under the fixed
        // name RemoteControlExtensionModule.
        if (RemoteControlModule.isEnabled() && !isExtensionModuleRegistered("RemoteControlExtensionModule")) {
            RongExtensionManager.getInstance().registerExtensionModule(RemoteControlModule.createExtensionModule(context));
        }

        FavoritesExtensionModule favoritesExtensionModule = new FavoritesExtensionModule();
        if (!isExtensionModuleRegistered(FavoritesExtensionModule.class.getSimpleName())) {
            RongExtensionManager.getInstance().registerExtensionModule(favoritesExtensionModule);
        }

        CloudFileExtensionModule cloudFileExtensionModule = new CloudFileExtensionModule();
        if (!isExtensionModuleRegistered(CloudFileExtensionModule.class.getSimpleName())) {
            RongExtensionManager.getInstance().registerExtensionModule(cloudFileExtensionModule);
        }
    }

    /**
     * Deletes the long-pressed message locally.
     */
    private static MessageItemLongClickAction createDeleteAction() {
        return new MessageItemLongClickAction.Builder().titleResId(R.string.rc_dialog_item_message_delete)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, final UIMessage data) {
                        // If the message is the voice clip that is currently playing, matched by
                        // URI, playback stops before the delete.
                        if (data.getMessage().getContent() instanceof VoiceMessage) {
                            Uri uri = ((VoiceMessage) data.getMessage().getContent()).getUri();
                            Uri playingUri = AudioPlayManager.getInstance().getPlayingUri();
                            if (playingUri != null && playingUri.equals(uri)) {
                                AudioPlayManager.getInstance().stopPlay();
                            }
                        }
                        // Deletes by local message id. Success and failure are only logged, and
                        // the action returns true either way.
                        RongIM.getInstance().deleteMessages(new int[]{data.getMessageId()}, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean bool) {
                                DebugLog.logError(TAG, "conversation delete success");
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                                DebugLog.logError(TAG, "conversation delete failed:" + e);
                            }
                        });
                        return true;
                    }
                }).build();
    }

    /**
     * Replaces the stored module; passing null clears it.
     */
    public static void setSecondaryExtensionModule(IExtensionModule secondaryExtensionModule) {
        ProviderConfig.secondaryExtensionModule = secondaryExtensionModule;
    }

    /**
     * Maps each listed error code to a localized string. User-not-found and staff-not-found share
     * one message, as do wrong and expired verification codes. Any other code returns its numeric
     * value as a decimal string.
     */
    public static String getErrorMessage(RceErrorCode e, Context context) {
        String info;
        if (e.equals(RceErrorCode.NOT_PERMITTED)) {
            info = context.getString(R.string.rce_not_permitted);
        } else if (e.equals(RceErrorCode.NOT_SUPPORT)) {
            info = context.getString(R.string.rce_not_support);
        } else if (e.equals(RceErrorCode.MISC_FAILURE)) {
            info = context.getString(R.string.rce_misc_failure);
        } else if (e.equals(RceErrorCode.NOT_IMPLEMENT)) {
            info = context.getString(R.string.rce_not_implementation);
        } else if (e.equals(RceErrorCode.RONG_SERVER_FAILURE)) {
            info = context.getString(R.string.rce_service_unavailable);
        } else if (e.equals(RceErrorCode.INVALID_PARAMETER)) {
            info = context.getString(R.string.rce_invalid_parameter);
        } else if (e.equals(RceErrorCode.USER_NOT_FOUND) || e.equals(RceErrorCode.STAFF_NOT_FOUND)) {
            info = context.getString(R.string.rce_account_not_exist);
        } else if (e.equals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH)) {
            info = context.getString(R.string.rce_login_password_error);
        } else if (e.equals(RceErrorCode.USER_UNAUTHORIZED)) {
            info = context.getString(R.string.rce_user_unauthorized);
        } else if (e.equals(RceErrorCode.USER_NO_LOGIN)) {
            info = context.getString(R.string.rce_user_not_login);
        } else if (e.equals(RceErrorCode.USER_DISABLED)) {
            info = context.getString(R.string.rce_user_disabled);
        } else if (e.equals(RceErrorCode.USER_SEND_CODE_OVER_FREQUENCY)) {
            info = context.getString(R.string.rce_request_frequency);
        } else if (e.equals(RceErrorCode.USER_INVALID_PHONE_NUMBER)) {
            info = context.getString(R.string.rce_phone_number_format_error);
        } else if (e.equals(RceErrorCode.USER_VERIFY_CODE_ERROR) || e.equals(RceErrorCode.USER_VERIFY_CODE_OVER_TIME)) {
            info = context.getString(R.string.rce_verify_code_invalid);
        } else if (e == RceErrorCode.USER_NAME_INVALID_FORMAT) {
            info = context.getString(R.string.rce_register_invalid_name);
        } else if (e.equals(RceErrorCode.NETWORK_ERROR)) {
            info = context.getString(R.string.rce_network_error);
        } else if (e.equals(RceErrorCode.USER_ACCOUNT_LOCKED)) {
            info = context.getString(R.string.rce_account_locked);
        } else if (e.equals(RceErrorCode.UNKNOWN)) {
            info = context.getString(R.string.rce_unknown_error);
        } else {
            info = Integer.toString(e.getValue());
        }
        return info;
    }

    /**
     * Shown only for TextMessage and io.rong.message.ReferenceMessage content, outside encrypted
     * chats, and not for burn-after-reading messages. The action copies a text message's content
     * or a reference message's edit text. In the remaining case it copies a group notice prefixed
     * with the notice label. Recall notices copy nothing and return false.
     */
    public static MessageItemLongClickAction createCopyAction() {
        return new MessageItemLongClickAction.Builder().titleResId(R.string.rce_copy_message)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, UIMessage data) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (data.getContent() instanceof RecallNotificationMessage) {
                            return false;
                        } else if (data.getContent() instanceof TextMessage) {
                            if (clipboard != null) {
                                clipboard.setText(((TextMessage) data.getContent()).getContent());
                            }
                        } else if (data.getContent() instanceof ReferenceMessage) {
                            clipboard.setText(((ReferenceMessage) data.getContent()).getEditSendText());
                            io.rong.message.ReferenceMessage referenceMessage = (io.rong.message.ReferenceMessage) data.getContent();
                            if (referenceMessage == null) {
                                return false;
                            }
                            if (clipboard != null) {
                                clipboard.setText(referenceMessage.getEditSendText());
                            }
                        } else {
                            clipboard.setText(context.getString(R.string.rce_group_notice_all) + ((GroupNoticeMessage) data.getContent()).getContent());
                        }
                        return true;
                    }
                }).showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage data) {
                        return (data.getContent() instanceof TextMessage || (data.getContent() instanceof io.rong.message.ReferenceMessage))
                                && !data.getConversationType().equals(Conversation.ConversationType.ENCRYPTED)
                                && !data.getContent().isDestruct();
                    }
                }).build();
    }

    /**
     * Looks up the sender in the cached user info. An unknown sender gives an empty name inside
     * the formatted string.
     */
    private static String getRecallUserName(Context context, UIMessage data) {
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());
        String userName = "";
        if (userInfo != null) {
            userName = userInfo.getName();
        }
        return context.getString(R.string.rc_user_recalled_message, userName);
    }

    /**
     * Replaces the stored module; passing null clears it.
     */
    public static void setPendingExtensionModule(IExtensionModule pendingExtensionModule) {
        ProviderConfig.pendingExtensionModule = pendingExtensionModule;
    }

    /**
     * Builds the recall notification locally for the 25103 error path. The current user is
     * recorded as the recaller, and the sent time and object name are taken from the original
     * message. The admin and delete flags come from a fresh RecallCommandMessage created with the
     * message's UId. Only text messages keep their content as recall content, stamped with the
     * current device time.
     */
    private static RecallNotificationMessage buildRecallNotification(UIMessage data) {
        RecallCommandMessage recallCommandMessage = new RecallCommandMessage(data.getUId());
        recallCommandMessage.setConversationType(data.getConversationType().getValue());
        recallCommandMessage.setTargetId(data.getTargetId());
        recallCommandMessage.setSentTime(data.getSentTime());
        recallCommandMessage.setUserInfo(data.getContent().getUserInfo());
        RecallNotificationMessage message = new RecallNotificationMessage(RongIMClient.getInstance().getCurrentUserId(), data.getSentTime(),
                data.getObjectName(), recallCommandMessage.isAdmin(), recallCommandMessage.isDelete());
        MessageContent content = data.getContent();
        if (content instanceof TextMessage) {
            message.setRecallContent(((TextMessage) content).getContent());
            message.setRecallActionTime(System.currentTimeMillis());
        }

        message.setUserInfo(recallCommandMessage.getUserInfo());

        return message;
    }

    /**
     * Matches by simple class name only. An empty or null name returns false without scanning the
     * list.
     */
    private static boolean isExtensionModuleRegistered(String extensionModuleClassName) {
        boolean isRegistered = false;
        if (!TextUtils.isEmpty(extensionModuleClassName)) {
            List<IExtensionModule> modules = RongExtensionManager.getInstance().getExtensionModules();
            for (IExtensionModule module : modules) {
                if (module.getClass().getSimpleName().equals(extensionModuleClassName)) {
                    isRegistered = true;
                    break;
                }
            }
        }
        return isRegistered;
    }

    /**
     * Appends to the ordered list, so resolvers added earlier take priority when forwarding.
     */
    public static void addMessageResolver(MessageResolver messageResolver) {
        messageResolvers.add(messageResolver);
    }

    /**
     * Read once by registerExtensionModules during init.
     */
    public static void setExternalExtensionModule(IExtensionModule externalExtensionModule) {
        ProviderConfig.externalExtensionModule = externalExtensionModule;
    }

    /**
     * Supplies the message to forward for a long-clicked item.
     */
    public interface MessageResolver {
        /**
         * Return null to defer to later resolvers or, failing those, to the long-clicked item's
         * own message.
         */
        Message resolve(UIMessage uiMessage);
    }
}
