/*
 * Binds a list row for saved rich content. The base bind runs first. The content is then decoded
 * into a RichContentMessage, attached to a new message and stored on the info, and the row shows
 * its image URL and title.
 */
package com.mivinia.shougangtong.kit.ui.favorites.holder;

import android.content.Context;
import android.view.View;

import cn.rongcloud.searchx.common.StyledTextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentMessage;

public class RichContentViewHolder extends FavoritesItemHolder {

    /**
     * Unlike the link holders, this row loads its image with the IM kit's AsyncImageView.
     */
    private AsyncImageView image;
    private StyledTextView title;

    public RichContentViewHolder(Context context, View itemView) {
        super(context, itemView);
        image = (AsyncImageView) itemView.findViewById(R.id.rce_favorites_rich_content_img);
        title = (StyledTextView) itemView.findViewById(R.id.rce_favorites_rich_content_title);
    }

    @Override
    public void bind(UIFavoritesInfo info) {
        super.bind(info);

        //RichContent
        Message message=buildMessage(info);
        // The decoder must return a RichContentMessage for this type; otherwise the cast throws.
        RichContentMessage richContentMessage= (RichContentMessage) FavoritesMessageUtils.decodeContent(getContext(),message,info.getFavoritesInfo().getType(),info.getFavoritesInfo().getFavoritesContentInfo().getContent().getBytes());
        message.setContent(richContentMessage);
        info.setMessage(message);
        // The image URL is loaded without first checking whether it is empty.
        image.setResource(richContentMessage.getImgUrl(), 0);
        title.setText(richContentMessage.getTitle());
    }

}
