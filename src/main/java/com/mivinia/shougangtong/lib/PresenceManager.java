/*
 * Singleton task that manages login-status presence subscriptions to other users. On initialize it
 * registers the PresenceNotificationMessage type and a listener that passes each such message to
 * LoginManager and then to EventBus. Subscribe calls go through subscribeWithOptions and
 * unsubscribe calls through unsubscribeTitles. Each of these builds a parameter map and POSTs it
 * through the dispatcher's HTTP client. Both drop null or empty input without a request.
 */
package com.mivinia.shougangtong.lib;

import android.content.Context;
import android.text.TextUtils;

import com.mivinia.shougangtong.lib.message.PresenceNotificationMessage;
import com.mivinia.shougangtong.lib.model.PresenceInfo;
import com.mivinia.shougangtong.lib.model.internal.GsonBaseInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PresenceManager extends ITask {
    private static final String PATH_PRESENCE_PUBLISH = "/presence/publish";
    private static final String PATH_PRESENCE_SUBSCRIBE = "/presence/subscribe";
    private static final String PATH_PRESENCE_UNSUBSCRIBE = "/presence/unsubscribe";

    /**
     * Holder idiom gives lazy, single creation of the instance.
     */
    private static class SingletonHolder {
        private static final PresenceManager INSTANCE = new PresenceManager();
    }

    public static PresenceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PresenceManager() {
    }

    @Override
    public void initialize(Context context, TaskDispatcher dispatcher) {
        super.initialize(context, dispatcher);
        // 用于监听在线状态
        RongIM.registerMessageType(PresenceNotificationMessage.class);
        RongCloudManager.getInstance().addMessageListener(new RongCloudManager.MessageReceiveListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                // Returns true only for presence messages, after LoginManager is updated and the
                // message is posted. Any other content returns false.
                if (message.getContent() instanceof PresenceNotificationMessage) {
                    PresenceNotificationMessage content = (PresenceNotificationMessage) message.getContent();
                    LoginManager.getInstance().updateLoginStatus(content);
                    EventBus.getDefault().post(content);
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Subscribe all presences.
     *
     * @see #subscribe(List, ResultCallback)
     */
    public void subscribe(String peerUid, ResultCallback<PresenceInfo> callback) {
        // Wraps the single id in a one-element list and delegates.
        List<String> peerUids = new ArrayList<>(1);
        peerUids.add(peerUid);
        subscribe(peerUids, callback);
    }

    /**
     * Subscribe all presences.
     *
     * @see #subscribeWithOptions(List, String[], long, boolean, ResultCallback)
     */
    public void subscribe(List<String> peerUids, ResultCallback<PresenceInfo> callback) {
        // Subscribes to the three login-status titles with duration 0. fetch_data is true only
        // when a callback is given, since a null callback has nowhere to take the data.
        subscribeWithOptions(peerUids, new String[]{
                "Login_Status_Mobile",
                "Login_Status_Web",
                "Login_Status_PC",
        }, 0, callback != null, callback);
    }

    public void subscribeWithOptions(List<String> peerUids, String[] titles, long dur,
                                     boolean needData, final ResultCallback<PresenceInfo> callback) {
        // Null or empty ids or titles return early, and the callback is never invoked.
        if (peerUids == null || peerUids.size() == 0) {
            return;
        }

        if (titles == null || titles.length == 0) {
            return;
        }
        // The body holds type 0, target_ids, titles, duration and fetch_data. A non-null callback
        // receives the parsed PresenceInfo or the error code.
        Map<String, Object> params = new HashMap<>();
        params.put("type", 0);
        params.put("target_ids", peerUids);
        params.put("titles", titles);
        params.put("duration", dur);
        params.put("fetch_data", needData);

        getTaskDispatcher().getHttpClient().post(PATH_PRESENCE_SUBSCRIBE, params, new HttpClientHelper.Callback<PresenceInfo>() {

            @Override
            public void onSuccess(PresenceInfo data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
                if (callback != null) {
                    callback.onFail(rceErrorCode);
                }
            }
        });
    }

    public void unsubscribe(String peerUid) {
        // A null or empty id returns without a request.
        if (TextUtils.isEmpty(peerUid)) {
            return;
        }
        List<String> peerUids = new ArrayList<>(1);
        peerUids.add(peerUid);
        unsubscribe(peerUids);
    }

    public void unsubscribe(List<String> peerUids) {
        if (peerUids == null || peerUids.size() == 0) {
            return;
        }

        // Same three titles as subscribe, in a different order.
        unsubscribeTitles(peerUids, new String[]{
                "Login_Status_Mobile",
                "Login_Status_PC",
                "Login_Status_Web"
        });

    }

    /**
     * POSTs type 0, target_ids and titles to the unsubscribe path. Success and failure are both
     * discarded, so callers never learn the outcome.
     */
    public void unsubscribeTitles(List<String> peerUids, String[] titles) {
        if (peerUids == null || peerUids.size() == 0) {
            return;
        }

        if (titles == null || titles.length == 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("type", 0);
        params.put("target_ids", peerUids);
        params.put("titles", titles);
        getTaskDispatcher().getHttpClient().post(PATH_PRESENCE_UNSUBSCRIBE, params, new HttpClientHelper.Callback<GsonBaseInfo>() {

            @Override
            public void onSuccess(GsonBaseInfo data) {
            }

            @Override
            public void onFail(RceErrorCode rceErrorCode) {
            }
        });
    }
}
