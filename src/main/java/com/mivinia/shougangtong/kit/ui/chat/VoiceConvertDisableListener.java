/*
 * Handles the long-press action that hides the text transcript of a voice message. It collapses
 * the input extension, reads the voice message's JSON extra, clears its show-voice-to-text flag,
 * writes the extra back and redraws the row.
 */
package com.mivinia.shougangtong.kit.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.message.VoiceMessageExtra;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.message.VoiceMessage;

class VoiceConvertDisableListener implements MessageItemLongClickAction.MessageItemLongClickListener {

    final ConversationFragment fragment;

    VoiceConvertDisableListener(ConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMessageItemLongClick(Context context, UIMessage uiMessage) {
        if (fragment.extension != null) {
            fragment.extension.collapseExtension();
        }

        VoiceMessage voiceMessage = null;
        if (uiMessage.getContent() instanceof VoiceMessage) {
            voiceMessage = (VoiceMessage) uiMessage.getContent();
        }

        // Content that is not a voice message gets a toast, and the press still counts as handled.
        if (voiceMessage == null) {
            Toast.makeText(fragment.getActivity(), "voiceConvert：media is empty!", Toast.LENGTH_SHORT).show();
            return true;
        }

        VoiceMessageExtra extra = new VoiceMessageExtra();
        // An empty extra starts from a fresh VoiceMessageExtra; otherwise the existing fields are
        // kept and only the flag changes.
        if (!TextUtils.isEmpty(voiceMessage.getExtra())) {
            extra = JSON.parseObject(voiceMessage.getExtra(), VoiceMessageExtra.class);
        }

        extra.setShowVoice2text(false);
        voiceMessage.setExtra(JSON.toJSONString(extra));
        // The row is redrawn so it picks up the changed extra.
        fragment.refreshListItem(uiMessage);
        return true;
    }
}
