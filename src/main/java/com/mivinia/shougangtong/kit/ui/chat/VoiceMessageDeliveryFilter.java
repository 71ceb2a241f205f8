/*
 * Decides whether a voice long-press action is offered for a message. It is offered only for a
 * voice message whose send did not fail, that is not self-destructing, and only while the
 * conversation extension is not in fire status.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

class VoiceMessageDeliveryFilter implements MessageItemLongClickAction.Filter {

    final ConversationFragment fragment;

    VoiceMessageDeliveryFilter(ConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean filter(UIMessage data) {
        boolean success = data.getMessage().getSentStatus() != Message.SentStatus.FAILED;
        boolean destruct = data.getContent().isDestruct();
        // A null extension counts as not being in fire status.
        boolean fire = fragment.extension != null && fragment.extension.isFireStatus();
        boolean voice = data.getContent() instanceof VoiceMessage;
        return success && voice && !destruct & !fire;
    }


}
