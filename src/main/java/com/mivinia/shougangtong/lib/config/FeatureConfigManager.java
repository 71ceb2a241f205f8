/*
 * Holds the feature configuration fetched from the configuration server and answers feature
 * switches and service addresses from it. init must run before getInstance, which otherwise logs
 * an error and returns null. syncConfigFromServer requests the configuration, keeps it in memory,
 * notifies the dispatcher and the callback, saves it as JSON in the RceSp preferences, and copies
 * the whiteboard, recording, media and moment addresses into SessionStore. The getters read
 * through getConfig, which falls back to the saved JSON when nothing is in memory, so switches are
 * still available after a restart and before the next sync.
 */
package com.mivinia.shougangtong.lib.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.TaskDispatcher;
import com.mivinia.shougangtong.lib.config.model.ConversationSetting;
import com.mivinia.shougangtong.lib.config.model.MediaServer;
import com.mivinia.shougangtong.lib.config.model.Moment;
import com.mivinia.shougangtong.lib.config.model.Password;
import com.mivinia.shougangtong.lib.config.model.RongIMInfo;
import com.mivinia.shougangtong.lib.config.model.RtcInfo;
import com.mivinia.shougangtong.lib.config.model.Security;
import com.mivinia.shougangtong.lib.config.model.WhiteBoard;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * config server sync.
 */

public class FeatureConfigManager {

    public static final String CONFIG_NET_TYPE = "";
    public static final String TAG = "FeatureConfigManager";

    /**
     * Single shared instance; every call to init replaces it rather than reusing it.
     */
    private static FeatureConfigManager mInstance = null;
    /**
     * Preference key under which the last synced configuration is kept as JSON.
     */
    private static final String CONFIG_SERVER_SP = "SERVER_CONFIG_INFO";
    private static final String RCE_SP = "RceSp";
    /**
     * Preference key for the chosen whiteboard base address, written during sync.
     */
    private static final String CONFIG_SERVER_WHITE_BOARD_SP = "SERVER_CONFIG_WHITE_BOARD";
    private static final String CONFIG_SERVER_URL = "/configuration/all";

    /**
     * In-memory configuration, set by setConfig or by a successful sync. While it is null,
     * getConfig reparses the saved JSON on every call.
     */
    private ConfigInfo mConfig;
    private SharedPreferences mSharedPre;
    private HttpClientHelper mHttpClient;
    private Gson mGson;
    /**
     * True only after a sync in this process returned a non-null configuration; loading the
     * configuration from preferences does not set it.
     */
    private boolean isExistCache = false;
    private TaskDispatcher dispatcher;
    /**
     * The RceSp preferences file, which holds both the configuration JSON and the whiteboard
     * address.
     */
    private SharedPreferences preferences;


    public static FeatureConfigManager getInstance() {
        if (mInstance == null) {
            Log.e(TAG, "Feature config manager not initial yet!");
        }
        return mInstance;
    }

    /**
     * Creates a new instance on each call, dropping any configuration the previous instance held
     * in memory.
     */
    public static void init(Context context, HttpClientHelper httpClient, TaskDispatcher dispatcher) {
        mInstance = new FeatureConfigManager(context, httpClient, dispatcher);
    }

    private FeatureConfigManager(Context context, HttpClientHelper httpClientHelper, TaskDispatcher dispatcher) {
        mHttpClient = httpClientHelper;
        mSharedPre = PreferenceManager.getDefaultSharedPreferences(context);
        mGson = new Gson();
        this.dispatcher = dispatcher;
        preferences = context.getSharedPreferences(RCE_SP,Context.MODE_PRIVATE);
    }

    /**
     * Feature switches understood by getFeature. The switch there dispatches on the constant
     * itself, so the int values are only exposed through getValue.
     */
    public enum ConfigType {

        CONFIG_REDPACKET(0), CONFIG_VOIP(1), CONFIG_CONF_CALL(2), CONFIG_PIN(3), CONFIG_FRIEND(4),
        CONFIG_ORG_STRUCTURE(5), CONFIG_REGISTRATION(6),
        CONFIG_VOICE_INPUT(7), CONFIG_LOCATION(8),
        CONFIG_WORK(9), CONFIG_EMOTICON(10),
        CONFIG_CONF_CALL_VISITOR_ENABLE(11), CONFIG_SMS_ENABLE(12), CONFIG_PRIVACY(13),
        CONFIG_WATER_MARK_ENABLE(14), CONFIG_MOMENT(15), CONFIG_PUSH(16),
        CONFIG_QR_CODE(17), CONFIG_REMOTE_CONTROL(18), CONFIG_AUDIO(19), CONFIG_VIDEO(20),
        CONFIG_LOCK_ACCOUNT(21), CONFIG_MEETING(22);
        int value;

