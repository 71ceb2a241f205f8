/*
 * Binds a list row for a saved image. After the base bind, the content is decoded into an
 * ImageMessage and stored on the info. MediaUrlHelper then decides whether to load the thumbnail
 * or show a grey isolation drawable.
 */
package com.mivinia.shougangtong.kit.ui.favorites.holder;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.widget.FavAsyncImageView;
import com.mivinia.shougangtong.lib.utils.MediaUrlHelper;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

public class ImageViewHolder extends FavoritesItemHolder {

    private FavAsyncImageView image;

    public ImageViewHolder(Context context, View itemView) {
        super(context, itemView);
        image = (FavAsyncImageView) itemView.findViewById(R.id.rc_img);
    }

    @Override
    public void bind(UIFavoritesInfo info) {
        super.bind(info);

        //图片
        Message message=buildMessage(info);
        ImageMessage imageMessage= (ImageMessage) FavoritesMessageUtils.decodeContent(getContext(),message,info.getFavoritesInfo().getType(),info.getFavoritesInfo().getFavoritesContentInfo().getContent().getBytes());
        message.setContent(imageMessage);
        info.setMessage(message);
        // The full media URL is what decides blocking. When it is blocked, the thumbnail is never
        // requested.
        if (MediaUrlHelper.checkUrl(imageMessage.getMediaUrl().toString()).isBlocked()) {
            image.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(image.getContext(), R.drawable.rce_fg_grey_isolation));
        } else {
            // The thumbnail URI also goes through checkUrl, and the URL it returns is the one
            // loaded.
            image.setResource(Uri.parse(MediaUrlHelper.checkUrl(imageMessage.getThumUri().toString()).getUrl()));
        }

    }

}
