/*
 * Lists saved favorites of message type "Custom:LinkMsg" as a single search-result category. The
 * module supplies the row layout, the type filter, the category label and the hint, and it creates
 * a holder for each row. The holder decodes the favorite's stored content into a link message,
 * fills in the image, subtitle and title, and highlights the part of the title that pinyin-matches
 * the search note. The counting, paging and tagging members here return zero or null, or do
 * nothing.
 */
package com.mivinia.shougangtong.kit.ui.favorites.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.searchx.common.StyledTextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.holder.FavoritesViewHolder;
import com.mivinia.shougangtong.kit.ui.favorites.widget.FavAsyncImageView;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

import io.rong.imkit.message.CustomLinkMessage;
import io.rong.imlib.model.Message;

import java.util.List;

public class CustomLinkProvider extends FavoritesSearchModule {
    @Override
    public int getItemViewType(UIFavoritesInfo info, int position) {
        // The layout resource id is also the view type, so every row from this module uses the
        // same layout.
        return R.layout.rce_favorites_item_custom_link;
    }

    @Override
    public List<String> getMessageTypes() {
        // The inherited list is cleared before the type is added, so repeated calls do not pile up
        // duplicates; the same list instance is returned each time.
        messageTypes.clear();
        messageTypes.add("Custom:LinkMsg");
        return messageTypes;
    }

    @Override
    public String getCategoryName(Context context) {
        // The category label is the same one the news-link module uses, so both types of link
        // appear under one heading.
        return context.getString(R.string.rce_reference_link);
    }


    @Override
    public String getHint(Context context) {
        return context.getString(R.string.rce_search_custom_link_category_hint);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        // Uses the module's inherited context rather than the one from itemView.
        return new CustomLinkViewHolder(context, itemView);
    }

    @Override
    public int getItemCount(List favorites) {
        return 0;
    }

    @Override
    public String getSearchWord() {
        return null;
    }

    @Override
    public int getTotalSearchResultCount(List favorites) {
        return 0;
    }

    @Override
    public void changeOffset() {

    }

    @Override
    public void resetOffset() {

    }

    @Override
    public int getCurrentAmount() {
        return 0;
    }

    @Override
    public int getPageOffset() {
        return 0;
    }

    @Override
    public long getAttachTag() {
        return 0;
    }

    @Override
    public void setAttachTag(long attachTag) {

    }
    /**
     * Looks up the three child views once for each inflated row, so bind only has to set data.
     */
    class CustomLinkViewHolder extends FavoritesViewHolder {

        private FavAsyncImageView imageView;
        private StyledTextView titleView;
        private TextView subtitleView;

        public CustomLinkViewHolder(Context context, View itemView) {
            super(context, itemView);

            imageView = itemView.findViewById(R.id.rce_favorites_item_custom_link_image);
            titleView = itemView.findViewById(R.id.rce_favorites_item_custom_link_title);
            subtitleView = itemView.findViewById(R.id.rce_favorites_item_custom_link_subtitle);
        }

        @Override
        public void bind(UIFavoritesInfo uiMessage) {
            // Base binding runs first; the matched flag and note read below are inherited state.
            super.bind(uiMessage);

            Message message = buildMessage(uiMessage);
            // The stored content string is turned into bytes with the platform default charset and
            // then decoded according to the favorite's type; the cast expects that type to yield a
            // link message.
            CustomLinkMessage messageContent = (CustomLinkMessage) FavoritesMessageUtils.decodeContent(getContext(), message, uiMessage.getFavoritesInfo().getType(), uiMessage.getFavoritesInfo().getFavoritesContentInfo().getContent().getBytes());
            message.setContent(messageContent);
            // Attaches the decoded message to the UI item so that later code can use it without
            // decoding again.
            uiMessage.setMessage(message);
            imageView.setResource(messageContent.getImageUrl(), R.drawable.icon_link_default);
            subtitleView.setText(messageContent.getSubTitle());

            if (matched) {
                // The range is stored in the inherited matchRange field and its end is passed plus
                // one, so a match from 2 to 4 is styled with 2 and 5.
                if ((matchRange = PinyinUtils.indexOfPinyinMatch(messageContent.getTitle(), note)) != null) {
                    titleView.setTextAndStyle(messageContent.getTitle(), matchRange.getStart(), matchRange.getEnd() + 1);
                } else {
                    titleView.setText(messageContent.getTitle());
                }
            } else {
                titleView.setText(messageContent.getTitle());
            }
        }
    }
}
