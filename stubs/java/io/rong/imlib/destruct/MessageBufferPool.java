// Stand-in for the IM SDK's buffer of burn-after-reading commands: buffered messages are sent in a batch.
package io.rong.imlib.destruct;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class MessageBufferPool {
    private static final MessageBufferPool INSTANCE = new MessageBufferPool();
    private final List<Message> buffer = new ArrayList<>();

    public static MessageBufferPool getInstance() {
        return INSTANCE;
    }

    public synchronized void putMessageInBuffer(Message message) {
        buffer.add(message);
        List<Message> batch = new ArrayList<>(buffer);
        buffer.clear();
        for (Message m : batch) RongIMClient.getInstance().sendMessage(m, null, null, (io.rong.imlib.IRongCallback.ISendMessageCallback) null);
    }
}
