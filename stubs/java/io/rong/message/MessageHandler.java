// Stand-in for the IM SDK's per-type message hook, named by @MessageTag(messageHandler = ...): the client calls
// encodeMessage before sending and decodeMessage after decoding a received content of that type.
package io.rong.message;

import android.content.Context;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public abstract class MessageHandler<T extends MessageContent> {
    private final Context context;

    public MessageHandler(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void decodeMessage(Message message, T content);

    public abstract void encodeMessage(Message message);
}
