package com.mivinia.shougangtong.kit.ui.favorites.handler;

import android.content.Context;

import io.rong.imlib.location.message.LocationMessage;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Locations: after decoding, a map snapshot whose file is gone is restored from the inline image,
 * or dropped when there is none.
 */
public class LocationFavoriteHandler extends DefaultFavoriteHandler {

    public LocationFavoriteHandler(Context context) {
        super(context);
    }

    @Override
    public void afterDecode(Message message, MessageContent content) {
        if (!(content instanceof LocationMessage)) {
            return;
        }
        LocationMessage location = (LocationMessage) content;
        if (location.getImgUri() != null && !isPresent(location.getImgUri())) {
            location.setImgUri(writeCache(cacheName(message, "_map.png"), location.getBase64()));
        }
    }
}
