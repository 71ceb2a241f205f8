// Stand-in for the IM SDK's client (io.rong.imlib.RongIMClient), written from the app's calls.
//
// It keeps each user's conversations and messages on the device (MessageStore: memory plus a JSON file) and sends
// and receives through the IM relay of the stand-in server. The server address is set before connecting with
// setServerUrl(url) or setServerInfo(naviServer, fileServer) (first non-empty one). Endpoints (see also
// /tmp/fx/imlib-api.md, copied in the stand-in README):
//   GET  {server}/im/connect?token=T          -> {"code":200,"userId":..,"name":..,"portraitUri":..,"serverTime":ms}
//   POST {server}/im/send  {"from","to","conversationType":int,"objectName","content":"<encode() as UTF-8 JSON>",
//                           "pushContent","pushData","clientTime","isPersisted","isCounted"}
//                                              -> {"code":200,"uId":..,"sentTime":ms}
//   GET  {server}/im/pull?userId=U&since=ms&token=T -> {"code":200,"syncTime":ms,"messages":[{"uId","from","to",
//                                                  "conversationType","objectName","content","sentTime"}]}
//                                                  or {"code":31010} once another client connected as U:
//                                                  status KICKED_OFFLINE_BY_OTHER_CLIENT, pulling stops
//   GET  {server}/im/history?userId&conversationType&targetId&before&count (optional; 404 -> local store)
//   POST {server}/im/upload (raw bytes, header X-File-Name) -> {"code":200,"url":..} (optional; 404 -> local uri)
// Commands (recall RC:RcCmd, read receipts RC:ReadNtf/RC:RRReqMsg/RC:RRRspMsg, typing RC:TypSts) ride /im/send.
// While connected the client pulls about once a second. Callbacks run on the main Looper.
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.rong.common.RLog;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.MediaMessageContent;
import io.rong.message.RecallCommandMessage;
import io.rong.message.RecallNotificationMessage;

public class RongIMClient {
    static final String VERSION = "4.0.3";
    private static final String TAG = "RongIMClient";
    private static final long PULL_INTERVAL_MS = 1000;
    /** The relay's answer to a pull whose connection another client of the same user replaced. */
    private static final int KICKED_OFFLINE = 31010;
    private static final long TYPING_EXPIRE_MS = 6000;

    // ---- nested types -------------------------------------------------------------------------------------------

    public enum ErrorCode {
        UNKNOWN(-1, "unknown"),
        RC_NET_CHANNEL_INVALID(30001, "connection is not available"),
        RC_NET_UNAVAILABLE(30002, "network unavailable"),
        RC_MSG_RESP_TIMEOUT(30003, "server did not answer"),
        RC_HTTP_SEND_FAIL(30004, "http request failed"),
        NOT_IN_GROUP(22406, "not in group"),
        RC_MSG_BLOCKED_SENSITIVE_WORD(21501, "blocked by sensitive word"),
        RC_RECALL_MESSAGE_FAILED(25101, "recall failed"),
        RC_SETTING_SYNC_FAILED(26002, "setting sync failed"),
        RC_CONN_USER_BLOCKED(31009, "user blocked"),
        RC_MSG_SIZE_OUT_OF_LIMIT(30016, "message too large"),
        PARAMETER_ERROR(33003, "parameter error"),
        RC_FILE_DOWNLOAD_FAILED(34001, "download failed"),
        RC_FILE_UPLOAD_FAILED(34002, "upload failed"),
        RC_OPERATION_CANCELED(34003, "canceled"),
        IPC_DISCONNECT(-2, "not connected");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() { return code; }

        public String getMessage() { return msg; }

        public static ErrorCode valueOf(int code) {
            for (ErrorCode c : values()) if (c.code == code) return c;
            return UNKNOWN;
        }

        @Override
        public String toString() { return name() + "(" + code + ", " + msg + ")"; }
    }

    public enum ConnectionErrorCode {
        RC_CONN_ID_REJECT(31002), RC_CONN_TOKEN_INCORRECT(31004), RC_CONN_NOT_AUTHRORIZED(31005),
        RC_CONN_USER_BLOCKED(31009), RC_DISCONN_KICK(31010), RC_CONN_APP_BLOCKED_OR_DELETED(31008),
        RC_NET_UNAVAILABLE(30002), RC_CONNECTION_EXIST(34001), UNKNOWN(-1);

        private final int code;

        ConnectionErrorCode(int code) { this.code = code; }

        public int getValue() { return code; }

        public static ConnectionErrorCode valueOf(int code) {
            for (ConnectionErrorCode c : values()) if (c.code == code) return c;
            return UNKNOWN;
        }
    }

    public enum DatabaseOpenStatus { DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR }

    public enum PushLanguage {
        EN_US(1, "en_us"), ZH_CN(2, "zh_cn");
        private final int value;
        private final String msg;

        PushLanguage(int value, String msg) {
            this.value = value;
            this.msg = msg;
        }

        public int getValue() { return value; }

        public String getMsg() { return msg; }
    }

    public abstract static class ResultCallback<T> {
        public ResultCallback() {
        }

        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);

        public void onCallback(T t) {
            onSuccess(t);
        }

