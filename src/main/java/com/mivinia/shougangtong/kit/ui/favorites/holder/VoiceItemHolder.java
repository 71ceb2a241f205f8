/*
 * Binds a favorited voice entry. The stored bytes are decoded into a VoiceMessage, which is
 * attached to a rebuilt Message saved back on the item, and only its duration is shown, through a
 * localized format string.
 */
package com.mivinia.shougangtong.kit.ui.favorites.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;

import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

public class VoiceItemHolder extends FavoritesItemHolder {

    private TextView durationView;

    public VoiceItemHolder(Context context, View itemView) {
        super(context, itemView);
        durationView = (TextView)itemView.findViewById(R.id.favorites_item_voice_time);
    }

    @Override
    public void bind(UIFavoritesInfo data) {
        super.bind(data);
        Message message = buildMessage(data);
        VoiceMessage content = (VoiceMessage) FavoritesMessageUtils.decodeContent(getContext(), message, data.getFavoritesInfo().getType(), data.getFavoritesInfo().getFavoritesContentInfo().getContent().getBytes());
        message.setContent(content);
        data.setMessage(message);
        // The decoded duration is substituted into the rce_favorites_voice_time format string, so
        // the units and wording come from the resource.
        durationView.setText(String.format(getContext().getString(R.string.rce_favorites_voice_time), content.getDuration()));
    }
}
