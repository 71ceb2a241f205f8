package com.mivinia.shougangtong.kit.ui.favorites.handler;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

/**
 * Images: the thumbnail travels inline in the favourite, so it shows on every device; after
 * decoding, the local copy is kept only when it exists here, so viewers fall back to the remote
 * image.
 */
public class ImageFavoriteHandler extends DefaultFavoriteHandler {

    public ImageFavoriteHandler(Context context) {
        super(context);
    }

    @Override
    public void beforeEncode(Message message) {
        if (!(message.getContent() instanceof ImageMessage)) {
            return;
        }
        ImageMessage image = (ImageMessage) message.getContent();
        if (TextUtils.isEmpty(image.getBase64())) {
            image.setBase64(readBase64(image.getThumUri()));
        }
    }

    @Override
    public void afterDecode(Message message, MessageContent content) {
        if (!(content instanceof ImageMessage)) {
            return;
        }
        ImageMessage image = (ImageMessage) content;
        if (!isPresent(image.getThumUri())) {
            image.setThumUri(writeCache(cacheName(message, "_thumb.jpg"), image.getBase64()));
        }
        if (image.getLocalUri() != null && !isPresent(image.getLocalUri())) {
            image.setLocalUri(null);
        }
    }
}
