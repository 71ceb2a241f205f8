/*
 * Long-press filter that lets an action appear only on voice messages. The message must not have
 * failed to send and must not be self-destructing, and the fragment's extension must not be in
 * fire status.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

class VoiceMessageFilter implements MessageItemLongClickAction.Filter {

    final ConversationFragment fragment;

    VoiceMessageFilter(ConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean filter(UIMessage data) {
        boolean success = data.getMessage().getSentStatus() != Message.SentStatus.FAILED;
        boolean destruct = data.getContent().isDestruct();
        // When the fragment has no extension, fire status is treated as off.
        boolean fire = fragment.extension != null && fragment.extension.isFireStatus();
        boolean voice = data.getContent() instanceof VoiceMessage;
        return success && voice && !destruct & !fire;
    }
}
