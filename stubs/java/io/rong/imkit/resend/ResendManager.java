// Stand-in for the IM UI kit's ResendManager: messages that failed for want of a connection, resent when
// the client is connected again.
package io.rong.imkit.resend;

import java.util.LinkedHashMap;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;

public class ResendManager {
    private static final ResendManager INSTANCE = new ResendManager();
    private final Map<Integer, Message> pending = new LinkedHashMap<>();

    public static ResendManager getInstance() { return INSTANCE; }

    public synchronized void addResendMessage(Message message) { pending.put(message.getMessageId(), message); }

    public synchronized boolean needResend(int messageId) { return pending.containsKey(messageId); }

    public synchronized void removeResendMessage(int messageId) { pending.remove(messageId); }

    /** Sends every waiting message again (a new copy replaces the failed one). */
    public void resendAll() {
        Message[] waiting;
        synchronized (this) {
            waiting = pending.values().toArray(new Message[0]);
            pending.clear();
        }
        for (Message m : waiting) {
            RongIM.getInstance().deleteMessages(new int[]{m.getMessageId()}, null);
            RongIM.getInstance().sendMessage(Message.obtain(m.getTargetId(), m.getConversationType(), m.getContent()), null, null, null);
        }
    }
}
