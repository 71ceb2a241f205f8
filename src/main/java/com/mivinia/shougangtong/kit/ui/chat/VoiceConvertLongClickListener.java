/*
 * Long-press action that asks the conversation fragment to convert a voice message to text. The
 * fragment does all the work, and returning true marks the press as handled.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import android.content.Context;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;

class VoiceConvertLongClickListener implements MessageItemLongClickAction.MessageItemLongClickListener {

    final ConversationFragment fragment;

    VoiceConvertLongClickListener(ConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMessageItemLongClick(Context context, UIMessage data) {
        fragment.convertVoiceMsg(data);
        return true;
    }

}
