/*
 * Binds a list row for a saved custom news link. The base bind runs first. A new Message is then
 * built, and the stored content bytes are decoded into a CustomNewsLinkMessage, attached and
 * stored on the info. The row reuses the custom link view ids for image, title and subtitle. The
 * default link icon is shown when no image URL is present.
 */
package com.mivinia.shougangtong.kit.ui.favorites.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.searchx.common.StyledTextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.widget.FavAsyncImageView;

import io.rong.imkit.message.CustomNewsLinkMessage;
import io.rong.imlib.model.Message;

public class CustomNewsLinkViewHolder extends FavoritesItemHolder {

    private FavAsyncImageView image;
    private StyledTextView title;
    private TextView subtitle;

    public CustomNewsLinkViewHolder(Context context, View itemView) {
        super(context, itemView);
        image = (FavAsyncImageView) itemView.findViewById(R.id.rce_favorites_item_custom_link_image);
        title = (StyledTextView) itemView.findViewById(R.id.rce_favorites_item_custom_link_title);
        subtitle = (TextView) itemView.findViewById(R.id.rce_favorites_item_custom_link_subtitle);
    }

    @Override
    public void bind(UIFavoritesInfo info) {
        super.bind(info);

        //CustomNewsLink
        Message message=buildMessage(info);
        // The cast requires the decoder to return a CustomNewsLinkMessage for this favorites type.
        // Any other class throws ClassCastException before any view is touched.
        CustomNewsLinkMessage customNewsLinkMessage= (CustomNewsLinkMessage) FavoritesMessageUtils.decodeContent(getContext(),message,info.getFavoritesInfo().getType(),info.getFavoritesInfo().getFavoritesContentInfo().getContent().getBytes());
        message.setContent(customNewsLinkMessage);
        // Replacing the message set by super.bind lets code that later reads info use the decoded
        // news content.
        info.setMessage(message);

        // An empty or null image URL skips loading and shows icon_link_default.
        if(!TextUtils.isEmpty(customNewsLinkMessage.getImageUrl())){
            image.setResource(customNewsLinkMessage.getImageUrl(),R.drawable.icon_link_default);
        }else {
            image.setImageResource(R.drawable.icon_link_default);
        }
        title.setText(customNewsLinkMessage.getTitle());
        subtitle.setText(customNewsLinkMessage.getSubTitle());
    }

}
