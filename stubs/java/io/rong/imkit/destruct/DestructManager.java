// Stand-in for the IM UI kit's DestructManager: the countdown of burn-after-reading messages. Listeners per
// message uid get a tick each second; at zero the message is deleted and the listeners told to stop.
package io.rong.imkit.destruct;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class DestructManager {
    private static final DestructManager INSTANCE = new DestructManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Map<String, RongIMClient.DestructCountDownTimerListener>> listeners = new HashMap<>();
    private final Map<String, Long> remaining = new HashMap<>();

    public static DestructManager getInstance() { return INSTANCE; }

    public void addListener(String uid, RongIMClient.DestructCountDownTimerListener listener, String tag) {
        if (uid == null) return;
        Map<String, RongIMClient.DestructCountDownTimerListener> m = listeners.get(uid);
        if (m == null) listeners.put(uid, m = new HashMap<>());
        m.put(tag, listener);
    }

    /** Seconds left for the message, or "" when its countdown has not started. */
    public String getUnFinishTime(String uid) {
        Long left = remaining.get(uid);
        return left == null ? "" : String.valueOf(left);
    }

    public void startDestruct(final Message message) {
        final String uid = message.getUId();
        if (uid == null || remaining.containsKey(uid) || message.getContent() == null) return;
        long seconds = message.getContent().getDestructTime() > 0 ? message.getContent().getDestructTime() : 30;
        remaining.put(uid, seconds);
        handler.post(new Runnable() {
            public void run() {
                Long left = remaining.get(uid);
                if (left == null) return;
                Map<String, RongIMClient.DestructCountDownTimerListener> m = listeners.get(uid);
                if (left <= 0) {
                    remaining.remove(uid);
                    RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                    if (m != null) for (RongIMClient.DestructCountDownTimerListener l : m.values()) l.onStop(uid);
                    listeners.remove(uid);
                    return;
                }
                if (m != null) for (RongIMClient.DestructCountDownTimerListener l : m.values()) l.onTick(left, uid);
                remaining.put(uid, left - 1);
                handler.postDelayed(this, 1000);
            }
        });
    }
}
