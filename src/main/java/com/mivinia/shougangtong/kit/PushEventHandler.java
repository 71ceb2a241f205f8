package com.mivinia.shougangtong.kit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.mivinia.shougangtong.kit.bean.MessageCenterAppMessageBean;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.kit.ui.login.RCEMultiClientActivity;
import com.mivinia.shougangtong.kit.ui.util.AppUtils;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.MultiClientManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.DevicesManagerStatusInfo;

import io.rong.push.PushEventListener;
import io.rong.push.PushType;
import io.rong.push.notification.PushNotificationMessage;

import java.util.List;

/**
 * app打开推送消息的处理
 */
public class PushEventHandler implements PushEventListener {

    private final static String TAG = "RcePushEvent";

    /**
     * Always returns true after delegating, and passes PushType.RONG and 0 to the helper rather
     * than the incoming pushType.
     */
    @Override
    public boolean preNotificationMessageArrived(final Context context, PushType pushType, final PushNotificationMessage pushNotificationMessage) {
        Log.e("RcePushEvent", "preNotificationMessageArrived: ");
        PushNotificationHelper.handleNotification(context, pushNotificationMessage, PushType.RONG, 0);
        return true;
    }


    @Override
    public void afterNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {

    }

    /**
     * Returns true on every path, including after an exception, so the click always counts as
     * handled here.
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message) {
        LogHelper.logVerbose(TAG, "onNotificationMessageClicked");
        try {
            // Pin, message-center and multi-client notifications get their own navigation, so no
            // default URI is built for them.
            if (dispatchMessageAction(context, message)) {
                //如果已经处理则不在进行初始页的跳转
                return true;
            }
            Uri.Builder builder = Uri.parse("rong://" + context.getPackageName()).buildUpon();
            Intent intent;

            String extraInfo = message.getIntent();
            LogHelper.logError(TAG, "onNotificationMessageClicked: start Custom activity :" + extraInfo);

            String targetId = "";
            // An empty target id falls back to the sender id, so a target of "" with sender "u1"
            // routes to "u1".
            if (TextUtils.isEmpty(message.getTargetId())) {
                targetId = message.getSenderId();
            } else {
                targetId = message.getTargetId();
            }
            String conversationType = "";
            if (message.getConversationType() != null && !TextUtils.isEmpty(message.getConversationType().getName())) {
                conversationType = message.getConversationType().getName();
            }

            boolean isFromPush = false;
            // A null source type throws here, which lands in the catch and sends the broadcast
            // fallback instead of starting an activity.
            if (message.getSourceType().equals(PushNotificationMessage.PushSourceType.FROM_OFFLINE_MESSAGE)
                    || message.getSourceType().equals(PushNotificationMessage.PushSourceType.FROM_ADMIN)) {
                isFromPush = true;
            }
            // Admin pushes take priority over the conversation route, even when target id and
            // conversation type are both present.
            if (message.getSourceType().equals(PushNotificationMessage.PushSourceType.FROM_ADMIN)) {
                /**
                 * 解析push推送的通知栏内容
                 */
                LogHelper.logVerbose(TAG, " push in sourceType is fromAdmin ");
                builder.appendPath("push_message")
                        .appendQueryParameter("targetId", targetId)
                        .appendQueryParameter("pushContent", message.getPushContent())
                        .appendQueryParameter("pushData", message.getPushData())
                        .appendQueryParameter("extra", message.getExtra())
                        .appendQueryParameter("isFromPush", isFromPush ? "true" : "false");
            } else if (!TextUtils.isEmpty(targetId) && !TextUtils.isEmpty(conversationType)) {
                /**
                 * 解析聊天消息，直接进入对应的聊天会话
                 */
                String title;

                LogHelper.logVerbose(TAG, " targetId and conversationType is not null ");
                // Title order is push title, then target user name, then sender name, with "" if
                // all are empty or null.
                if (!TextUtils.isEmpty(message.getPushTitle())) {
                    title = message.getPushTitle();
                } else if (!TextUtils.isEmpty(message.getTargetUserName())) {//群聊名称和发送消息的人
                    title = message.getTargetUserName();
                } else {
                    title = message.getSenderName();
                }
                if (title == null) {
                    title = "";
                }


                // Needs both a non-empty target id and a conversation type name; if either is
                // missing the conversation list is opened instead.
                builder.appendPath("conversation").appendPath(conversationType)
                        .appendQueryParameter(ExtraKeys.targetId, targetId)
                        .appendQueryParameter("title", title)
                        .appendQueryParameter("isFromPush", isFromPush ? "true" : "false");
            } else {
                /**
                 * 解析失败时，直接打开消息列表
                 */
                LogHelper.logVerbose(TAG, " targetId and conversationType is null ");
                builder.appendPath("conversationlist")
                        .appendQueryParameter("isFromPush", isFromPush ? "true" : "false");
            }
            context.getPackageName();
            // A rong: URI is not an intent: URI, so parseUri yields a view intent whose data is
            // this URI, resolved by whichever activity declares that scheme.
            intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            intent.putExtra("pushType", pushType.getName());
            intent.putExtra("message", message);
            // The context here need not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.logVerbose(TAG, e.getMessage());
            sendPushBroadcast(context, pushType, message, "io.rong.push.intent.MESSAGE_CLICKED");
        }
        return true;
    }

    /**
     * Restricting the intent to this package keeps the broadcast inside the app's own receivers.
     */
    private void sendPushBroadcast(Context context, PushType pushType, PushNotificationMessage message, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("pushType", pushType.getName());
        intent.putExtra("message", message);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Selects a route by the message object name and returns true when it handled the click;
     * unknown names return false so the caller builds the default URI.
     */
    public boolean dispatchMessageAction(Context context, PushNotificationMessage pMessage) {
        if (pMessage.getObjectName().equals("RCE:Pin")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri.Builder builder = Uri.parse("rong://" + context.getPackageName()).buildUpon();
            builder.appendPath("conversationlist");
            builder.appendQueryParameter("isFromPush", "true");
            intent.setData(builder.build());
            // Opens the conversation list on its first tab.
            intent.putExtra("initialTabIndex", 0);
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
            return true;
        } else if (pMessage.getObjectName().equals("RC:xxzx")) {
            MessageCenterAppMessageBean bean = null;
            // The extra field is preferred over push data; if both are empty the bean stays null
            // and is still passed to openAppMessage.
            if (!TextUtils.isEmpty(pMessage.getExtra())) {
                bean = JSON.parseObject(pMessage.getExtra(), MessageCenterAppMessageBean.class);
            } else if (!TextUtils.isEmpty(pMessage.getPushData())) {
                bean = JSON.parseObject(pMessage.getPushData(), MessageCenterAppMessageBean.class);
            }
            AppUtils.openAppMessage(context, bean, true);
            return true;
        } else if (pMessage.getObjectName().equals("RCE:MultiClient")) {
            //多端登陆通知
            MultiClientManager.getInstance().getDevicesStatus(new SimpleResultCallback<DevicesManagerStatusInfo>() {
                @Override
                public void onSuccessOnUiThread(DevicesManagerStatusInfo info) {
                    List<DevicesManagerStatusInfo.DataBean> data = info.getData();
                    for (DevicesManagerStatusInfo.DataBean bean : data) {
                        // Only the "pc_lock_screen" entry matters; nothing starts if it is absent,
                        // and each matching entry starts one activity.
                        if (bean.getName().equals("pc_lock_screen")) {
                            // parseBoolean accepts "true" in any letter case, so any other value,
                            // including null, opens MainActivity instead of the lock screen.
                            if (Boolean.parseBoolean(bean.getValue())) {
                                //锁屏
                                Intent intent = new Intent(context, RCEMultiClientActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Third-party push state and token callbacks are left empty.
     */
    @Override
    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {

    }

    @Override
    public void onTokenReceived(PushType pushType, String token) {

    }

    @Override
    public void onTokenReportResult(PushType reportType, int code, PushType finalType, String finalToken) {

    }
}
