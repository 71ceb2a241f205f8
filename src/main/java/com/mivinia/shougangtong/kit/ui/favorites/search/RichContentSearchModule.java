/*
 * Provides the favorites search category for rich-content links. The search is limited to one
 * rich-content message type string, and each hit shows the link image and title, with the part of
 * the title matching the search note highlighted. The paging, count and attach-tag hooks return
 * zero or null, and the offset hooks do nothing.
 */
package com.mivinia.shougangtong.kit.ui.favorites.search;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.searchx.common.StyledTextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.holder.FavoritesViewHolder;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentMessage;

import java.util.List;

public class RichContentSearchModule extends FavoritesSearchModule {
    @Override
    public List<String> getMessageTypes() {
        // Clearing the shared list each call keeps it at a single type string.
        messageTypes.clear();
        messageTypes.add("RC:ImgTextMsg");
        return messageTypes;
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_hyperlink_category);
    }

    @Override
    public String getHint(Context context) {
        return context.getString(R.string.rce_search_hyperlink_category_hint);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view) {
        return new RichContentViewHolder(context, view);
    }

    @Override
    public int getPageOffset() {
        return 0;
    }

    @Override
    public String getSearchWord() {
        return null;
    }

    @Override
    public void changeOffset() {

    }

    @Override
    public int getItemCount(List list) {
        return 0;
    }

    @Override
    public int getTotalSearchResultCount(List list) {
        return 0;
    }

    @Override
    public void resetOffset() {
    }

    @Override
    public long getAttachTag() {
        return 0;
    }

    @Override
    public void setAttachTag(long attachTag) {

    }

    @Override
    public int getItemViewType(UIFavoritesInfo data, int position) {
        // This layout id doubles as the view type that the base class inflates for each row.
        return R.layout.rce_favorites_item_rich_content;
    }

    class RichContentViewHolder extends FavoritesViewHolder {
        private StyledTextView titleView;
        private AsyncImageView imageView;

        public RichContentViewHolder(Context context, View itemView) {
            super(context, itemView);
            imageView = itemView.findViewById(R.id.rce_favorites_rich_content_img);
            titleView = itemView.findViewById(R.id.rce_favorites_rich_content_title);
        }

        @Override
        public void bind(UIFavoritesInfo data) {
            super.bind(data);
            Message message = buildMessage(data);
            // Decodes the stored content bytes into a RichContentMessage and stores the rebuilt
            // message on data. The click handler casts that content to RichContentMessage without
            // a type check.
            RichContentMessage content = (RichContentMessage) FavoritesMessageUtils.decodeContent(getContext(), message, data.getFavoritesInfo().getType(), data.getFavoritesInfo().getFavoritesContentInfo().getContent().getBytes());
            message.setContent(content);
            data.setMessage(message);
            // Loads the link image from its URL with 0 as the second argument, before the title is
            // set.
            imageView.setResource(content.getImgUrl(), 0);
            if (matched) {
                // The title is matched by pinyin against the note, and end + 1 is passed as the
                // exclusive end. For example, a match over indices 3 to 6 styles characters 3 to 6
                // by passing 3 and 7. Otherwise, the plain title is shown.
                matchRange = PinyinUtils.indexOfPinyinMatch(content.getTitle(), note);
                if (matchRange != null) {
                    titleView.setTextAndStyle(content.getTitle(), matchRange.getStart(), matchRange.getEnd() + 1);
                } else {
                    titleView.setText(content.getTitle());
                }
            } else {
                titleView.setText(content.getTitle());
            }
        }
    }
}
