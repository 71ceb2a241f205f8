/*
 * Supplies the favorites search category for text messages: one type string, one row layout for
 * every item, and a holder that shows the message text. The holder decodes the stored content into
 * a TextMessage and attaches the rebuilt message to the UIFavoritesInfo. It highlights the part of
 * the text that matches the inherited note field, and otherwise shows plain emoji-rendered text.
 * Whether highlighting is attempted also depends on the inherited matched flag.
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
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;

public class TextSearchProvider extends FavoritesSearchModule {
    @Override
    public List<String> getMessageTypes() {
        // The inherited list is cleared first, so repeated calls return one entry rather than
        // accumulating duplicates.
        messageTypes.clear();
        messageTypes.add("RC:TxtMsg");
        return messageTypes;
    }

    @Override
    public int getItemViewType(UIFavoritesInfo uiInfo, int position) {
        // Every item uses the text layout regardless of its type or position.
        return R.layout.rce_favorites_item_text;
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_text_category);
    }

    @Override
    public String getHint(Context context) {
        return context.getString(R.string.rce_search_text_category_hint);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        // Every row gets a TextViewHolder; the item view's tag is not consulted.
        RecyclerView.ViewHolder holder = new TextViewHolder(context, itemView);
        return holder;
    }

    @Override
    public void changeOffset() {

    }

    @Override
    public int getTotalSearchResultCount(List listData) {
        return 0;
    }

    @Override
    public int getItemCount(List listData) {
        return 0;
    }

    @Override
    public String getSearchWord() {
        return null;
    }

    @Override
    public int getPageOffset() {
        return 0;
    }

    @Override
    public void setAttachTag(long attachTag) {

    }

    @Override
    public long getAttachTag() {
        return 0;
    }

    @Override
    public void resetOffset() {

    }

    class TextViewHolder extends FavoritesViewHolder {

        private StyledTextView textView;

        public TextViewHolder(Context context, View itemView) {
            super(context, itemView);
            textView = itemView.findViewById(R.id.favorites_item_text_content);
        }

        @Override
        public void bind(UIFavoritesInfo uiInfo) {
            super.bind(uiInfo);
            Message message = buildMessage(uiInfo);
            TextMessage messageContent = (TextMessage) FavoritesMessageUtils.decodeContent(
                    getContext(),
                    message,
                    uiInfo.getFavoritesInfo().getType(),
                    uiInfo.getFavoritesInfo().getFavoritesContentInfo().getContent().getBytes());
            // The decoded content is stored on both the message and uiInfo, so the detail binders
            // can later read it from uiInfo.
            message.setContent(messageContent);
            uiInfo.setMessage(message);

            // matchRange is an inherited field and is updated on every bind. The match is tried
            // against the keyword as pinyin, and the result is null when the text does not match.
            PinyinUtils.MatchRange matchRange = this.matchRange = PinyinUtils.indexOfPinyinMatch(messageContent.getContent(), note);

            // Highlighting needs both the inherited matched flag and a non-null range. In every
            // other case the text is shown with emoji rendering and no styling.
            if (matched) {
                if (matchRange != null) {
                    // The end passed is one past getEnd; for example, a range of 2 to 4 is passed
                    // as 2 and 5.
                    textView.setTextAndStyle(messageContent.getContent(), matchRange.getStart(), matchRange.getEnd() + 1);
                } else {
                    textView.setText(AndroidEmoji.ensure(messageContent.getContent()), TextView.BufferType.SPANNABLE);
                }
            } else {
                textView.setText(AndroidEmoji.ensure(messageContent.getContent()), TextView.BufferType.SPANNABLE);
            }
        }
    }
}
