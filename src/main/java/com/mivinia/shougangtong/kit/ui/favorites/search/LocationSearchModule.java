/*
 * Provides the favorites search category for locations. The search is limited to one location
 * message type string, and each hit shows its point-of-interest name, with the part matching the
 * search note highlighted. The paging, count and attach-tag hooks return zero or null, and the
 * offset hooks do nothing.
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

import io.rong.imlib.location.message.LocationMessage;
import io.rong.imlib.model.Message;

import java.util.List;

public class LocationSearchModule extends FavoritesSearchModule {
    @Override
    public List<String> getMessageTypes() {
        // Cleared before adding so the shared list holds exactly one type string per search.
        messageTypes.clear();
        messageTypes.add("RC:LBSMsg");
        return messageTypes;
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_location_category);
    }

    @Override
    public String getHint(Context context) {
        return context.getString(R.string.rce_search_location_category_hint);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view) {
        return new LocationViewHolder(context, view);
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
        // The base class inflates this layout id as the row's view type.
        return R.layout.rce_favorites_item_location;
    }

    class LocationViewHolder extends FavoritesViewHolder {
        private StyledTextView nameView;

        public LocationViewHolder(Context context, View itemView) {
            super(context, itemView);
            nameView = itemView.findViewById(R.id.rce_favorites_item_nearby_name);
        }

        @Override
        public void bind(UIFavoritesInfo data) {
            super.bind(data);
            // Decodes the stored content bytes into a LocationMessage and stores the rebuilt
            // message on data. Clicks and forwarding later read it from there.
            Message message = buildMessage(data);
            LocationMessage content = (LocationMessage) FavoritesMessageUtils.decodeContent(getContext(), message, data.getFavoritesInfo().getType(), data.getFavoritesInfo().getFavoritesContentInfo().getContent().getBytes());
            message.setContent(content);
            data.setMessage(message);
            if (matched) {
                // The POI text is matched against the note by pinyin. A range from start to end is
                // styled by passing end + 1 as the exclusive end; for example, indices 0 to 1 pass
                // 0 and 2. Without a match, the plain POI is shown.
                matchRange = PinyinUtils.indexOfPinyinMatch(content.getPoi(), note);
                if (matchRange != null) {
                    nameView.setTextAndStyle(content.getPoi(), matchRange.getStart(), matchRange.getEnd() + 1);
                } else {
                    nameView.setText(content.getPoi());
                }
            } else {
                nameView.setText(content.getPoi());
            }
        }
    }
}
