/*
 * Binds a favorited text entry. The stored content is decoded into a TextMessage, attached to a
 * rebuilt Message that is saved on the item, and its text is shown in a StyledTextView.
 */
package com.mivinia.shougangtong.kit.ui.favorites.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.searchx.common.StyledTextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * 文本消息
 */
public class TextItemHolder extends FavoritesItemHolder {

    private StyledTextView contentView;

    public TextItemHolder(Context context, View itemView) {
        super(context, itemView);
        contentView = (StyledTextView) itemView.findViewById(R.id.favorites_item_text_content);
    }

    @Override
    public void bind(UIFavoritesInfo data) {
        super.bind(data);
        Message message = buildMessage(data);
        // The stored content string is converted with the default charset and decoded by the
        // favorite's type. The cast assumes a text favorite.
        TextMessage content = (TextMessage) FavoritesMessageUtils.decodeContent(getContext(), message, data.getFavoritesInfo().getType(), data.getFavoritesInfo().getFavoritesContentInfo().getContent().getBytes());
        message.setContent(content);
        data.setMessage(message);
        // The text goes through AndroidEmoji.ensure and is set as spannable, so any spans that
        // ensure adds are kept in the view.
        contentView.setText(AndroidEmoji.ensure(content.getContent()), TextView.BufferType.SPANNABLE);
    }
}
