// Stand-in for the IM UI kit's SendImageManager: sends picked pictures one after another as image messages.
package io.rong.imkit.manager;

import android.net.Uri;

import java.util.ArrayDeque;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

public class SendImageManager {
    private static final SendImageManager INSTANCE = new SendImageManager();
    private final ArrayDeque<Object[]> queue = new ArrayDeque<>();
    private boolean sending;

    public static SendImageManager getInstance() { return INSTANCE; }

    public synchronized void sendImages(Conversation.ConversationType type, String targetId, List<Uri> images, boolean isFull) {
        for (Uri uri : images) queue.add(new Object[]{type, targetId, uri, isFull});
        if (!sending) next();
    }

    private synchronized void next() {
        Object[] job = queue.poll();
        sending = job != null;
        if (job == null) return;
        Uri uri = (Uri) job[2];
        ImageMessage content = ImageMessage.obtain(uri, uri, (Boolean) job[3]);
        RongIM.getInstance().sendImageMessage((Conversation.ConversationType) job[0], (String) job[1], content, null, null,
                new RongIMClient.SendImageMessageCallback() {
                    public void onAttached(Message message) { }
                    public void onError(Message message, RongIMClient.ErrorCode code) { next(); }
                    public void onSuccess(Message message) { next(); }
                    public void onProgress(Message message, int progress) { }
                });
    }
}
