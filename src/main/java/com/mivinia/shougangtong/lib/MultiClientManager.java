/*
 * Singleton task that coordinates this device with the user's other clients. On initialize it adds
 * one message listener for four message types: cross-client lock requests, presence notices,
 * device-monitor commands and user-type changes. The listener updates the shared static flags and
 * posts the accepted messages to EventBus. The other public methods make HTTP calls through the
 * dispatcher's client for device status, the mobile-notify setting and PC lock or unlock, and pass
 * the outcome to an optional callback. onNotify runs a push-receive-status sync at most once per
 * command string, and remembers each command in SharedPreferences.
 */
package com.mivinia.shougangtong.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.message.PresenceNotificationMessage;
import com.mivinia.shougangtong.lib.message.RCEDeviceMonitorMessage;
import com.mivinia.shougangtong.lib.message.RCEMultiClientMessage;
import com.mivinia.shougangtong.lib.message.UserTypeChangedMessage;
import com.mivinia.shougangtong.lib.model.DevicesManagerStatusInfo;
import com.mivinia.shougangtong.lib.model.internal.GsonBaseInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;

import io.rong.eventbus.EventBus;
import io.rong.imkit.utilities.LangUtils;
import io.rong.imkit.utils.SystemUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 多终端管理
 */
public class MultiClientManager extends ITask {
    /**
     * SharedPreferences file that holds the per-command isSettingPush_ flags written by onNotify.
     */
    public static final String PUSH_SETTING_PREF = "RcePushSettingSp";
    private static final String PATH_MULTICLIENT_SETTING = "/usetting/multiclient/";
    /**
     * Resolves to /usetting/multiclient/mobile_notify. getDevicesStatus uses the base path alone.
     */
    private static final String PATH_MOBILE_NOTIFY = PATH_MULTICLIENT_SETTING + "mobile_notify";
    // 多端映射key
    public static final String MULTI_CLIENT = "multiclient";
    // 多端以移动端为主，是否会收到消息推送的key
    public static final String MOBILE_NOTIFY_KEY = "mobile_notify";
    // 跨端是否锁定的key
    public static final String PC_LOCK_SCREEN_KEY = "pc_lock_screen";

    /**
     * 锁屏与解锁接口
     */
    private static final String PATH_LOCK_SCREEN = "/user/multi_client/lock_screen";
    private static final String PATH_UNLOCK_SCREEN = "/user/multi_client/unlock_screen";
    /**
     * 设备是否处于锁定状态
     */
    public static boolean isLockScreenEnabled = false;

    /**
     * Set by the listener from presence notices for the current user. Together with
     * isLockScreenEnabled it forms the listener's return value.
     */
    public static boolean isMobileOnline;

    /**
     * Wall-clock milliseconds of the last accepted UserTypeChangedMessage. Stays 0 until one
     * arrives.
     */
    public static long lastUserTypeChangeTime = 0;

    /**
     * Deletes the storage path and the userId + "_rce_db" database of the current user. Both names
     * come from getCurrentUserId, so the listener calls this before it clears the session.
     */
    private void clearLocalData() {
        final String path = context.getFilesDir().getPath() + "/"
                + AppSession.getInstance().getDataDirName() + "/" + AppSession.getInstance().getCurrentUserId() + "/storage";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        context.deleteDatabase(AppSession.getInstance().getCurrentUserId() + "_rce_db");
    }

    /**
     * Holder idiom: the instance is created the first time getInstance loads this class, and JVM
     * class initialization makes sure that happens once.
     */
    private static class SingletonHolder {
        private static MultiClientManager INSTANCE = new MultiClientManager();
    }

    public static MultiClientManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void initialize(final Context context, TaskDispatcher dispatcher) {
        super.initialize(context, dispatcher);
        // For every message, including types this manager ignores, the listener returns
        // isMobileOnline && isLockScreenEnabled.
        RongCloudManager.getInstance().addMessageListener(new RongCloudManager.MessageReceiveListener() {
            @Override
            public boolean onReceived(final Message message, int i) {
                MessageContent messageContent = message.getContent();
                if (messageContent instanceof RCEMultiClientMessage) { // 跨端锁屏消息
                    RCEMultiClientMessage content = (RCEMultiClientMessage) messageContent;
                    // Lock messages sent before the current login time are ignored.
                    if (AppSession.getInstance().getLoginTime() < message.getSentTime()) {
                        // Only REQUEST actions are posted. Any other action type is dropped here.
                        if (content.getActionType().getValue() == RCEMultiClientMessage.ActionType.REQUEST.getValue()) {
                            EventBus.getDefault().post(content);
                            // While the app is in the background, a system notification asking to
                            // unlock the PC is shown as well.
                            if (SystemUtils.isInBackground(context)) {
                                sendUnlockNotification(context, message);
                            }
                        }
                    }
                } else if (messageContent instanceof PresenceNotificationMessage) { // 当前终端在线状态通知
                    PresenceNotificationMessage content = (PresenceNotificationMessage) messageContent;
                    // Notices titled Login_Status_Mobile are skipped. For other titles about the
                    // current user, "offline" clears the flag, and any other value, including
                    // null, sets it.
                    if (!"Login_Status_Mobile".equals(content.getTitle())) {
                        if (AppSession.getInstance().getCurrentUserId().equals(content.getTargetId())) {
                            if ("offline".equals(content.getValue())) {
                                isMobileOnline = false;
                            } else {
                                isMobileOnline = true;
                            }
                        }
                    }
                } else if (messageContent instanceof RCEDeviceMonitorMessage) { // 设备状态监控消息
                    RCEDeviceMonitorMessage content = (RCEDeviceMonitorMessage) messageContent;
                    // Commands sent before the last sync time are ignored. A command applies only
                    // when its device id equals this device's id.
                    if (AppSession.getInstance().getSyncTime() < message.getSentTime()) {
                        String deviceId = DeviceUtils.getDeviceId(context);
                        if (content.getDeviceId().equals(deviceId)) {
                            // 清空数据清空这部分逻辑
                            if (content.getActionType().getValue() == RCEDeviceMonitorMessage.ActionType.CLEAR.getValue()) {
                                String appKey = AppSession.getInstance().getAppKey();
                                clearLocalData();
                                AppSession.getInstance().clearLoginData();
                                AppSession.getInstance().clearUserData();
                                AppSession.getInstance().clearSession();
                                LogHelper.logDebug("DeviceMonitor appKey:", appKey);
                                RongIMClient.getInstance().switchAppKey(appKey);
                            }
                            // Every accepted monitor message for this device is posted, whether or
                            // not it was CLEAR.
                            EventBus.getDefault().post(content);
                        }
                    }
                } else if (messageContent instanceof UserTypeChangedMessage) {
                    UserTypeChangedMessage content = (UserTypeChangedMessage) messageContent;
                    if (AppSession.getInstance().getSyncTime() < message.getSentTime()) {
                        // An accepted change records the local time, drops user and session data,
                        // and only then notifies subscribers.
                        lastUserTypeChangeTime = System.currentTimeMillis();
                        AppSession.getInstance().clearUserData();
                        AppSession.getInstance().clearSession();
                        EventBus.getDefault().post(content);
                    }
                }
                return isMobileOnline && isLockScreenEnabled;
            }
        });
    }