        private ConfigType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    public void setConfig(ConfigInfo config) {
        mConfig = config;
    }

    /**
     * @return 返回true表示开启了员工可以发起会议的功能
     */
    public boolean conferenceCallEnableAsStaff() {
        return getFeature(ConfigType.CONFIG_CONF_CALL);
    }

    /**
     * @return 返回true 表示开启访客可以发起会议的功能.
     */
    public boolean conferenceCallEnableAsVisitor() {
        return getFeature(ConfigType.CONFIG_CONF_CALL_VISITOR_ENABLE);
    }

    /**
     * 判断给定的环境是否为内网/外网，两者择其一
     */
    public boolean environmentEnable(String config) {
        // Only the exact lowercase strings intranet and extranet count; null, empty or any other
        // text gives false.
        if (TextUtils.isEmpty(config))
            return false;
        return "intranet".equals(config) || "extranet".equals(config) ? true : false;
    }

    /**
     * @param path 文件路径
     * @return 是否匹配RCX文件规则
     */

    public boolean filPathIsRCX(String path) {
        // With no configuration, no features or no media server section, every path counts as an
        // RCX file. With a section present but an empty pattern, no path does.
        if (getConfig() == null || getConfig().getFeatures() == null || getConfig().getFeatures().getMediaServer() == null)
            return true;
        String regular = getConfig().getFeatures().getMediaServer().getRcxFileUrlRegular();
        if (TextUtils.isEmpty(regular))
            return false;
        // String.matches needs the whole path to match: the pattern .*\.rcx accepts /a/b.rcx,
        // while the pattern \.rcx rejects it.
        return path.matches(regular);
    }

    /**
     * Returns an empty string when the group section is absent; a missing configuration or
     * features object is not checked.
     */
    public String getApprovalRobotId() {
        return getConfig().getFeatures().getGroup() != null ? getConfig().getFeatures().getGroup().getApprovalRobotId() : "";
    }

    public ConfigInfo getConfig() {
        // The parsed copy is returned without being stored in mConfig, so each call parses the
        // JSON again until setConfig or a sync fills mConfig.
        if (mConfig == null && preferences != null) {
            String json = preferences.getString(CONFIG_SERVER_SP, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    ConfigInfo value = mGson.fromJson(json, ConfigInfo.class);
                    if (value != null) {
                        return value;
                    }
                } catch (Exception e) {
                    // On a parse failure the method falls through and returns mConfig, which is
                    // still null.
                    Log.e(TAG, "configInfo convert exception.", e);
                }
            }
        }
        return mConfig;
    }

    /**
     * Unlike getConfig, this never reads the saved JSON, so it returns null until setConfig or a
     * sync has run.
     */
    public ConfigInfo getConfigByMemory() {
        return mConfig;
    }

    public ConversationSetting getConversationSetting() {
        ConversationSetting setting = getConfig().getFeatures().getConversationSetting();
        // Without a conversation section, a default ConversationSetting built with true is
        // returned.
        if (setting == null) {
            setting = new ConversationSetting(true);
        }
        return setting;
    }

