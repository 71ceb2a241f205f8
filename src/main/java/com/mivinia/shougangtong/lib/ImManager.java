/*
 * Wraps the IM SDK as an app task. initialize configures the servers and app key, registers the
 * SDK callbacks and fans them out to the app's own listener lists; connect and onStaffUpdate open
 * the connection with a token. Incoming messages pass every MessageReceiveListener and then a
 * quiet-time mention check. Outgoing messages pass every MessageSendListener and then a rule that
 * stops private messages to visitors who are one-way friends. Connection changes are posted on
 * EventBus, replayed to ConnectionChangeListeners on the dispatcher's background handler, and
 * mapped to dispatcher events, with a token refresh and reconnect when the token is reported
 * incorrect.
 */
package com.mivinia.shougangtong.lib;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.config.model.RongIMInfo;
import com.mivinia.shougangtong.lib.DebugLog;
import com.mivinia.shougangtong.lib.message.UpdateStatusMessage;
import com.mivinia.shougangtong.lib.message2.MessageHolder;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserBasicInfo;
import com.mivinia.shougangtong.lib.model.UserType;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;
import com.mivinia.shougangtong.lib.utils.MediaUrlHelper;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import org.greenrobot.eventbus.EventBus;

import io.rong.common.RLog;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.notification.MessageNotificationManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 用来管理融云SDK的Manager，主要负责：
 *
 * <ul>
 * <li>SDK初始化</li>
 * <li>连接状态控制，收发消息等</li>
 * </ul>
 */
public class ImManager extends ITask
{
    /**
     * Only one listener is held at a time; ConversationBehaviorListener reads it on every click.
     */
    public interface ConversationClickListener extends Marker {
        /**
         * 进入会话界面前
         *
         * @param view            触发点击的 View。
         * @param conversation    被点击的会话。
         * @return 返回 true 拦截点击事件，不执行融云的默认操作，返回 false 执行融云的默认操作。
         */
        boolean onConversationClick(Context context, View view, UIConversation conversation);

        /**
         * 当点击用户头像后调用的回调。
         *
         * @param context           上下文。
         * @param conversationType  会话类型。
         * @param targetId          对方的id。
         * @return 如果用户自己处理了点击后的逻辑，则返回 true，否则返回 false，false 走融云默认处理逻辑。
         */
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

    }

    /**
     * Called on the task dispatcher's background handler rather than on the SDK callback's thread.
     */
    public interface ConnectionChangeListener extends Marker{