    /**
     * With no task dispatcher this does nothing and never calls the callback. Otherwise it GETs
     * the multiclient settings path and passes on the parsed status or the error code.
     */
    public void getDevicesStatus(final ResultCallback<DevicesManagerStatusInfo> callback) {
        if (getTaskDispatcher() != null) {
            getTaskDispatcher().getHttpClient().get(PATH_MULTICLIENT_SETTING, new HttpClientHelper.Callback<DevicesManagerStatusInfo>() {

                @Override
                public void onSuccess(DevicesManagerStatusInfo data) {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFail(RceErrorCode errorCode) {
                    if (callback != null) {
                        callback.onFail(errorCode);
                    }
                }
            });
        }

    }

    /**
     * PUTs {"value": isNotify}. On success the callback gets true, and the response body is not
     * read.
     */
    public void setMobileNotify(boolean isNotify, final BooleanCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("value", isNotify);
        getTaskDispatcher().getHttpClient().put(PATH_MOBILE_NOTIFY, params, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * 锁定PC端屏幕
     */
    public void lockPcScreen(final BooleanCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // The body names the PC platform value from RCEMultiClientMessage. A successful response
        // always reports true.
        params.put("platform", RCEMultiClientMessage.PlatformType.PC.getValue());
        getTaskDispatcher().getHttpClient().post(PATH_LOCK_SCREEN, params, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo response) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * 解锁PC端屏幕
     */
    public void unlockPcScreen(final BooleanCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Same body as lockPcScreen; only the endpoint differs.
        params.put("platform", RCEMultiClientMessage.PlatformType.PC.getValue());
        getTaskDispatcher().getHttpClient().post(PATH_UNLOCK_SCREEN, params, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Private, so the only instance is the one SingletonHolder creates.
     */
    private MultiClientManager() {
    }

    /**
     * Reads the IM client's push receive status and ignores a successful result. On any error
     * except RC_SETTING_SYNC_FAILED it turns push receiving on, and that call's outcome is ignored
     * too.
     */
    public void syncPushReceiveStatus() {
        RongIMClient.getInstance().getPushReceiveStatus(new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (errorCode != RongIMClient.ErrorCode.RC_SETTING_SYNC_FAILED) {
                    RongIMClient.getInstance().setPushReceiveStatus(true, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onNotify(String cmd) {
        super.onNotify(cmd);
        // Flags are keyed per command: cmd "a" reads isSettingPush_a. The first notify with "a"
        // starts the sync and stores true, and later ones skip it. The flag is written right after
        // the sync starts, so the sync is tried once per cmd whatever its outcome.
        SharedPreferences pushSp = context.getSharedPreferences(PUSH_SETTING_PREF, Context.MODE_PRIVATE);
        boolean isSettingSp = pushSp.getBoolean("isSettingPush_" + cmd, false);
        if (!isSettingSp) {
            syncPushReceiveStatus();
            pushSp.edit().putBoolean("isSettingPush_" + cmd, true).apply();
        }
    }

    /**
     * Builds a system-conversation notification from the message's object name, target id and
     * received time, with the title "RCE".
     */
    public void sendUnlockNotification(Context context, Message message) {
        PushNotificationMessage pushNotificationMessage = new PushNotificationMessage();
        pushNotificationMessage.setObjectName(message.getObjectName());
        pushNotificationMessage.setTargetId(message.getTargetId());
        pushNotificationMessage.setReceivedTime(message.getReceivedTime());
        pushNotificationMessage.setConversationType(RongPushClient.ConversationType.SYSTEM);
        pushNotificationMessage.setPushTitle("RCE");
        String displayContent = "";
        // The Chinese text is used only when the current language equals the China locale. Any
        // other language gets the English text.
        if (LangUtils.getCurrentLanguage(context).value().equals(LangUtils.RCLocale.LOCALE_CHINA.value())) {
            displayContent = "解锁你的电脑端 RCE";
        } else {
            displayContent = "Unlock RCE on your PC";
        }
        pushNotificationMessage.setPushContent(displayContent);
        RongPushClient.sendNotification(context, pushNotificationMessage);
    }
}