    /**
     * Every case dereferences the configuration chain directly, so callers need a loaded
     * configuration with the requested section present. Several switches read something other than
     * a plain enable flag: audio and video come from the voip section, meeting from rtc, privacy
     * from displayMobile, QR code from loginEnable, and the two conference cases from staffEnable
     * and visitorEnable.
     */
    public boolean getFeature(ConfigType type) {
        switch (type) {
            case CONFIG_REDPACKET:
                return getConfig().getFeatures().getRedPacket().getEnable();
            case CONFIG_VOIP:
                return getConfig().getFeatures().getVoip().getEnable();
            case CONFIG_PIN:
                return getConfig().getFeatures().getPin().getEnable();
            case CONFIG_MOMENT:
                return getConfig().getFeatures().getMoment().isEnable();
            case CONFIG_FRIEND:
                return getConfig().getFeatures().getFriend().getEnable();
            case CONFIG_ORG_STRUCTURE:
                return getConfig().getFeatures().getOrganization().getEnable();
            case CONFIG_REGISTRATION:
                return getConfig().getFeatures().getRegistration().getEnable();
            case CONFIG_VOICE_INPUT:
                return getConfig().getFeatures().getVoiceInput().getEnable();
            case CONFIG_LOCATION:
                return getConfig().getFeatures().getLocation().getEnable();
            case CONFIG_WORK:
                return getConfig().getFeatures().getWork().getEnable();
            case CONFIG_EMOTICON:
                return getConfig().getFeatures().getEmoticon().getEnable();
            case CONFIG_CONF_CALL:
                return getConfig().getFeatures().getCall().getStaffEnable();
            case CONFIG_CONF_CALL_VISITOR_ENABLE:
                return getConfig().getFeatures().getCall().getVisitorEnable();
            case CONFIG_SMS_ENABLE:
                return getConfig().getFeatures().getSms().getEnable();
            case CONFIG_PRIVACY:
                return getConfig().getFeatures().getPrivacy().isDisplayMobile();
            case CONFIG_WATER_MARK_ENABLE:
                return getConfig().getFeatures().getWaterMark().getEnable();
            case CONFIG_PUSH:
                return getConfig().getFeatures().getPush().isEnable();
            case CONFIG_QR_CODE:
                return getConfig().getFeatures().getQrCode().isLoginEnable();
            case CONFIG_REMOTE_CONTROL:
                return getConfig().getFeatures().getRemoteControl().getEnable();
            case CONFIG_AUDIO:
                return getConfig().getFeatures().getVoip().isAudioEnable();
            case CONFIG_VIDEO:
                return getConfig().getFeatures().getVoip().isVideoEnable();
            case CONFIG_LOCK_ACCOUNT:
                return getConfig().getFeatures().getLockAccount().isEnable();
            case CONFIG_MEETING:
                return getConfig().getFeatures().getRtc().isEnable();
            // Every current constant has its own case, so this branch is reached only by a
            // constant without one.
            default:
                return false;
        }
    }

    /**
     * 文件是否可见
     */
    public boolean getFileIsVisible() {
        Security security = getConfig().getFeatures().getSecurity();
        // Without a security section, files are reported as not visible.
        if (security != null) {
            return security.fileIsVisible();
        }
        return false;
    }

    /**
     * 获取文件隔离开启状态.
     *
     * @return true if enable else false.
     */
    public boolean getFileIsolationEnable() {
        Security security = getConfig().getFeatures().getSecurity();
        if (security != null) {
            return security.isFileIsolationEnable();
        }
        return false;
    }

    public String getFileTransferRobotId() {
        return getConfig().getFeatures().getFileTransferHelper() != null ? getConfig().getFeatures().getFileTransferHelper().getRobotId() : "";
    }

    public MediaServer getMediaServerInfo() {
        return getConfig().getFeatures().getMediaServer();
    }

    public String getMomentUrl() {
        // The address is returned only while moments are enabled; otherwise the result is an empty
        // string.
        if (getConfig().getFeatures().getMoment().isEnable()) {
            return getConfig().getFeatures().getMoment().getServerAddress();
        }
        return "";
    }

    public Password getPassword() {
        return getConfig().getFeatures().getPassword();
    }

    /**
     * Falls back to 0 when the configuration has no password section.
     */
    public int getPasswordSecurityLevel() {
        Password password = getConfig().getFeatures().getPassword();
        if (password != null) {
            return password.getDefaultPasswordSecurityLevel();
        }
        return 0;
    }

    public int getPinMaxReceiverCount() {
        if (getConfig().getFeatures().getPin() != null) {
            return getConfig().getFeatures().getPin().getMaxReceiverCount();
        }
        return 0;
    }

    public String getPublicKey() {
        // Returns an empty string when there is no security section to supply the RSA public key.
        Security security = getConfig().getFeatures().getSecurity();
        if (security != null) {
            return security.getPasswordPublicKeyRsa();
        }
        return "";
    }

    public String getQRCodeUrl() {
        return getConfig().getFeatures().getQrCode() != null ? getConfig().getFeatures().getQrCode().getShareUrl() : "";
    }

    public RongIMInfo getRongIMInfo() {
        return getConfig().getFeatures().getRongIMInfo();
    }

    public String getWorkUrl() {
        // The work URL is returned only while the work feature is enabled; otherwise the result is
        // an empty string.
        if (getConfig().getFeatures().getWork().getEnable()) {
            return getConfig().getFeatures().getWork().getUrl();
        }
        return "";
    }

    public boolean isExistCache() {
        return isExistCache;
    }

    public boolean momentEnable() {
        return getConfig().getFeatures().getMoment().isEnable();
    }


