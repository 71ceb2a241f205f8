/*
 * Does no work of its own in onReceive: the context and intent are passed straight to
 * FavoritesService.enqueue, so any handling of the broadcast happens there.
 */
package com.mivinia.shougangtong.kit.ui.favorites.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivinia.shougangtong.kit.ui.favorites.service.FavoritesService;

/**
 * Hands received favorites broadcasts over to {@link FavoritesService}.
 */
public class MomentFavoritesReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FavoritesService.enqueue(context, intent);
    }
}
