package com.mivinia.shougangtong.kit.ui.favorites.handler;

import android.content.Context;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.SightMessage;

/**
 * Short videos: after decoding, the cover comes from the inline thumbnail when its file is gone,
 * and the local video is kept only when it exists on this device, so playback downloads the
 * remote one otherwise.
 */
public class SightFavoriteHandler extends DefaultFavoriteHandler {

    public SightFavoriteHandler(Context context) {
        super(context);
    }

    @Override
    public void afterDecode(Message message, MessageContent content) {
        if (!(content instanceof SightMessage)) {
            return;
        }
        SightMessage sight = (SightMessage) content;
        if (!isPresent(sight.getThumbUri())) {
            sight.setThumbUri(writeCache(cacheName(message, "_sight.jpg"), sight.getBase64()));
        }
        if (sight.getLocalPath() != null && !isPresent(sight.getLocalPath())) {
            sight.setLocalPath(null);
        }
    }
}