    /**
     * 从配置服务器同步feature.
     */
    public void syncConfigFromServer(final ResultCallback<ConfigInfo> callback) {
        Log.i(TAG, "Configuration features do the sync.");
        Log.d(TAG, "CONFIG_SERVER_URL=" + CONFIG_SERVER_URL);
        final Map<String, String> params = new HashMap<>();
        // environmentEnable returns true for the literal extranet, so netEnvironment=extranet is
        // sent with every request.
        if (environmentEnable("extranet")) {
            params.put("netEnvironment", "extranet");
        }
        mHttpClient.get(CONFIG_SERVER_URL, params, new HttpClientHelper.Callback<ConfigInfo>() {
            @Override
            public void onSuccess(ConfigInfo value) {
                // A success callback with a null body is treated as a failure and leaves the
                // current configuration untouched.
                if (value != null) {
                    isExistCache = true;
                    mConfig = value;
                    // The dispatcher and the caller's callback receive the new configuration
                    // before it is saved and before the SessionStore addresses below are updated.
                    // Code they run immediately therefore still reads the old addresses.
                    dispatcher.onConfigChanged(value);
                    if (callback != null) {
                        callback.onSuccess(value);
                    }
                    String json = mGson.toJson(value);
                    //保存配置信息json字符串到本地
                    Log.d("CONFIG_SERVER_URL", json);
                    // Saved asynchronously with apply; this JSON is what getConfig parses when
                    // mConfig is empty.
                    preferences.edit().putString(CONFIG_SERVER_SP, json).apply();

                    //白板服务
                    WhiteBoard whiteBoard = value.getFeatures().getWhiteBoard();
                    if (whiteBoard != null) {
                        // UrlHelper picks the address whose scheme matches the app server and
                        // drops a trailing slash.
                        String whiteBoardUrl = UrlHelper.getConfigUrl(whiteBoard.getServerUrls());
                        Log.d("whiteboard baseUrl", whiteBoardUrl);
                        preferences.edit().putString(CONFIG_SERVER_WHITE_BOARD_SP, whiteBoardUrl).apply();
                        //白板配置信息存到内存中
                        SessionStore.getInstance().setWhiteBoardUrl(whiteBoardUrl);
                    }
                    //获取录制文件下载地址
                    RtcInfo rtcInfo = value.getFeatures().getRtc();
                    if(rtcInfo != null) {
                        String rtcUrl = UrlHelper.getConfigUrl(rtcInfo.getRecordFileUrls());
                        Log.d("rtcInfo baseUrl config", rtcUrl);
                        SessionStore.getInstance().setRtcRecordUrl(rtcUrl);
                    }
                     // 上传下载文件地址

                    MediaServer mediaServer = value.getFeatures().getMediaServer();
                    if (mediaServer != null) {
                        // Download and upload addresses are passed on as given, without the scheme
                        // matching used for the whiteboard and recording URLs.
                        String downloadUrl = mediaServer.getDownloadUrls();
                        Log.d("downloadUrl config", downloadUrl);
                        SessionStore.getInstance().setDownloadUrl(downloadUrl);
                        String uploadUrl = mediaServer.getUploadUrls();
                        Log.d("uploadUrl config", uploadUrl);
                        SessionStore.getInstance().setUploadUrl(uploadUrl);
                        // getType is dereferenced directly, so a media server section needs a
                        // type.
                        MediaServer.ServerType serverType = mediaServer.getType();
                        Log.d("serverType config", String.valueOf(serverType.getType()));
                        SessionStore.getInstance().setServerType(serverType.getType());
                    }

                   // 获得朋友圈相关配置
                    Moment moment = value.getFeatures().getMoment();
                    if (moment != null) {
                        // The moment address is stored whether or not moments are enabled, unlike
                        // in getMomentUrl.
                        String baseValue = moment.getServerAddress();
                        Log.d("moment base url: ", String.valueOf(baseValue));
                        SessionStore.getInstance().setMomentUrl(baseValue);
                    }

                } else {
                    //失败的时候，用默认配置
                    Log.e(TAG, "sync feature error, use default.");
                    Log.e(TAG, "sync feature error, use default.");
                    // The callback receives a null error code.
                    if (callback != null) {
                        callback.onFail(null);
                    }
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                // The server's error code is logged only when a callback was given, and the
                // callback itself receives null.
                if (callback != null) {
                    callback.onFail(null);
                    Log.e(TAG, "sync feature failed with errorCode:" + errorCode);
                }
            }
        });
    }

}
