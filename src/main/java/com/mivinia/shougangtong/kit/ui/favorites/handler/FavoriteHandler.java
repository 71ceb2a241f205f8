package com.mivinia.shougangtong.kit.ui.favorites.handler;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Per-type hook around the stored form of a favourite: beforeEncode runs on the message before its
 * content is serialized into the favourite, afterDecode on the content decoded back from it.
 */
public interface FavoriteHandler {
    void beforeEncode(Message message);

    void afterDecode(Message message, MessageContent content);
}