        public void onFail(ErrorCode e) {
            onError(e);
        }
    }

    public abstract static class OperationCallback {
        public OperationCallback() {
        }

        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public void onDatabaseOpened(DatabaseOpenStatus code) {
        }
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode code);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public abstract static class GetNotificationQuietHoursCallback {
        public abstract void onSuccess(String startTime, int spanMinutes);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE(-1, "network unavailable"), CONNECTED(0, "connected"), CONNECTING(1, "connecting"),
            UNCONNECTED(2, "disconnected"), KICKED_OFFLINE_BY_OTHER_CLIENT(3, "logged in elsewhere"),
            TOKEN_INCORRECT(4, "token incorrect"), CONN_USER_BLOCKED(6, "user blocked"),
            SIGN_OUT(12, "signed out"), SUSPEND(13, "suspended"), TIMEOUT(14, "timeout");

            private final int code;
            private final String msg;

            ConnectionStatus(int code, String msg) {
                this.code = code;
                this.msg = msg;
            }

            public int getValue() { return code; }

            public String getMessage() { return msg; }
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /** left: how many messages of this batch are still to come. */
        boolean onReceived(Message message, int left);
    }

    public interface TypingStatusListener {
        void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet);
    }

    public interface ReadReceiptListener {
        void onReadReceiptReceived(Message message);

        void onMessageReceiptRequest(Conversation.ConversationType type, String targetId, String messageUId);

        void onMessageReceiptResponse(Conversation.ConversationType type, String targetId, String messageUId,
                                      HashMap<String, Long> respondUserIdList);
    }

    public interface OnRecallMessageListener {
        boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage);
    }

    public interface DestructCountDownTimerListener {
        void onTick(long untilFinished, String messageId);

        void onStop(String messageId);
    }

    // ---- static state -------------------------------------------------------------------------------------------

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> messageTypes = new ConcurrentHashMap<>();
    private static volatile String serverUrl;
    private static volatile boolean serverUrlSet;
    private static Context appContext;
    private static String appKey;
    private static OnReceiveMessageListener receiveMessageListener;
    private static ConnectionStatusListener connectionStatusListener;
    private static TypingStatusListener typingStatusListener;
    private static ReadReceiptListener readReceiptListener;
    private static OnRecallMessageListener recallMessageListener;

    static {
        for (String name : new String[]{"io.rong.message.TextMessage", "io.rong.message.ImageMessage",
                "io.rong.message.FileMessage", "io.rong.message.VoiceMessage", "io.rong.message.SightMessage",
                "io.rong.message.GIFMessage", "io.rong.message.RichContentMessage",
                "io.rong.message.InformationNotificationMessage", "io.rong.message.RecallNotificationMessage",
                "io.rong.message.RecallCommandMessage", "io.rong.message.TypingStatusMessage",
                "io.rong.message.ReadReceiptMessage", "io.rong.message.ReadReceiptRequestMessage",
                "io.rong.message.ReadReceiptResponseMessage",
                "io.rong.message.DestructionCmdMessage", "io.rong.message.HandshakeMessage",
                "io.rong.imlib.location.message.LocationMessage",
                "io.rong.imlib.publicservice.message.PublicServiceRichContentMessage",
                "io.rong.imlib.publicservice.message.PublicServiceMultiRichContentMessage",
                "io.rong.imlib.publicservice.message.PublicServiceCommandMessage",
                "io.rong.imlib.location.message.RealTimeLocationStartMessage",
                "io.rong.imlib.location.message.RealTimeLocationJoinMessage",
                "io.rong.calllib.message.CallSTerminateMessage"}) {
            try {
                registerType(Class.forName(name).asSubclass(MessageContent.class));
            } catch (Throwable ignored) {
            }
        }
    }

    // ---- instance state -----------------------------------------------------------------------------------------

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(daemon("RongIMClient-send"));
    private final ExecutorService downloads = Executors.newCachedThreadPool(daemon("RongIMClient-download"));
    private final ScheduledExecutorService poller = Executors.newSingleThreadScheduledExecutor(daemon("RongIMClient-pull"));
    private final Set<String> downloading = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, TypingStatus>> typing = new ConcurrentHashMap<>();
    private final Map<String, Long> lastTypingSent = new ConcurrentHashMap<>();
    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    private volatile String currentUserId;
    private volatile String token;
    private volatile MessageStore store;
    private volatile long deltaTime;
    private ScheduledFuture<?> pullTask;
    private int logLevel;

    private RongIMClient() {
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    // ---- setup and connection -----------------------------------------------------------------------------------

    public static void init(Context context, String key) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appKey = key;
        io.rong.imageloader.core.ImageLoader.setDefaultContext(appContext);
        ModuleManager.init(appContext, key);
    }

    public static void init(Context context) {
        // The single-argument overload reuses the app key from an earlier init, which is null on a
        // first call. The Rong SDK's init(Context) instead reads the app key from the app's
        // manifest metadata.
        init(context, appKey);
    }

    /** The stand-in server that carries the IM relay, e.g. "http://127.0.0.1:8080". */
    public static void setServerUrl(String url) {
        serverUrl = url == null ? null : url.replaceAll("/+$", "");
        serverUrlSet = serverUrl != null;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    /** The navi server (or, when empty, the file server) is taken as the relay's address, unless setServerUrl gave one. */
    public static void setServerInfo(String naviServer, String fileServer) {
        String s = naviServer != null && !naviServer.isEmpty() ? naviServer : fileServer;
        if (s == null || s.isEmpty() || serverUrlSet) return;
        if (!s.startsWith("http://") && !s.startsWith("https://")) s = "http://" + s;
        serverUrl = s.replaceAll("/+$", "");
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        registerType(type);
    }

    public static void registerMessageType(List<Class<? extends MessageContent>> types) {
        for (Class<? extends MessageContent> t : types) registerType(t);
    }

    private static void registerType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        messageTypes.put(tag.value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setTypingStatusListener(TypingStatusListener listener) {
        typingStatusListener = listener;
    }

    public static void setReadReceiptListener(ReadReceiptListener listener) {
        readReceiptListener = listener;
    }

    public static void setOnRecallMessageListener(OnRecallMessageListener listener) {
        recallMessageListener = listener;
    }

    /** Resolves the token at the server, opens the user's store and starts pulling. */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        INSTANCE.doConnect(token, callback);
        return INSTANCE;
    }

    private void doConnect(String tk, ConnectCallback callback) {
        if (appContext == null) throw new IllegalStateException("RongIMClient.init(context, appKey) was not called");
        token = tk;
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        worker.execute(() -> {
            JSONObject r;
            try {
                r = http("GET", "/im/connect?token=" + enc(tk), null);
            } catch (IOException e) {
                RLog.e(TAG, "connect: " + e);
                setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                if (callback != null) main.post(() -> callback.onError(ConnectionErrorCode.RC_NET_UNAVAILABLE));
                return;
            }
            int code = r.optInt("code", -1);
            String userId = r.optString("userId", null);
            if (code != 200 || userId == null) {
                ConnectionErrorCode err = code == 401 || code == 403 ? ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT
                        : ConnectionErrorCode.valueOf(code);
                if (err == ConnectionErrorCode.UNKNOWN) err = ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT;
                setStatus(err == ConnectionErrorCode.RC_CONN_USER_BLOCKED
                        ? ConnectionStatusListener.ConnectionStatus.CONN_USER_BLOCKED
                        : ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                ConnectionErrorCode e = err;
                if (callback != null) main.post(() -> callback.onError(e));
                return;
            }
            if (r.has("serverTime")) deltaTime = r.optLong("serverTime") - System.currentTimeMillis();
            synchronized (this) {
                if (store == null || !userId.equals(currentUserId)) store = new MessageStore(appContext, appKey, userId);
                currentUserId = userId;
            }
            appContext.getSharedPreferences("RongIMClient", Context.MODE_PRIVATE).edit().putString("userId", userId).apply();
            if (callback != null) main.post(() -> callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS));
            setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            if (callback != null) main.post(() -> callback.onSuccess(userId));
            startPulling();
        });
    }

    private synchronized void startPulling() {
        if (pullTask != null) pullTask.cancel(false);
        pullTask = poller.scheduleWithFixedDelay(this::pullOnce, 0, PULL_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized void stopPulling() {
        if (pullTask != null) pullTask.cancel(false);
        pullTask = null;
    }

    /** Stops receiving; the store stays open so local reads keep working. */
    public void disconnect() {
        stopPulling();
        setStatus(ConnectionStatusListener.ConnectionStatus.UNCONNECTED);
    }

    /**
     * isReceivePush is ignored here, so both overloads only stop pulling and set UNCONNECTED. In
     * the Rong SDK, this flag decides whether push notifications keep arriving after the
     * disconnect.
     */
    public void disconnect(boolean isReceivePush) {
        disconnect();
    }

    /** Stops receiving and closes the user's store. */
    public void logout() {
        stopPulling();
        synchronized (this) {
            store = null;
            currentUserId = null;
            token = null;
        }
        if (appContext != null) appContext.getSharedPreferences("RongIMClient", Context.MODE_PRIVATE).edit().remove("userId").apply();
        setStatus(ConnectionStatusListener.ConnectionStatus.SIGN_OUT);
    }

    public void reconnect(ConnectCallback callback) {
        if (token != null) doConnect(token, callback);
    }

    public void switchAppKey(String key) {
        logout();
        appKey = key;
    }

    /** The connected user, or before connecting the user of the last connection (kept until logout). */
    public String getCurrentUserId() {
        if (currentUserId == null && appContext != null) {
            return appContext.getSharedPreferences("RongIMClient", Context.MODE_PRIVATE).getString("userId", null);
        }
        return currentUserId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** Server time minus device time, in ms, as measured at connect. */
    public long getDeltaTime() {
        return deltaTime;
    }

    /**
     * The level is only kept; nothing here reads it. In the Rong SDK, this call sets the level of
     * the SDK's own log output.
     */
    public void setRLogLevel(int level) {
        logLevel = level;
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus s) {
        if (status == s) return;
        status = s;
        ConnectionStatusListener l = connectionStatusListener;
        if (l != null) main.post(() -> l.onChanged(s));
    }

    File mediaDir() {
        if (appContext == null || currentUserId == null) return null;
        File dir = new File(appContext.getFilesDir(), "rongim/media/" + currentUserId);
        dir.mkdirs();
        return dir;
    }

    // ---- encoding -----------------------------------------------------------------------------------------------

    static String objectNameOf(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? null : tag.value();
    }

    static int flagOf(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.NONE : tag.flag();
    }

    /** The registered content type for objectName built from its byte[] constructor, else an UnknownMessage. */
    static MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type = objectName == null ? null : messageTypes.get(objectName);
        if (type != null) {
            try {
                Constructor<? extends MessageContent> c = type.getDeclaredConstructor(byte[].class);
                c.setAccessible(true);
                return c.newInstance((Object) data);
            } catch (Throwable e) {
                RLog.e(TAG, "decode " + objectName + ": " + e);
            }
        }
        return new UnknownMessage(data);
    }

    /** The MessageHandler named by the content's @MessageTag, or null. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void runHandler(Message m, boolean encode) {
        MessageTag tag = m.getContent() == null ? null : m.getContent().getClass().getAnnotation(MessageTag.class);
        if (tag == null || !io.rong.message.MessageHandler.class.isAssignableFrom(tag.messageHandler()) || appContext == null) return;
        try {
            io.rong.message.MessageHandler h = (io.rong.message.MessageHandler) tag.messageHandler()
                    .getConstructor(Context.class).newInstance(appContext);
            if (encode) h.encodeMessage(m);
            else h.decodeMessage(m, m.getContent());
        } catch (Throwable e) {
            RLog.e(TAG, "message handler " + tag.messageHandler().getName() + ": " + e);
        }
    }

    // ---- sending ------------------------------------------------------------------------------------------------

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        send(message, pushContent, pushData, callback == null ? null : new Sink() {
            public void attached(Message m) { callback.onAttached(m); }
            public void progress(Message m, int p) { }
            public void success(Message m) { callback.onSuccess(m); }
            public void error(Message m, ErrorCode e) { callback.onError(m, e); }
        });
    }


    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 IRongCallback.ISendMediaMessageCallback callback) {
        send(message, pushContent, pushData, callback == null ? null : new Sink() {
            public void attached(Message m) { callback.onAttached(m); }
            public void progress(Message m, int p) { callback.onProgress(m, p); }
            public void success(Message m) { callback.onSuccess(m); }
            public void error(Message m, ErrorCode e) { callback.onError(m, e); }
        });
    }

    public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                                 String pushContent, String pushData, SendImageMessageCallback callback) {
        sendImageMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
    }

    public void sendImageMessage(Message message, String pushContent, String pushData, SendImageMessageCallback callback) {
        send(message, pushContent, pushData, callback == null ? null : new Sink() {
            public void attached(Message m) { callback.onAttached(m); }
            public void progress(Message m, int p) { callback.onProgress(m, p); }
            public void success(Message m) { callback.onSuccess(m); }
            public void error(Message m, ErrorCode e) { callback.onError(m, e); }
        });
    }

    private interface Sink {
        void attached(Message m);

        void progress(Message m, int progress);

        void success(Message m);

        void error(Message m, ErrorCode e);
    }

    private void send(Message m, String pushContent, String pushData, Sink sink) {
        MessageStore s = store;
        m.setSenderUserId(currentUserId);
        m.setMessageDirection(Message.MessageDirection.SEND);
        m.setSentStatus(Message.SentStatus.SENDING);
        m.setRawContent(null); // a resent one is stored encoded, as sent
        if (m.getSentTime() == 0) m.setSentTime(System.currentTimeMillis() + deltaTime);
        int flag = flagOf(m.getContent());
        if (s != null && (flag & MessageTag.ISPERSISTED) != 0) {
            if (m.getMessageId() > 0 && s.get(m.getMessageId()) != null) s.save();
            else s.insert(m);
        }
        if (sink != null) main.post(() -> sink.attached(m));
        if (s == null || status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            fail(m, s, sink, ErrorCode.RC_NET_CHANNEL_INVALID);
            return;
        }
        worker.execute(() -> {
            try {
                if (m.getContent() instanceof MediaMessageContent) upload(m, (MediaMessageContent) m.getContent(), sink);
                runHandler(m, true);
                JSONObject body = new JSONObject();
                body.put("from", currentUserId);
                body.put("to", m.getTargetId());
                body.put("conversationType", m.getConversationType().getValue());
                body.put("objectName", m.getObjectName());
                byte[] data = m.getContent() == null ? new byte[0] : m.getContent().encode();
                body.put("content", new String(data, StandardCharsets.UTF_8));
                body.putOpt("pushContent", pushContent);
                body.putOpt("pushData", pushData);
                body.put("clientTime", m.getSentTime());
                body.put("isPersisted", (flag & MessageTag.ISPERSISTED) != 0);
                body.put("isCounted", (flag & MessageTag.ISCOUNTED) != 0);
                JSONObject r = http("POST", "/im/send", body);
                if (r.optInt("code", -1) != 200) {
                    fail(m, s, sink, ErrorCode.valueOf(r.optInt("code", -1)));
                    return;
                }
                m.setUId(r.optString("uId", null));
                if (r.has("sentTime")) m.setSentTime(r.optLong("sentTime"));
                m.setSentStatus(Message.SentStatus.SENT);
                s.save();
                if (sink != null) main.post(() -> sink.success(m));
            } catch (IOException | JSONException e) {
                RLog.e(TAG, "send: " + e);
                fail(m, s, sink, ErrorCode.RC_NET_UNAVAILABLE);
            }
        });
    }

    private void fail(Message m, MessageStore s, Sink sink, ErrorCode e) {
        m.setSentStatus(Message.SentStatus.FAILED);
        if (s != null) s.save();
        if (sink != null) main.post(() -> sink.error(m, e));
    }

    /** Puts a local media file on the server (POST /im/upload); without that endpoint the local uri is kept. */
    private void upload(Message m, MediaMessageContent content, Sink sink) throws IOException {
        Uri local = content.getLocalPath();
        if (content.getMediaUrl() != null || local == null) return;
        File f = new File(local.getPath());
        if (!f.exists()) {
            content.setMediaUrl(local);
            return;
        }
        HttpURLConnection c = NetUtils.createURLConnection(server() + "/im/upload");
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-File-Name", URLEncoder.encode(f.getName(), "UTF-8"));
        c.setRequestProperty("Content-Type", "application/octet-stream");
        c.setFixedLengthStreamingMode(f.length());
        long sent = 0, total = Math.max(1, f.length());
        try (InputStream in = new FileInputStream(f); OutputStream out = c.getOutputStream()) {
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                sent += n;
                int p = (int) (sent * 100 / total);
                if (sink != null) main.post(() -> sink.progress(m, p));
            }
        }
        if (c.getResponseCode() == 200) {
            JSONObject r = readJson(c);
            if (r.optInt("code", -1) == 200 && r.has("url")) {
                content.setMediaUrl(Uri.parse(r.optString("url")));
                return;
            }
        }
        content.setMediaUrl(local);
    }

    /** Sends a command content (not stored) to a conversation. */
    private void sendCommand(Conversation.ConversationType type, String targetId, MessageContent content, OperationCallback cb) {
        Message m = Message.obtain(targetId, type, content);
        send(m, null, null, cb == null ? null : new Sink() {
            public void attached(Message x) { }
            public void progress(Message x, int p) { }
            public void success(Message x) { cb.onSuccess(); }
            public void error(Message x, ErrorCode e) { cb.onError(e); }
        });
    }

    public void sendTypingStatus(Conversation.ConversationType type, String targetId, String typingContentType) {
        if (type != Conversation.ConversationType.PRIVATE || store == null) return;
        String k = MessageStore.key(type, targetId);
        Long last = lastTypingSent.get(k);
        long now = System.currentTimeMillis();
        if (last != null && now - last < TYPING_EXPIRE_MS) return;
        lastTypingSent.put(k, now);
        sendCommand(type, targetId, new io.rong.message.TypingStatusMessage(typingContentType), null);
    }

    /**
     * pushContent is ignored here, and the recall command goes out with no push text. In the Rong
     * SDK, it is the push text shown to recipients who are offline when the message is recalled.
     */
    public void recallMessage(Message message, String pushContent, ResultCallback<RecallNotificationMessage> callback) {
        RecallCommandMessage cmd = new RecallCommandMessage(message.getUId());
        cmd.setConversationType(message.getConversationType().getValue());
        cmd.setTargetId(message.getTargetId());
        cmd.setSentTime(message.getSentTime());
        sendCommand(message.getConversationType(), message.getTargetId(), cmd, new OperationCallback() {
            @Override
            public void onSuccess() {
                RecallNotificationMessage n = new RecallNotificationMessage(currentUserId, System.currentTimeMillis(),
                        message.getObjectName(), false, false);
                replaceByRecall(message.getMessageId(), n);
                message.setContent(n);
                if (callback != null) callback.onSuccess(n);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (callback != null) callback.onError(ErrorCode.RC_RECALL_MESSAGE_FAILED);
            }
        });
    }

    private void replaceByRecall(int messageId, RecallNotificationMessage n) {
        MessageStore s = store;
        Message stored = s == null ? null : s.get(messageId);
        if (stored != null) {
            stored.setContent(n);
            s.save();
        }
    }

    /** Private conversations: tells the other side its messages up to timestamp were read. */
    public void sendReadReceiptMessage(Conversation.ConversationType type, String targetId, long timestamp) {
        sendReadReceiptMessage(type, targetId, timestamp, null);
    }

    public void sendReadReceiptMessage(Conversation.ConversationType type, String targetId, long timestamp,
                                       IRongCallback.ISendMessageCallback callback) {
        io.rong.message.ReadReceiptMessage r = new io.rong.message.ReadReceiptMessage(timestamp);
        sendMessage(Message.obtain(targetId, type, r), null, null, callback);
    }

    /** Group conversations: asks the members to answer when they have read the message. */
    public void sendReadReceiptRequest(Message message, OperationCallback callback) {
        io.rong.imlib.model.ReadReceiptInfo info = message.getReadReceiptInfo();
        if (info == null) {
            info = new io.rong.imlib.model.ReadReceiptInfo();
            message.setReadReceiptInfo(info);
        }
        info.setIsReadReceiptMessage(true);
        MessageStore s = store;
        Message stored = s == null ? null : s.get(message.getMessageId());
        if (stored != null && stored != message) stored.setReadReceiptInfo(info);
        if (s != null) s.save();
        sendCommand(message.getConversationType(), message.getTargetId(),
                new io.rong.message.ReadReceiptRequestMessage(message.getUId()), callback);
    }

    public void sendReadReceiptResponse(Conversation.ConversationType type, String targetId, List<Message> messages,
                                        OperationCallback callback) {
        Map<String, List<String>> bySender = new HashMap<>();
        for (Message m : messages) {
            if (m.getUId() == null) continue;
            List<String> l = bySender.get(m.getSenderUserId());
            if (l == null) bySender.put(m.getSenderUserId(), l = new ArrayList<>());
            l.add(m.getUId());
            if (m.getReadReceiptInfo() != null) m.getReadReceiptInfo().setHasRespond(true);
        }
        if (store != null) store.save();
        sendCommand(type, targetId, new io.rong.message.ReadReceiptResponseMessage(bySender), callback);
    }

    /** Marks the conversation read up to timestamp on this device. */
    public void syncConversationReadStatus(Conversation.ConversationType type, String targetId, long timestamp,
                                           OperationCallback callback) {
        MessageStore s = store;
        if (s != null) s.markRead(type, targetId, timestamp);
        if (callback != null) main.post(s != null ? callback::onSuccess : () -> callback.onError(ErrorCode.IPC_DISCONNECT));
    }

    // ---- receiving ----------------------------------------------------------------------------------------------

    private void pullOnce() {
        MessageStore s = store;
        String me = currentUserId;
        if (s == null || me == null) return;
        try {
            String tk = token;
            JSONObject r = http("GET", "/im/pull?userId=" + enc(me) + "&since=" + s.syncTime + (tk == null ? "" : "&token=" + enc(tk)), null);
            if (r.optInt("code", -1) == KICKED_OFFLINE && tk != null && tk.equals(token)) {
                stopPulling();
                setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                return;
            }
            if (r.optInt("code", -1) != 200) return;
            if (status == ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
                setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            }
            JSONArray list = r.optJSONArray("messages");
            int n = list == null ? 0 : list.length();
            for (int i = 0; i < n; i++) {
                JSONObject o = list.getJSONObject(i);
                s.syncTime = Math.max(s.syncTime, o.optLong("sentTime"));
                onPulled(s, me, o, n - 1 - i);
            }
            s.syncTime = Math.max(s.syncTime, r.optLong("syncTime", s.syncTime));
            if (n > 0) s.save();
        } catch (IOException e) {
            if (status == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
            }
        } catch (Exception e) {
            RLog.e(TAG, "pull: " + e, e);
        }
    }

    private void onPulled(MessageStore s, String me, JSONObject o, int left) {
        String from = o.optString("from");
        Conversation.ConversationType type = Conversation.ConversationType.setValue(o.optInt("conversationType"));
        boolean toGroup = type == Conversation.ConversationType.GROUP || type == Conversation.ConversationType.DISCUSSION
                || type == Conversation.ConversationType.CHATROOM;
        String targetId = toGroup ? o.optString("to") : from;
        String objectName = o.optString("objectName", null);
        String uId = o.optString("uId", null);
        if (uId != null && s.getByUid(uId) != null) return;
        byte[] raw = o.optString("content", "").getBytes(StandardCharsets.UTF_8);
        MessageContent content = decode(objectName, raw);
        long sentTime = o.optLong("sentTime");

        Message m = Message.obtain(targetId, type, content);
        m.setRawContent(raw);
        m.setObjectName(objectName);
        m.setSenderUserId(from);
        m.setMessageDirection(me.equals(from) ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        m.setSentStatus(Message.SentStatus.SENT);
        m.setSentTime(sentTime);
        m.setReceivedTime(System.currentTimeMillis());
        m.setUId(uId);

        runHandler(m, false);
        if (content instanceof RecallCommandMessage) {
            onRecall(s, m, (RecallCommandMessage) content);
            return;
        }
        if (content instanceof io.rong.message.ReadReceiptMessage) {
            long last = ((io.rong.message.ReadReceiptMessage) content).getLastMessageSendTime();
            for (Message x : s.of(type, targetId)) {
                if (x.getMessageDirection() == Message.MessageDirection.SEND && x.getSentTime() <= last
                        && x.getSentStatus() == Message.SentStatus.SENT) x.setSentStatus(Message.SentStatus.READ);
            }
            s.save();
            ReadReceiptListener l = readReceiptListener;
            if (l != null) main.post(() -> l.onReadReceiptReceived(m));
            return;
        }
        if (content instanceof io.rong.message.ReadReceiptRequestMessage) {
            ReadReceiptListener l = readReceiptListener;
            String target = ((io.rong.message.ReadReceiptRequestMessage) content).getMessageUId();
            Message stored = s.getByUid(target);
            if (stored != null) {
                if (stored.getReadReceiptInfo() == null) stored.setReadReceiptInfo(new io.rong.imlib.model.ReadReceiptInfo());
                stored.getReadReceiptInfo().setIsReadReceiptMessage(true);
                s.save();
            }
            if (l != null) main.post(() -> l.onMessageReceiptRequest(type, targetId, target));
            return;
        }
        if (content instanceof io.rong.message.ReadReceiptResponseMessage) {
            List<String> uids = ((io.rong.message.ReadReceiptResponseMessage) content).getReceipts().get(me);
            ReadReceiptListener l = readReceiptListener;
            for (int i = 0; uids != null && i < uids.size(); i++) {
                Message stored = s.getByUid(uids.get(i));
                if (stored == null) continue;
                if (stored.getReadReceiptInfo() == null) stored.setReadReceiptInfo(new io.rong.imlib.model.ReadReceiptInfo());
                HashMap<String, Long> respond = stored.getReadReceiptInfo().getRespondUserIdList();
                respond.put(from, sentTime);
                String u = uids.get(i);
                HashMap<String, Long> copy = new HashMap<>(respond);
                if (l != null) main.post(() -> l.onMessageReceiptResponse(type, targetId, u, copy));
            }
            s.save();
            return;
        }
        if (content instanceof io.rong.message.TypingStatusMessage) {
            onTyping(type, targetId, from, ((io.rong.message.TypingStatusMessage) content).getTypingContentType(), sentTime);
            return;
        }
        if (content instanceof io.rong.message.DestructionCmdMessage) {
            // the other side read burn-after-reading messages of ours: our copies go too
            List<Integer> ids = new ArrayList<>();
            for (String uid : ((io.rong.message.DestructionCmdMessage) content).getBurnMessageUIds()) {
                Message burnt = s.getByUid(uid);
                if (burnt != null) ids.add(burnt.getMessageId());
            }
            int[] a = new int[ids.size()];
            for (int i = 0; i < a.length; i++) a[i] = ids.get(i);
            if (a.length > 0) s.delete(a);
        }
        if ((flagOf(content) & MessageTag.ISPERSISTED) != 0 || content instanceof UnknownMessage) s.insert(m);
        clearTyping(type, targetId, from);
        deliver(m, left);
    }

    private void deliver(Message m, int left) {
        main.post(() -> {
            if (ModuleManager.route(m, left, false)) return;
            OnReceiveMessageListener l = receiveMessageListener;
            if (l != null) l.onReceived(m, left);
        });
    }

    private void onRecall(MessageStore s, Message cmdMessage, RecallCommandMessage cmd) {
        Message stored = s.getByUid(cmd.getMessageUId());
        if (stored == null) return;
        RecallNotificationMessage n = new RecallNotificationMessage(cmdMessage.getSenderUserId(),
                cmdMessage.getSentTime(), stored.getObjectName(), cmd.isAdmin(), cmd.isDelete());
        stored.setContent(n);
        s.save();
        OnRecallMessageListener l = recallMessageListener;
        if (l != null) main.post(() -> l.onMessageRecalled(stored, n));
    }

    private void onTyping(Conversation.ConversationType type, String targetId, String from, String contentType, long time) {
        String k = MessageStore.key(type, targetId);
        Map<String, TypingStatus> m = typing.computeIfAbsent(k, x -> new ConcurrentHashMap<>());
        m.put(from, new TypingStatus(from, contentType, time));
        notifyTyping(type, targetId);
        poller.schedule(() -> {
            TypingStatus t = m.get(from);
            if (t != null && t.getSentTime() == time) clearTyping(type, targetId, from);
        }, TYPING_EXPIRE_MS, TimeUnit.MILLISECONDS);
    }

    private void clearTyping(Conversation.ConversationType type, String targetId, String from) {
        Map<String, TypingStatus> m = typing.get(MessageStore.key(type, targetId));
        if (m != null && m.remove(from) != null) notifyTyping(type, targetId);
    }

    private void notifyTyping(Conversation.ConversationType type, String targetId) {
        TypingStatusListener l = typingStatusListener;
        Map<String, TypingStatus> m = typing.get(MessageStore.key(type, targetId));
        List<TypingStatus> now = m == null ? new ArrayList<>() : new ArrayList<>(m.values());
        if (l != null) main.post(() -> l.onTypingStatusChanged(type, targetId, now));
    }

    // ---- local store: messages ----------------------------------------------------------------------------------

    private <T> void answer(ResultCallback<T> cb, T value) {
        if (cb == null) return;
        if (store == null) main.post(() -> cb.onError(ErrorCode.IPC_DISCONNECT));
        else main.post(() -> cb.onSuccess(value));
    }

    private void answer(OperationCallback cb) {
        if (cb == null) return;
        if (store == null) main.post(() -> cb.onError(ErrorCode.IPC_DISCONNECT));
        else main.post(cb::onSuccess);
    }

    /** Up to count messages older than oldestMessageId (-1 or 0: the newest), newest first. */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count) {
        return history(type, targetId, null, oldestMessageId, count);
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        answer(callback, history(type, targetId, null, oldestMessageId, count));
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, String objectName,
                                   int oldestMessageId, int count, ResultCallback<List<Message>> callback) {
        answer(callback, history(type, targetId, objectName, oldestMessageId, count));
    }

    /** FRONT: up to count messages sent before timestamp, newest first; BEHIND: after it, oldest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, List<String> objectNames,
                                   long timestamp, int count, RongCommonDefine.GetMessageDirection direction,
                                   ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        MessageStore s = store;
        if (s != null) {
            List<Message> l = s.of(type, targetId);
            if (direction == RongCommonDefine.GetMessageDirection.FRONT) l = MessageStore.newestFirst(l);
            for (Message m : l) {
                long t = MessageStore.time(m);
                // A timestamp of 0 reads older messages from the newest one on.
                boolean side = direction == RongCommonDefine.GetMessageDirection.FRONT ? timestamp <= 0 || t < timestamp : t > timestamp;
                if (side && (objectNames == null || objectNames.contains(m.getObjectName()))) result.add(m);
                if (result.size() >= count) break;
            }
        }
        answer(callback, result);
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        answer(callback, history(type, targetId, null, -1, count));
    }

    private List<Message> history(Conversation.ConversationType type, String targetId, String objectName, int oldestId, int count) {
        List<Message> result = new ArrayList<>();
        MessageStore s = store;
        if (s == null) return result;
        boolean before = oldestId <= 0;
        for (Message m : MessageStore.newestFirst(s.of(type, targetId))) {
            if (!before) {
                before = m.getMessageId() == oldestId;
                continue;
            }
            if (objectName == null || objectName.equals(m.getObjectName())) result.add(m);
            if (result.size() >= count) break;
        }
        return result;
    }

    /** Messages before dateTime (0: now) from the server's history, added to the store; else from the store. */
    public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime, int count,
                                         ResultCallback<List<Message>> callback) {
        MessageStore s = store;
        String me = currentUserId;
        if (s == null) {
            answer(callback, null);
            return;
        }
        worker.execute(() -> {
            List<Message> result = new ArrayList<>();
            try {
                JSONObject r = http("GET", "/im/history?userId=" + enc(me) + "&conversationType=" + type.getValue()
                        + "&targetId=" + enc(targetId) + "&before=" + dateTime + "&count=" + count, null);
                JSONArray list = r.optInt("code", -1) == 200 ? r.optJSONArray("messages") : null;
                if (list == null) throw new IOException("no history");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    String uId = o.optString("uId", null);
                    Message stored = s.getByUid(uId);
                    if (stored == null) {
                        String from = o.optString("from");
                        byte[] raw = o.optString("content", "").getBytes(StandardCharsets.UTF_8);
                        MessageContent c = decode(o.optString("objectName", null), raw);
                        if ((flagOf(c) & MessageTag.ISPERSISTED) == 0) continue;
                        stored = Message.obtain(targetId, type, c);
                        stored.setRawContent(raw);
                        stored.setObjectName(o.optString("objectName", null));
                        stored.setSenderUserId(from);
                        stored.setUId(uId);
                        stored.setSentTime(o.optLong("sentTime"));
                        stored.setReceivedTime(o.optLong("sentTime"));
                        stored.setSentStatus(Message.SentStatus.SENT);
                        boolean mine = me.equals(from);
                        stored.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
                        stored.setReceivedStatus(new Message.ReceivedStatus(1));
                        s.insert(stored);
                    }
                    result.add(stored);
                }
            } catch (IOException | JSONException e) {
                for (Message m : MessageStore.newestFirst(s.of(type, targetId))) {
                    if (dateTime <= 0 || MessageStore.time(m) < dateTime) result.add(m);
                    if (result.size() >= count) break;
                }
            }
            answer(callback, result);
        });
    }

    public void getMessage(int messageId, ResultCallback<Message> callback) {
        answer(callback, store == null ? null : store.get(messageId));
    }

    public void getMessageByUid(String uid, ResultCallback<Message> callback) {
        answer(callback, store == null ? null : store.getByUid(uid));
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime, ResultCallback<Message> callback) {
        Message m = Message.obtain(targetId, type, content);
        m.setSenderUserId(currentUserId);
        m.setMessageDirection(Message.MessageDirection.SEND);
        m.setSentStatus(sentStatus);
        m.setSentTime(sentTime > 0 ? sentTime : System.currentTimeMillis() + deltaTime);
        if (store != null) store.insert(m);
        answer(callback, m);
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, ResultCallback<Message> callback) {
        insertOutgoingMessage(type, targetId, sentStatus, content, 0, callback);
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime,
                                      ResultCallback<Message> callback) {
        Message m = Message.obtain(targetId, type, content);
        m.setSenderUserId(senderUserId);
        m.setMessageDirection(Message.MessageDirection.RECEIVE);
        m.setReceivedStatus(receivedStatus == null ? new Message.ReceivedStatus(0) : receivedStatus);
        m.setSentStatus(Message.SentStatus.SENT);
        m.setSentTime(sentTime > 0 ? sentTime : System.currentTimeMillis() + deltaTime);
        m.setReceivedTime(System.currentTimeMillis());
        if (store != null) store.insert(m);
        answer(callback, m);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        answer(callback, store != null && store.delete(messageIds));
    }

    public void deleteMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        clearMessages(type, targetId, callback);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (store != null) store.clear(type, targetId, 0);
        answer(callback, store != null);
    }

    /**
     * cleanRemote is ignored, so only the local store is cleared up to recordTime. In the Rong
     * SDK, true also deletes those messages from the server's history.
     */
    public void cleanHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime,
                                     boolean cleanRemote, OperationCallback callback) {
        if (store != null) store.clear(type, targetId, recordTime);
        answer(callback);
    }

    /** The relay keeps no history of its own beyond what was pulled, so this clears the stored copy. */
    public void cleanRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime,
                                           OperationCallback callback) {
        cleanHistoryMessages(type, targetId, recordTime, true, callback);
    }

    public void setMessageExtra(int messageId, String value, ResultCallback<Boolean> callback) {
        Message m = store == null ? null : store.get(messageId);
        if (m != null) {
            m.setExtra(value);
            store.save();
        }
        answer(callback, m != null);
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus, ResultCallback<Boolean> callback) {
        Message m = store == null ? null : store.get(messageId);
        if (m != null) {
            m.setReceivedStatus(receivedStatus);
            store.save();
        }
        answer(callback, m != null);
    }

    public void setMessageSentStatus(Message message, ResultCallback<Boolean> callback) {
        Message m = store == null ? null : store.get(message.getMessageId());
        if (m != null) {
            m.setSentStatus(message.getSentStatus());
            store.save();
        }
        answer(callback, m != null);
    }

    public void setMessageReadTime(long messageId, long timestamp, OperationCallback callback) {
        Message m = store == null ? null : store.get((int) messageId);
        if (m != null) {
            m.setReadTime(timestamp);
            store.save();
        }
        answer(callback);
    }

    // ---- local store: conversations -----------------------------------------------------------------------------

    public List<Conversation> getConversationList() {
        return store == null ? new ArrayList<>() : store.list();
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        answer(callback, store == null ? null : store.list(types));
    }

    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        MessageStore s = store;
        MessageStore.ConvState c = s == null ? null : s.conv(type, targetId, false);
        answer(callback, c == null || !c.listed ? null : s.toConversation(c));
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (store != null) store.removeConv(type, targetId);
        answer(callback, store != null);
    }

    public void clearConversations(ResultCallback<Boolean> callback, Conversation.ConversationType... types) {
        MessageStore s = store;
        if (s != null) {
            for (Conversation c : s.list(types)) {
                s.clear(c.getConversationType(), c.getTargetId(), 0);
                s.removeConv(c.getConversationType(), c.getTargetId());
            }
        }
        answer(callback, s != null);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     ResultCallback<Boolean> callback) {
        MessageStore s = store;
        if (s != null) {
            MessageStore.ConvState c = s.conv(type, targetId, true);
            c.top = isTop;
            c.listed = true;
            s.save();
        }
        answer(callback, s != null);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        MessageStore.ConvState c = store == null ? null : store.conv(type, targetId, false);
        answer(callback, Conversation.ConversationNotificationStatus.setValue(c == null ? 1 : c.notify));
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        MessageStore s = store;
        if (s != null) {
            s.conv(type, targetId, true).notify = status.getValue();
            s.save();
        }
        answer(callback, status);
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        getUnreadCount(callback);
    }

    public void getUnreadCount(ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        int n = 0;
        if (store != null) for (Conversation c : store.list(types)) n += c.getUnreadMessageCount();
        answer(callback, n);
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        answer(callback, store == null ? 0 : store.unread(type, targetId));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        answer(callback, store != null && store.markRead(type, targetId, 0));
    }

    public void saveTextMessageDraft(Conversation.ConversationType type, String targetId, String content,
                                     ResultCallback<Boolean> callback) {
        MessageStore s = store;
        if (s != null) {
            MessageStore.ConvState c = s.conv(type, targetId, true);
            c.draft = content == null || content.isEmpty() ? null : content;
            c.draftTime = System.currentTimeMillis();
            if (c.draft != null) c.listed = true;
            s.save();
        }
        answer(callback, s != null);
    }

    public void getTextMessageDraft(Conversation.ConversationType type, String targetId, ResultCallback<String> callback) {
        MessageStore.ConvState c = store == null ? null : store.conv(type, targetId, false);
        answer(callback, c == null ? null : c.draft);
    }

    public void clearTextMessageDraft(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        saveTextMessageDraft(type, targetId, null, callback);
    }

    // ---- search -------------------------------------------------------------------------------------------------

    public void searchConversations(String keyword, Conversation.ConversationType[] types, String[] objectNames,
                                    ResultCallback<List<SearchConversationResult>> callback) {
        List<SearchConversationResult> result = new ArrayList<>();
        MessageStore s = store;
        if (s != null) {
            List<String> names = objectNames == null ? null : java.util.Arrays.asList(objectNames);
            for (Conversation c : s.list(types)) {
                int n = 0;
                for (Message m : s.of(c.getConversationType(), c.getTargetId())) {
                    if ((names == null || names.contains(m.getObjectName())) && MessageStore.matches(m, keyword)) n++;
                }
                if (n > 0) {
                    SearchConversationResult r = new SearchConversationResult();
                    r.setConversation(c);
                    r.setMatchCount(n);
                    result.add(r);
                }
            }
        }
        answer(callback, result);
    }

    /** Up to count (0: all) matching messages sent before beginTime (0: now), newest first. */
    public void searchMessages(Conversation.ConversationType type, String targetId, String keyword, int count,
                               long beginTime, ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        MessageStore s = store;
        if (s != null) {
            for (Message m : MessageStore.newestFirst(s.of(type, targetId))) {
                if ((beginTime <= 0 || MessageStore.time(m) < beginTime) && MessageStore.matches(m, keyword)) result.add(m);
                if (count > 0 && result.size() >= count) break;
            }
        }
        answer(callback, result);
    }

    // ---- settings kept per user ---------------------------------------------------------------------------------

    private void putSetting(String key, Object value, OperationCallback callback) {
        MessageStore s = store;
        if (s == null) {
            if (callback != null) main.post(() -> callback.onError(ErrorCode.RC_SETTING_SYNC_FAILED));
            return;
        }
        try {
            s.settings().put(key, value);
            s.save();
            if (callback != null) main.post(callback::onSuccess);
        } catch (JSONException e) {
            if (callback != null) main.post(() -> callback.onError(ErrorCode.RC_SETTING_SYNC_FAILED));
        }
    }

    private <T> void getSetting(ResultCallback<T> callback, java.util.function.Function<JSONObject, T> read) {
        MessageStore s = store;
        if (callback == null) return;
        if (s == null) main.post(() -> callback.onError(ErrorCode.RC_SETTING_SYNC_FAILED));
        else {
            T v = read.apply(s.settings());
            main.post(() -> callback.onSuccess(v));
        }
    }

    public void setPushContentShowStatus(boolean show, OperationCallback callback) {
        putSetting("pushContentShow", show, callback);
    }

    public void getPushContentShowStatus(ResultCallback<Boolean> callback) {
        getSetting(callback, o -> o.optBoolean("pushContentShow", true));
    }

    public void setPushReceiveStatus(boolean receive, OperationCallback callback) {
        putSetting("pushReceive", receive, callback);
    }

    public void getPushReceiveStatus(ResultCallback<Boolean> callback) {
        getSetting(callback, o -> o.optBoolean("pushReceive", true));
    }

    public void setPushLanguage(PushLanguage language, OperationCallback callback) {
        putSetting("pushLanguage", language.name(), callback);
    }

    public void getPushLanguage(ResultCallback<PushLanguage> callback) {
        getSetting(callback, o -> PushLanguage.valueOf(o.optString("pushLanguage", PushLanguage.ZH_CN.name())));
    }

    /** Quiet hours: start "HH:mm:ss" and a span in minutes. */
    public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
        MessageStore s = store;
        if (s != null) {
            try {
                s.settings().put("quietStart", startTime).put("quietSpan", spanMinutes);
            } catch (JSONException ignored) {
            }
        }
        putSetting("quietSet", true, callback);
    }

    public void removeNotificationQuietHours(OperationCallback callback) {
        MessageStore s = store;
        if (s != null) {
            s.settings().remove("quietStart");
            s.settings().remove("quietSpan");
        }
        putSetting("quietSet", false, callback);
    }

    public void getNotificationQuietHours(GetNotificationQuietHoursCallback callback) {
        MessageStore s = store;
        if (callback == null) return;
        if (s == null) {
            main.post(() -> callback.onError(ErrorCode.RC_SETTING_SYNC_FAILED));
            return;
        }
        String start = s.settings().optString("quietStart", "");
        int span = s.settings().optInt("quietSpan", 0);
        main.post(() -> callback.onSuccess(start, span));
    }

    // ---- media download -----------------------------------------------------------------------------------------

    public boolean isFileDownloading(String uid) {
        return downloading.contains(uid);
    }

    /**
     * Downloads fileUrl to path/fileName (a free name is chosen when it exists, and a path separator in the name
     * becomes "_"; the callback hears of the changed name).
     */
    public void downloadMediaFile(String uid, String fileUrl, String requestedName, String path,
                                  IRongCallback.IDownloadMediaFileCallback callback) {
        downloading.add(uid);
        downloads.execute(() -> {
            try {
                File dir = new File(path);
                dir.mkdirs();
                String fileName = requestedName.replace('/', '_');
                File target = new File(dir, fileName);
                String name = fileName;
                for (int i = 1; target.exists(); i++) {
                    int dot = fileName.lastIndexOf('.');
                    name = dot < 0 ? fileName + "(" + i + ")" : fileName.substring(0, dot) + "(" + i + ")" + fileName.substring(dot);
                    target = new File(dir, name);
                }
                if (!name.equals(requestedName) && callback != null) {
                    String n = name;
                    main.post(() -> callback.onFileNameChanged(n));
                }
                boolean done = fetch(fileUrl, target, uid, p -> {
                    if (callback != null) main.post(() -> callback.onProgress(p));
                });
                if (callback != null) main.post(done ? callback::onSuccess : callback::onCanceled);
            } catch (IOException e) {
                if (callback != null) main.post(() -> callback.onError(ErrorCode.RC_FILE_DOWNLOAD_FAILED));
            } finally {
                downloading.remove(uid);
            }
        });
    }

    /** Downloads a media message's file into the user's media dir and sets its local path. */
    public void downloadMediaMessage(Message message, IRongCallback.IDownloadMediaMessageCallback callback) {
        if (!(message.getContent() instanceof MediaMessageContent)) {
            if (callback != null) main.post(() -> callback.onError(message, ErrorCode.PARAMETER_ERROR));
            return;
        }
        MediaMessageContent content = (MediaMessageContent) message.getContent();
        String key = message.getUId() != null ? message.getUId() : String.valueOf(message.getMessageId());
        downloading.add(key);
        downloads.execute(() -> {
            try {
                Uri url = content.getMediaUrl();
                String name = content.getName() != null ? content.getName()
                        : url == null ? key : new File(url.getPath() == null ? key : url.getPath()).getName();
                File target = new File(mediaDir(), key + "_" + name);
                boolean done = fetch(url == null ? null : url.toString(), target, key, p -> {
                    if (callback != null) main.post(() -> callback.onProgress(message, p));
                });
                if (done) {
                    content.setLocalPath(Uri.fromFile(target));
                    Message stored = store == null ? null : store.get(message.getMessageId());
                    if (stored != null) {
                        stored.setContent(content);
                        store.save();
                    }
                }
                if (callback != null) main.post(() -> {
                    if (done) callback.onSuccess(message);
                    else callback.onCanceled(message);
                });
            } catch (IOException e) {
                if (callback != null) main.post(() -> callback.onError(message, ErrorCode.RC_FILE_DOWNLOAD_FAILED));
            } finally {
                downloading.remove(key);
            }
        });
    }

    public void cancelDownloadMediaMessage(Message message, OperationCallback callback) {
        downloading.remove(message.getUId() != null ? message.getUId() : String.valueOf(message.getMessageId()));
        answer(callback);
    }

    public void pauseDownloadMediaFile(String uid, OperationCallback callback) {
        downloading.remove(uid);
        answer(callback);
    }

    /** Copies url (http(s) or file) to target; false when the download was cancelled midway. */
    private boolean fetch(String url, File target, String key, java.util.function.IntConsumer progress) throws IOException {
        if (url == null) throw new IOException("no url");
        InputStream in;
        long total;
        if (url.startsWith("file://") || url.startsWith("/")) {
            File src = new File(Uri.parse(url).getPath() == null ? url : Uri.parse(url).getPath());
            in = new FileInputStream(src);
            total = src.length();
        } else {
            HttpURLConnection c = NetUtils.createURLConnection(url);
            if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
            in = c.getInputStream();
            total = c.getContentLengthLong();
        }
        File tmp = new File(target.getPath() + ".part");
        try (InputStream i = in; OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[65536];
            long got = 0;
            int n, last = -1;
            while ((n = i.read(buf)) > 0) {
                if (!downloading.contains(key)) return false;
                out.write(buf, 0, n);
                got += n;
                int p = total > 0 ? (int) (got * 100 / total) : 0;
                if (p != last) progress.accept(last = p);
            }
        }
        return tmp.renameTo(target);
    }

    // ---- HTTP ---------------------------------------------------------------------------------------------------

    private static String server() throws IOException {
        String s = serverUrl;
        if (s == null || s.isEmpty()) throw new IOException("IM server address not set (RongIMClient.setServerUrl)");
        return s;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One JSON request to the relay; an HTTP status other than 200 answers {"code": status}. */
    private static JSONObject http(String method, String path, JSONObject body) throws IOException {
        HttpURLConnection c = NetUtils.createURLConnection(server() + path);
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        if (code != 200) {
            c.disconnect();
            try {
                return new JSONObject().put("code", code);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        return readJson(c);
    }

    private static JSONObject readJson(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return new JSONObject(out.toString("UTF-8"));
        } catch (JSONException e) {
            throw new IOException("bad JSON from IM server", e);
        }
    }
}