        /**
         * 当 RongIMClient 的连接状态发生变化时，会触发此方法。
         */
        void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus);
    }

    /**
     * Every registered listener sees each message. Any true result intercepts it, but the
     * listeners after it are still called. left is the count handed on by the SDK receive
     * callback.
     */
    public interface MessageReceiveListener {

        /**
         * 当用户接收到消息时的回调，不能做耗时工作
         * @param msg 当前的会话消息
         * @return  返回true以拦截融云SDK默认处理，false则走融云的默认消息处理流程
         */
        boolean onReceived(io.rong.imlib.model.Message msg, int left);
    }

    /**
     * Writes messages into the local store through the IM client without sending them.
     */
    public static class MessageSender {
        /**
         * Stores a message locally with the given sent status and sent time through the client,
         * without sending it.
         */
        public static void insertOutgoingMessage(Conversation.ConversationType type, String targetId,
                                                 io.rong.imlib.model.Message.SentStatus sentStatus, MessageContent content, long sentTime,
                                                 RongIMClient.ResultCallback<io.rong.imlib.model.Message> callback) {
            RongIMClient.getInstance().insertOutgoingMessage(type, targetId, sentStatus, content, sentTime, callback);
        }
    }

    /**
     * The receive listener under the name some managers use.
     */
    public interface ReceivedListener extends MessageReceiveListener {
    }

    /**
     * onSend listeners run in registration order, and each receives the previous listener's
     * result; a null result stops the chain and cancels the send. For onSent, the first listener
     * that returns true skips the rest and skips the default handling.
     */
    public interface MessageSendListener {

        /**
         * 消息发送
         * @param message 当前的会话消息，可以做一些消息的修改
         */
        io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message);

        /**
         * 本地消息发送完成后的回调
         * @param sentMessageErrorCode 错误码
         */
        boolean onSent(io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode sentMessageErrorCode);
    }

    /**
     * The single instance is created by the JVM once, when InstanceHolder is first loaded on the
     * first call here.
     */
    public static ImManager getInstance() {
        return ImManager.InstanceHolder.instance;
    }

    /**
     * Created only in initialize; before that, add and remove are no-ops.
     */
    private List<ConnectionChangeListener> connectionListeners;
    /**
     * Created only in initialize, so addMessageListener and removeMessageListener need initialize
     * to have run.
     */
    private ArrayList<MessageReceiveListener> messageListeners;
    /**
     * The only listener list created at construction, so send listeners can be added before
     * initialize.
     */
    private ArrayList<MessageSendListener> sendListeners = new ArrayList<>();
    /**
     * Package-private so ConversationBehaviorListener can read it directly; null lets clicks fall
     * through to the kit.
     */
    ConversationClickListener conversationClickListener;
    /**
     * Filled at the end of initialize; SetTopTimer and SetTopResultCallback call through it, so
     * timed top changes rely on initialize having run.
     */
    public static RongIM rongIm;
    public static RongIMClient rongIMClient;
    // The same clients under the names other callers use.
    public static RongIM rongIM;
    public static RongIM imClient;
    public static RongIM client;
    public static RongIM instance;
    public static RongIMClient accountClient;


    private static class InstanceHolder{
        private static ImManager instance = new ImManager();
    }

    ImManager() {

    }

    /**
     * Both lifecycle hooks, and onReLogin2, end the SDK session through logout.
     */
    @Override
    public void onLogout() {
        DebugLog.LogHelper.logInfo(tag, "onInactive");
        RongIM.getInstance().logout();
    }

    @Override
    public void onDestroy() {
        DebugLog.LogHelper.logInfo(tag, "onLogout");
        RongIM.getInstance().logout();
    }

	/**
	 * Reads the live connection status, so it is true only while the SDK reports the user as
	 * blocked; any other disconnected state gives false.
	 */
	public boolean isAccountBlocked() {
		DebugLog.LogHelper.logInfo(RongIMClient.class.getSimpleName(), "isAccountBlocked-status:" +
                RongIMClient.getInstance().getCurrentConnectionStatus());
		return RongIMClient.getInstance().getCurrentConnectionStatus().
                equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONN_USER_BLOCKED);
	}

    @Override
    public void initialize(Context context, TaskDispatcher dispatcher) {
        super.initialize(context, dispatcher);

        final RongIMInfo rongIMInfo = FeatureConfigManager.getInstance().getRongIMInfo();
        // The navigation and statistics servers are set before init, and only when configured;
        // empty values skip the calls.
        if (!TextUtils.isEmpty(rongIMInfo.getNaviServer())) {
            RongIM.setServerInfo(rongIMInfo.getNaviServer(), "");
        }
        if (!TextUtils.isEmpty(rongIMInfo.getStatsServer())) {
            RongIM.setStatisticDomain(rongIMInfo.getStatsServer());
        }
        RongIM.init(context, rongIMInfo.getAppKey());

        RLog.e(HttpClientHelper.class.getSimpleName(),"RongIM初始化");
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(io.rong.imlib.model.Message message, int i) {
                DebugLog.LogHelper.logError(tag, "onReceive:" + message.getObjectName());
                // One true result is enough to intercept, yet the loop continues so that every
                // listener observes the message.
                boolean needIntercept = false;
                for (MessageReceiveListener listener : messageListeners) {
                    if(listener.onReceived(message, i)) {
                        needIntercept = true;
                    }
                }
                if(!needIntercept) {
                    // When no listener intercepted, a mention during quiet time is still reported
                    // as intercepted to the SDK.
                    if(isMentionInQuietTime(message)) {
                        return true;
                    }
                }
                return needIntercept;
            }
        });


        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(final ConnectionStatus connectionStatus) {
                DebugLog.LogHelper.logError(tag, "onChanged : " + connectionStatus);
                // Subscribers are notified from here, while the app listeners are walked later on
                // the background handler.
                EventBus.getDefault().post(new MessageHolder.ConnectionStatusHolder(connectionStatus));

                getTaskDispatcher().getBgHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        for (ConnectionChangeListener listener : connectionListeners) {
                            listener.onChanged(connectionStatus);
                        }
                    }
                });

                // An incorrect token triggers this sequence: fetch a new token from the app
                // service, store it in SessionCache, then reconnect and report the outcome to the
                // dispatcher.
                if (connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT)) {
                    //从 APP 服务获取新 token，并重连
                    LoginManager.getInstance().refreshToken(new SimpleResultCallback<String>() {
                        @Override
                        public void onSuccessOnUiThread(String s) {
                            SessionCache.getInstance().setToken(s);
                            RongIM.connect(s, new RongIMClient.ConnectCallback() {
                                @Override
                                public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                                    Log.e(tag, "connectChange refresh connect onError: " + errorCode);
                                    if(errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT)) {
                                        Log.e(tag, "onError: RC_CONN_TOKEN_INCORRECT");
                                    }

                                    // A blocked user reports failure at once and skips the user-id
                                    // check below.
                                    if(errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_USER_BLOCKED)) {
                                        getTaskDispatcher().onConnectFail(errorCode);
                                        return;
                                    }

                                    // Other errors still count as success when the SDK already
                                    // holds a non-empty current user id; a null or empty id
                                    // reports failure.
                                    String rongCloudUserId = RongIMClient.getInstance().getCurrentUserId();
                                    if(rongCloudUserId != null && !rongCloudUserId.isEmpty()) {
                                        getTaskDispatcher().onConnectSuccess(rongCloudUserId);
                                    } else {
                                        getTaskDispatcher().onConnectFail(errorCode);
                                    }
                                }

                                @Override
                                public void onSuccess(String s) {
                                    getTaskDispatcher().onConnectSuccess(s);
                                }

                                @Override
                                public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

                                }
                            });
                        }
                    });
                }else if(connectionStatus.equals(ConnectionStatus.CONN_USER_BLOCKED)) {
                    // A blocked account forces a re-login as disabled instead of a reconnect.
                    getTaskDispatcher().onReLogin(ReLoginType.TYPE_ACCOUNT_DISABLE);
                } else if(connectionStatus.equals(ConnectionStatus.CONNECTED)) {
                    // On a plain connect, the SDK's current user id is what is reported as the
                    // connected user.
                    getTaskDispatcher().onConnectSuccess(RongIMClient.getInstance().getCurrentUserId());
                }
            }
        });


        // Both robot ids are read from config each time the SDK asks, not captured at init.
        RongIM.setApprovalRobotIdProvider(new RongIM.ApprovalRobotIdInfoProvider() {
            @Override
            public String getApprovalRobotId() {
                return FeatureConfigManager.getInstance().getApprovalRobotId();
            }
        });

        RongIM.setFileTransferRobotIdProvider(new RongIM.FileTransferRobotInfoProvider() {
            @Override
            public String getFileTransferRobotId() {
                return FeatureConfigManager.getInstance().getFileTransferRobotId();
            }
        });

        // getUserInfo never returns info directly. It starts an async lookup and returns null, and
        // the result reaches the SDK later through refreshUserInfoCache on the UI thread.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(final String userid) {
                // Null or empty ids throw instead of returning null.
                if (TextUtils.isEmpty(userid)) {
                    throw new RuntimeException("userId can't be null");
                }

                // The file-transfer robot is resolved by basic user info, with its name only and
                // an empty portrait URI.
                if (userid.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                    StaffManager.getInstance().getUserBasicInfo(FeatureConfigManager.getInstance().getFileTransferRobotId(), new SimpleResultCallback<UserBasicInfo>() {
                        @Override
                        public void onSuccessOnUiThread(UserBasicInfo userBasicInfo) {
                            String name = userBasicInfo.getName();
                            UserInfo userInfo = new UserInfo(userid, name, Uri.parse(""));
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                        }
                    });
                    return null;
                }

                // Every other id is resolved by a staff lookup.
                StaffManager.getInstance().fetchStaffByName(userid, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo staffInfo) {
                        Uri portaitUri;
                        // The approval robot keeps its portrait URL as given, or an empty URI, and
                        // never gets a generated portrait.
                        if(staffInfo.getUserId().equals(FeatureConfigManager.getInstance().getApprovalRobotId())) {
                            portaitUri = Uri.parse(TextUtils.isEmpty(staffInfo.getPortraitUrl()) ? ""
                                    : staffInfo.getPortraitUrl());
                        } else {
                            // Other staff with no portrait URL get a generated one.
                            if(TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
                                portaitUri = Uri.parse(PortraitGenerator.getStaffPortraitUri(staffInfo));
                            } else {

                                portaitUri = Uri.parse(staffInfo.getPortraitUrl());
                                DebugLog.LogHelper.logError(ImManager.class.getSimpleName(), "Scheme: " + portaitUri.getScheme());
                                DebugLog.LogHelper.logError(ImManager.class.getSimpleName(), "Host: " + portaitUri.getHost());
                                DebugLog.LogHelper.logError(ImManager.class.getSimpleName(), "Port: " + portaitUri.getPort());

                                String url = portaitUri.toString();
                                String downloadUrls = FeatureConfigManager.getInstance().getMediaServerInfo().getDownloadUrls();
                                // A portrait URL flagged as blocked is pointed at the configured
                                // download server. Only the scheme and authority are replaced,
                                // while the portrait's path and query are kept. Any path in the
                                // download URL is ignored.
                                boolean isBlockUrl = MediaUrlHelper.checkUrl(url).isBlocked();
                                if(!TextUtils.isEmpty(downloadUrls)) {
                                    try {
                                        // A malformed download URL throws here; the catch logs it
                                        // and the original portrait URI is kept.
                                        URL downloadUrl = new URL(downloadUrls);
                                        if(isBlockUrl) {
                                            Uri.Builder builder = portaitUri.buildUpon();
                                            builder.scheme(downloadUrl.getProtocol());
                                            builder.encodedAuthority(downloadUrl.getAuthority());

                                            // The path and query keep their escapes, as MediaUrlHelper's rewrite.
                                            portaitUri = builder.build();
                                        }
                                    } catch (Exception e) {
                                        Log.e(ImManager.class.getSimpleName(), e.toString());
                                    }
                                }
                            }
                        }

                        UserInfo userInfo = new UserInfo(userid, staffInfo.getName(),
                                portaitUri);
                        // The alias is set only when it is non-empty.
                        if(!TextUtils.isEmpty(staffInfo.getAlias())) {
                            userInfo.setAlias(staffInfo.getAlias());
                        }
                        DebugLog.LogHelper.logError(ImManager.class.getSimpleName(), "portraitUrl: " + portaitUri.toString());
                        // The SDK receives the info through its cache, not through the return
                        // value of getUserInfo.
                        RongIM.getInstance().refreshUserInfoCache(userInfo);
                    }
                });
                return null;
            }

            @Override
            public UserInfo getUserInfoFromDb(String id) {
                // Reads the local staff record synchronously and returns null for unknown ids.
                // Neither robot case nor the blocked-URL rewrite is applied here.
                StaffInfo staffInfo = StaffManager.getInstance().getStaffInfo(id);
                if (staffInfo != null) {
                    Uri portaitUri = TextUtils.isEmpty(staffInfo.getPortraitUrl()) ?
                            Uri.parse(PortraitGenerator.getStaffPortraitUri(staffInfo)) : Uri.parse(staffInfo.getPortraitUrl());
                    return new UserInfo(id,staffInfo.getName(), portaitUri);
                }
                else{
                    return null;
                }
            }
        }, true);


        // Read receipts are enabled only for private, group and encrypted conversations.
        Conversation.ConversationType[] types =  new Conversation.ConversationType[] {
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.ENCRYPTED
        };
        RongIM.getInstance().setReadReceiptConversationTypeList(types);
        RongIM.getInstance().enableNewComingMessageIcon(true); //显示新消息提醒
        RongIM.getInstance().enableUnreadMessageIcon(true); //显示未读消息数目

        // Passes this manager so the behavior listener can reach conversationClickListener and
        // scheduleConversationTop.
        RongIM.setConversationListBehaviorListener(new ConversationBehaviorListener(this));

        registerSendMessageListener();

        connectionListeners = new ArrayList<>();
        // The static client references and their aliases are set only here.
        rongIm = RongIM.getInstance();
        rongIMClient = RongIMClient.getInstance();
        rongIM = rongIm;
        imClient = rongIm;
        client = rongIm;
        instance = rongIm;
        accountClient = rongIMClient;
        messageListeners = new ArrayList<>();

        //region  消息类型注册
        RongIM.registerMessageType(UpdateStatusMessage.class);
        //endregion

        rongIMClient.setRLogLevel(5);
    }

    /**
     * True when notifications are in quiet time and the message mentions either everyone or the
     * current user by id in a partial mention list. A partial mention with a null id list never
     * matches.
     */
    private boolean isMentionInQuietTime(io.rong.imlib.model.Message message) {
        if(message.getContent().getMentionedInfo() != null) {
            MentionedInfo mentionedInfo = message.getContent().getMentionedInfo();
            if((mentionedInfo.getType().equals(MentionedInfo.MentionedType.ALL) ||
                    (mentionedInfo.getType().equals(MentionedInfo.MentionedType.PART)
                            && mentionedInfo.getMentionedUserIdList() != null
                            && mentionedInfo.getMentionedUserIdList().contains(RongIMClient.getInstance().getCurrentUserId())))
                    && MessageNotificationManager.getInstance().isInQuietTime()) {
                return true;
            }
        }

        return false;
    }

    public void removeSendListener(MessageSendListener listener) {
        sendListeners.remove(listener);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIM.getInstance().removeConversation(type, targetId, callback);
    }

    private void registerSendMessageListener() {
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {
                for (MessageSendListener listener : sendListeners) {
                    // A listener returning null ends the loop and cancels the send before any
                    // later listener runs.
                    if(message == null) {
                        return null;
                    }
                    message = listener.onSend(message);
                }
                if(message == null) {
                    return null;
                }

                Conversation.ConversationType type = message.getConversationType();
                String targetId = message.getTargetId();

                // Past the listeners, only a private message to a staff record of type VISITOR who
                // is a one-way friend is stopped. Any other message, or an id with no local
                // record, is returned and sent as is.
                if(type != Conversation.ConversationType.PRIVATE) {
                    return message;
                }

                StaffInfo staffInfo = StaffManager.getInstance().getStaffInfo(targetId);
                if(staffInfo == null || staffInfo.getUserType() != UserType.VISITOR) {
                    return message;
                }

                if(!FriendSyncTask.getInstance().isOneWayFriend(targetId)) {
                    return message;
                } else {
                    // The stopped message is stored as failed, followed by a notice stored as sent
                    // that asks the user to add a friend first, with the add-friend action in its
                    // extra. Returning null cancels the real send.
                    RongIM.getInstance().insertOutgoingMessage(type, targetId, io.rong.imlib.model.Message.SentStatus.FAILED
                            , message.getContent(), null);

                    // Both strings are looked up by name at run time in the host app's package, so
                    // they must exist there.
                    MessageContent content = io.rong.message.InformationNotificationMessage.obtain(context.getString(context.getResources()
                            .getIdentifier("rce_please_add_friends_first", "string",  context.getPackageName())));
                    content.setExtra(context.getString(context.getResources().getIdentifier("rce_add_friends_action", "string",  context.getPackageName())));

                    RongIM.getInstance().insertOutgoingMessage(type, targetId, io.rong.imlib.model.Message.SentStatus.SENT, content, null);
                    return null;
                }
            }

            @Override
            public boolean onSent(io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                // The first listener returning true ends the handling and skips the sensitive-word
                // rule.
                for (MessageSendListener listener : sendListeners) {
                    if (listener.onSent(message, sentMessageErrorCode)) {
                        return true;
                    }
                }

                // A message blocked for a sensitive word is marked read in memory and in the
                // database, and true ends the default handling.
                if (sentMessageErrorCode != null && sentMessageErrorCode.equals(RongIM.SentMessageErrorCode.RC_MSG_BLOCKED_SENSITIVE_WORD)) {
                    message.setSentStatus(io.rong.imlib.model.Message.SentStatus.READ);//将消息本地状态设置为已读。
                    RongIMClient.getInstance().setMessageSentStatus(message, null);//更新 DB 中该消息的发送状态。

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Before initialize the list is null and this call does nothing.
     */
    public void removeConnectionListener(@NonNull ConnectionChangeListener listener) {
        if(connectionListeners != null) {
            connectionListeners.remove(listener);
        }
    }

    public void removeMessageListener(MessageReceiveListener listener) {
        messageListeners.remove(listener);
    }

    public void addConnectionListener(@NonNull ConnectionChangeListener listener) {
        if(connectionListeners != null) {
            connectionListeners.add(listener);
        }
    }

    /**
     * messageListeners exists only after initialize.
     */
    public void addMessageListener(MessageReceiveListener listener){
        messageListeners.add(listener);
    }

    public void addSendListener(MessageSendListener listener) {
        sendListeners.add(listener);
    }

    /**
     * Connects with the cached token and no callback; the outcome arrives only through the
     * connection-status listener.
     */
    public void connect() {
        RongIM.connect(SessionCache.getInstance().getToken(), null);
    }

    public void removeConversationClickListener(ConversationClickListener listener) {
        this.conversationClickListener = null;
    }

    public void setConversationClickListener(ConversationClickListener listener) {
        this.conversationClickListener = listener;
    }

    /**
     * isCheck is the target top state. The SDK call is delayed through SetTopTimer; because the
     * interval equals the 600 ms duration, onFinish fires once about 600 ms later.
     */
    void scheduleConversationTop(Conversation.ConversationType conversationType, String targetId,
                                 boolean isCheck) {
        new SetTopTimer(this, 600, 600, targetId, isCheck, conversationType).start();
    }

    /**
     * Connects with the token passed in rather than the cached one.
     */
    @Override
    public void onStaffUpdate(String token, StaffInfo staffInfo) {
        DebugLog.LogHelper.logInfo(tag, "onLoginSuccess, do connect");
        RongIM.connect(token, null);
    }

    @Override
    protected void onLoginError(RceErrorCode staffFetchErrorCode, LoginInfo loginInfo) {
        DebugLog.LogHelper.logVerbose(tag, "onLoginFail, errorCode: " + staffFetchErrorCode);
        super.onLoginError(staffFetchErrorCode, loginInfo);
    }

    @Override
    public void onReLogin2(ReLoginType reason) {
        DebugLog.LogHelper.logInfo(tag, "onReLogin");
        RongIM.getInstance().logout();
    }

    /**
     * Only a blocked user is acted on: login fails with USER_BLOCKED and the session cache is
     * cleared. Other errors are only logged.
     */
    @Override
    public void onConnectionError(RongIMClient.ConnectionErrorCode errorCode) {
        DebugLog.LogHelper.logVerbose(tag, "onConnectFail, errorCode: " + errorCode);

        if(errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_USER_BLOCKED)) {
            getTaskDispatcher().onLoginFail(RceErrorCode.USER_BLOCKED, null);
            SessionCache.getInstance().clear();
        }
    }
}
