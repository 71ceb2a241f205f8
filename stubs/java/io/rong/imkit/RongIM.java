// Stand-in for the IM UI kit's RongIM: the kit's entry point. Wraps RongIMClient (init, connect, send,
// conversations), opens the app's conversation screen by intent (rong://<package>/conversation/<type>),
// keeps message/conversation providers (RongContext) and user/group info providers with their cache
// (RongUserInfoManager), and passes sent and received messages to the kit's event bus.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.List;
import java.util.Locale;

import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.notification.MessageNotificationManager;
import io.rong.imkit.resend.ResendManager;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.publicservice.model.PublicServiceProfile;

public class RongIM {
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
        UserInfo getUserInfoFromDb(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface GroupUserInfoProvider {
        GroupUserInfo getGroupUserInfo(String groupId, String userId);
    }

    public interface GroupMemberInfoProvider {
        GroupUserInfo getGroupMemberInfo(String groupId, String userId);
    }

    public interface PublicServiceProfileProvider {
        PublicServiceProfile getPublicServiceProfile(Conversation.PublicServiceType type, String id);
    }

    public interface ApprovalRobotIdInfoProvider {
        String getApprovalRobotId();
    }

    public interface FileTransferRobotInfoProvider {
        String getFileTransferRobotId();
    }

    public interface IGroupMemberCallback {
        void onGetGroupMembersResult(List<UserInfo> members);
    }

    public interface IGroupMembersProvider {
        void getGroupMembers(String groupId, IGroupMemberCallback callback);
    }

    public interface MessageInterceptor {
        boolean intercept(Message message);
    }

    public enum SentMessageErrorCode {
        UNKNOWN, NOT_IN_GROUP, RC_MSG_BLOCKED_SENSITIVE_WORD;

        static SentMessageErrorCode of(RongIMClient.ErrorCode code) {
            for (SentMessageErrorCode c : values()) if (c.name().equals(code.name())) return c;
            return UNKNOWN;
        }
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);
        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user);
        boolean onMessageClick(Context context, View view, Message message);
        boolean onMessageLinkClick(Context context, String link);
        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user, String targetId);
        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user, String targetId);
        boolean onMessageClick(Context context, View view, Message message);
        boolean onMessageLinkClick(Context context, String link, Message message);
        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);
        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type, String targetId);
        boolean onConversationLongClick(Context context, View view, UIConversation conversation);
        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static Context appContext;
    private static String appKey;
    private static RongIMClient.OnReceiveMessageListener receiveListener;
    private static ConversationListBehaviorListener conversationListBehaviorListener;
    private static ApprovalRobotIdInfoProvider approvalRobotIdProvider;
    private static FileTransferRobotInfoProvider fileTransferRobotIdProvider;
    private OnSendMessageListener sendMessageListener;
    private MessageInterceptor messageInterceptor;

    public static RongIM getInstance() { return INSTANCE; }

    public static void init(Context context, String appKey) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        RongIM.appKey = appKey;
        RongIMClient.init(appContext, appKey);
        RongContext.init(appContext);
        // The kit's own bubbles (and its sticker message); the app registers its providers over these after log-in.
        registerMessageTemplate(new io.rong.imkit.widget.provider.ImageMessageItemProvider());
        registerMessageTemplate(new io.rong.imkit.widget.provider.VoiceMessageItemProvider());
        registerMessageTemplate(new io.rong.imkit.widget.provider.InfoNotificationMsgItemProvider());
        registerMessageType(io.rong.imkit.emoticon.StickerMessage.class);
        registerMessageTemplate(new io.rong.imkit.widget.provider.StickerMessageItemProvider());
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                if (INSTANCE.messageInterceptor != null && INSTANCE.messageInterceptor.intercept(message)) return true;
                for (IExtensionModule m : RongExtensionManager.getInstance().getExtensionModules()) m.onReceivedMessage(message);
                boolean handled = receiveListener != null && receiveListener.onReceived(message, left);
                RongContext.getInstance().getEventBus().post(message);
                return handled;
            }
        });
    }

    public static void setServerInfo(String naviServer, String fileServer) { RongIMClient.setServerInfo(naviServer, fileServer); }

    /** Statistics are not collected by this stand-in; the domain is only kept. */
    public static void setStatisticDomain(String domain) { statisticDomain = domain; }
    private static String statisticDomain;

    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        for (IExtensionModule m : RongExtensionManager.getInstance().getExtensionModules()) m.onConnect(token);
        return RongIMClient.connect(token, callback);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) { RongIMClient.registerMessageType(type); }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
        RongContext.getInstance().registerConversationTemplate(provider);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) { receiveListener = listener; }

    /** The app's listener is told of every change; on reconnecting, messages that failed offline are resent. */
    public static void setConnectionStatusListener(final RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            public void onChanged(ConnectionStatus status) {
                if (listener != null) listener.onChanged(status);
                if (status == ConnectionStatus.CONNECTED) ResendManager.getInstance().resendAll();
            }
        });
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongContext.getInstance().setUserInfoProvider(provider);
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        RongUserInfoManager.getInstance().setGroupInfoProvider(provider, isCacheGroupInfo);
    }

    public static void setGroupUserInfoProvider(GroupUserInfoProvider provider, boolean isCache) {
        RongUserInfoManager.getInstance().setGroupUserInfoProvider(provider, isCache);
    }

    public static void setGroupMemberInfoProvider(final GroupMemberInfoProvider provider, boolean isCache) {
        RongUserInfoManager.getInstance().setGroupUserInfoProvider(new GroupUserInfoProvider() {
            public GroupUserInfo getGroupUserInfo(String groupId, String userId) { return provider.getGroupMemberInfo(groupId, userId); }
        }, isCache);
    }

    public static void setPublicServiceProfileProvider(PublicServiceProfileProvider provider) {
        RongUserInfoManager.getInstance().setPublicServiceProfileProvider(provider);
    }

    public static void setApprovalRobotIdProvider(ApprovalRobotIdInfoProvider provider) { approvalRobotIdProvider = provider; }

    public static void setFileTransferRobotIdProvider(FileTransferRobotInfoProvider provider) { fileTransferRobotIdProvider = provider; }

    public static ApprovalRobotIdInfoProvider getApprovalRobotIdProvider() { return approvalRobotIdProvider; }

    public static FileTransferRobotInfoProvider getFileTransferRobotIdProvider() { return fileTransferRobotIdProvider; }

    public static void setConversationClickListener(ConversationClickListener listener) {
        RongContext.getInstance().setConversationClickListener(listener);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        RongContext.getInstance().setConversationBehaviorListener(listener);
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() { return conversationListBehaviorListener; }

    public void setSendMessageListener(OnSendMessageListener listener) { this.sendMessageListener = listener; }

    public void setMessageInterceptor(MessageInterceptor interceptor) { this.messageInterceptor = interceptor; }

    public Context getApplicationContext() { return appContext; }

    static String getAppKey() { return appKey; }

    public String getCurrentUserId() { return RongIMClient.getInstance().getCurrentUserId(); }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public long getDeltaTime() { return RongIMClient.getInstance().getDeltaTime(); }

    public void logout() {
        for (IExtensionModule m : RongExtensionManager.getInstance().getExtensionModules()) m.onDisconnect();
        RongIMClient.getInstance().logout();
        RongUserInfoManager.getInstance().clear();
    }

    public void setReadReceiptConversationTypeList(Conversation.ConversationType... types) {
        RongContext.getInstance().setReadReceiptConversationTypeList(types);
    }

    public void enableNewComingMessageIcon(boolean enable) { RongContext.getInstance().newComingMessageIcon = enable; }

    public void enableUnreadMessageIcon(boolean enable) { RongContext.getInstance().unreadMessageIcon = enable; }

    // ---- user and group info ----

    public void refreshUserInfoCache(UserInfo userInfo) { RongUserInfoManager.getInstance().setUserInfo(userInfo); }

    public void refreshGroupInfoCache(Group group) { RongUserInfoManager.getInstance().setGroupInfo(group); }

    public void refreshGroupUserInfoCache(GroupUserInfo info) { RongUserInfoManager.getInstance().setGroupUserInfo(info); }

    public void refreshPublicServiceProfile(PublicServiceProfile profile) { RongUserInfoManager.getInstance().setPublicServiceProfile(profile); }

    // ---- opening conversations ----

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        startConversation(context, type, targetId, title, 0);
    }

    /** Opens the conversation screen; a sent time greater than 0 tells it which message to show. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title, long sentTime) {
        if (context == null || type == null || targetId == null) return;
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName().toLowerCase(Locale.US))
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (sentTime > 0) intent.putExtra("indexMessageTime", sentTime);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startGroupChat(Context context, String groupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, groupId, title);
    }

    // ---- conversations ----

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        RongIMClient.getInstance().getConversationList(callback, types);
    }

    public void getConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Conversation> callback) {
        RongIMClient.getInstance().getConversation(type, targetId, callback);
    }

    public void removeConversation(final Conversation.ConversationType type, final String targetId, final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            public void onSuccess(Boolean ok) {
                RongContext.getInstance().getEventBus().post(new io.rong.imkit.model.Event.ConversationRemoveEvent(type, targetId));
                if (callback != null) callback.onSuccess(ok);
            }
            public void onError(RongIMClient.ErrorCode e) { if (callback != null) callback.onError(e); }
        });
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setConversationToTop(type, targetId, isTop, callback);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status, callback);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, callback);
    }

    // ---- messages ----

    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count) {
        return RongIMClient.getInstance().getHistoryMessages(type, targetId, oldestMessageId, count);
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getHistoryMessages(type, targetId, oldestMessageId, count, callback);
    }

    public void deleteMessages(final int[] messageIds, final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
            public void onSuccess(Boolean ok) {
                RongContext.getInstance().getEventBus().post(new io.rong.imkit.model.Event.MessageDeleteEvent(messageIds));
                if (callback != null) callback.onSuccess(ok);
            }
            public void onError(RongIMClient.ErrorCode e) { if (callback != null) callback.onError(e); }
        });
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId, callback);
    }

    public void setMessageSentStatus(Message message, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setMessageSentStatus(message, callback);
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, final RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertOutgoingMessage(type, targetId, sentStatus, content, posting(callback));
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content,
                                      RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertIncomingMessage(type, targetId, senderUserId, receivedStatus, content, 0, posting(callback));
    }

    private RongIMClient.ResultCallback<Message> posting(final RongIMClient.ResultCallback<Message> callback) {
        return new RongIMClient.ResultCallback<Message>() {
            public void onSuccess(Message m) {
                RongContext.getInstance().getEventBus().post(m);
                if (callback != null) callback.onSuccess(m);
            }
            public void onError(RongIMClient.ErrorCode e) { if (callback != null) callback.onError(e); }
        };
    }

    private Message beforeSend(Message message) {
        if (sendMessageListener != null) message = sendMessageListener.onSend(message);
        return message;
    }

    private void afterSent(Message message, RongIMClient.ErrorCode error) {
        if (error == RongIMClient.ErrorCode.RC_NET_UNAVAILABLE || error == RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID
                || error == RongIMClient.ErrorCode.IPC_DISCONNECT) ResendManager.getInstance().addResendMessage(message);
        RongContext.getInstance().getEventBus().post(message);
        if (sendMessageListener != null) sendMessageListener.onSent(message, error == null ? null : SentMessageErrorCode.of(error));
    }

    public void sendMessage(Message message, String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
        final Message m = beforeSend(message);
        if (m == null) return;
        RongIMClient.getInstance().sendMessage(m, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            public void onAttached(Message msg) {
                RongContext.getInstance().getEventBus().post(msg);
                if (callback != null) callback.onAttached(msg);
            }
            public void onSuccess(Message msg) {
                afterSent(msg, null);
                if (callback != null) callback.onSuccess(msg);
            }
            public void onError(Message msg, RongIMClient.ErrorCode code) {
                afterSent(msg, code);
                if (callback != null) callback.onError(msg, code);
            }
        });
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
                            String pushData, IRongCallback.ISendMessageCallback callback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
    }

    public void sendLocationMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        sendMessage(message, pushContent, pushData, callback);
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData, final IRongCallback.ISendMediaMessageCallback callback) {
        final Message m = beforeSend(message);
        if (m == null) return;
        RongIMClient.getInstance().sendMediaMessage(m, pushContent, pushData, new IRongCallback.ISendMediaMessageCallback() {
            public void onProgress(Message msg, int progress) {
                RongContext.getInstance().getEventBus().post(new io.rong.imkit.model.Event.OnMessageSendProgressEvent(msg, progress));
                if (callback != null) callback.onProgress(msg, progress);
            }
            public void onCanceled(Message msg) { afterSent(msg, null); if (callback != null) callback.onCanceled(msg); }
            public void onAttached(Message msg) {
                RongContext.getInstance().getEventBus().post(msg);
                if (callback != null) callback.onAttached(msg);
            }
            public void onSuccess(Message msg) { afterSent(msg, null); if (callback != null) callback.onSuccess(msg); }
            public void onError(Message msg, RongIMClient.ErrorCode code) { afterSent(msg, code); if (callback != null) callback.onError(msg, code); }
        });
    }

    public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
                                 String pushData, RongIMClient.SendImageMessageCallback callback) {
        sendImageMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
    }

    public void sendImageMessage(Message message, String pushContent, String pushData, final RongIMClient.SendImageMessageCallback callback) {
        Message m = beforeSend(message);
        if (m == null) return;
        RongIMClient.getInstance().sendImageMessage(m, pushContent, pushData, new RongIMClient.SendImageMessageCallback() {
            public void onAttached(Message msg) { RongContext.getInstance().getEventBus().post(msg); if (callback != null) callback.onAttached(msg); }
            public void onError(Message msg, RongIMClient.ErrorCode code) { afterSent(msg, code); if (callback != null) callback.onError(msg, code); }
            public void onSuccess(Message msg) { afterSent(msg, null); if (callback != null) callback.onSuccess(msg); }
            public void onProgress(Message msg, int progress) { if (callback != null) callback.onProgress(msg, progress); }
        });
    }

    /** Marks the message as canceled; the client sends a media message in one go, so nothing else is running. */
    public void cancelSendMediaMessage(final Message message, final RongIMClient.OperationCallback callback) {
        message.setSentStatus(Message.SentStatus.CANCELED);
        RongIMClient.getInstance().setMessageSentStatus(message, new RongIMClient.ResultCallback<Boolean>() {
            public void onSuccess(Boolean ok) {
                RongContext.getInstance().getEventBus().post(message);
                if (callback != null) callback.onSuccess();
            }
            public void onError(RongIMClient.ErrorCode e) { if (callback != null) callback.onError(e); }
        });
    }

    public void downloadMediaMessage(Message message, IRongCallback.IDownloadMediaMessageCallback callback) {
        RongIMClient.getInstance().downloadMediaMessage(message, callback);
    }

    public void cancelDownloadMediaMessage(Message message, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().cancelDownloadMediaMessage(message, callback);
    }

    /** Downloads through the client; each step also goes out on the EventBus as a MediaFileEvent of the uid. */
    public void downloadMediaFile(final String uid, String fileUrl, String fileName, String path, final IRongCallback.IDownloadMediaFileCallback callback) {
        RongIMClient.getInstance().downloadMediaFile(uid, fileUrl, fileName, path, new IRongCallback.IDownloadMediaFileCallback() {
            public void onFileNameChanged(String newName) {
                if (callback != null) callback.onFileNameChanged(newName);
            }

            public void onSuccess() {
                if (callback != null) callback.onSuccess();
                io.rong.eventbus.EventBus.getDefault().post(new io.rong.imkit.model.Event.MediaFileEvent(uid, io.rong.imkit.model.Event.MediaFileEvent.SUCCESS, 100));
            }

            public void onProgress(int progress) {
                if (callback != null) callback.onProgress(progress);
                io.rong.eventbus.EventBus.getDefault().post(new io.rong.imkit.model.Event.MediaFileEvent(uid, io.rong.imkit.model.Event.MediaFileEvent.PROGRESS, progress));
            }

            public void onError(RongIMClient.ErrorCode code) {
                if (callback != null) callback.onError(code);
                io.rong.eventbus.EventBus.getDefault().post(new io.rong.imkit.model.Event.MediaFileEvent(uid, io.rong.imkit.model.Event.MediaFileEvent.ERROR, 0));
            }

            public void onCanceled() {
                if (callback != null) callback.onCanceled();
                io.rong.eventbus.EventBus.getDefault().post(new io.rong.imkit.model.Event.MediaFileEvent(uid, io.rong.imkit.model.Event.MediaFileEvent.CANCEL, 0));
            }
        });
    }

    // ---- quiet hours ----

    public void setNotificationQuietHours(final String startTime, final int spanMinutes, final RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().setNotificationQuietHours(startTime, spanMinutes, new RongIMClient.OperationCallback() {
            public void onSuccess() {
                MessageNotificationManager.getInstance().setNotificationQuietHours(startTime, spanMinutes);
                if (callback != null) callback.onSuccess();
            }
            public void onError(RongIMClient.ErrorCode e) { if (callback != null) callback.onError(e); }
        });
    }

    public void removeNotificationQuietHours(final RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
            public void onSuccess() {
                MessageNotificationManager.getInstance().setNotificationQuietHours(null, 0);
                if (callback != null) callback.onSuccess();
            }
            public void onError(RongIMClient.ErrorCode e) { if (callback != null) callback.onError(e); }
        });
    }

    public void getNotificationQuietHours(RongIMClient.GetNotificationQuietHoursCallback callback) {
        RongIMClient.getInstance().getNotificationQuietHours(callback);
    }

    public boolean isNotificationQuiteHoursConfigured() {
        return MessageNotificationManager.getInstance().getNotificationQuietHoursSpanTime() > 0;
    }
}
