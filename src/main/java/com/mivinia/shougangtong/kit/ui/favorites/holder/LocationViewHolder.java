/*
 * Binds a list row for a saved location. The base bind runs, the stored content is decoded into a
 * LocationMessage and stored on the info, and its point-of-interest text is shown as the place
 * name.
 */
package com.mivinia.shougangtong.kit.ui.favorites.holder;

import android.content.Context;
import android.view.View;

import cn.rongcloud.searchx.common.StyledTextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;

import io.rong.imlib.location.message.LocationMessage;
import io.rong.imlib.model.Message;

public class LocationViewHolder extends FavoritesItemHolder {

    private StyledTextView nearbyName;

    public LocationViewHolder(Context context, View itemView) {
        super(context, itemView);
        nearbyName = (StyledTextView) itemView.findViewById(R.id.rce_favorites_item_nearby_name);
    }

    @Override
    public void bind(UIFavoritesInfo info) {
        super.bind(info);

        //位置
        Message message=buildMessage(info);
        // The cast requires a LocationMessage from the decoder; another class throws before the
        // name is set.
        LocationMessage locationMessage= (LocationMessage) FavoritesMessageUtils.decodeContent(getContext(),message,info.getFavoritesInfo().getType(),info.getFavoritesInfo().getFavoritesContentInfo().getContent().getBytes());
        message.setContent(locationMessage);
        info.setMessage(message);
        // The POI text is shown as given, even when it is empty.
        nearbyName.setText(locationMessage.getPoi());

    }

}
