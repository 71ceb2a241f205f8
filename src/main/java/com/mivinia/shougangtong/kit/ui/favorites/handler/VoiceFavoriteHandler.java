package com.mivinia.shougangtong.kit.ui.favorites.handler;

import android.content.Context;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.VoiceMessage;

/**
 * Voice: the recording travels inline in the favourite. After decoding, a uri whose file is
 * missing on this device is dropped.
 */
public class VoiceFavoriteHandler extends DefaultFavoriteHandler {

    public VoiceFavoriteHandler(Context context) {
        super(context);
    }

    @Override
    public void afterDecode(Message message, MessageContent content) {
        if (content instanceof VoiceMessage && !isPresent(((VoiceMessage) content).getUri())) {
            ((VoiceMessage) content).setUri(null);
        }
    }
}
