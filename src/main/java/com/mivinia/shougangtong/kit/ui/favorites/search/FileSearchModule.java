/*
 * Provides the favorites search category for files. The search is limited to one file message type
 * string, and each hit is shown with a file-type icon, a formatted size and the file name, where
 * the part matching the search note is highlighted. The paging, count and attach-tag hooks return
 * zero or null, and the offset hooks do nothing.
 */
package com.mivinia.shougangtong.kit.ui.favorites.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.searchx.common.StyledTextView;

import com.mivinia.common.application.MultiDexApp;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.holder.FavoritesViewHolder;
import com.mivinia.shougangtong.kit.ui.favorites.widget.FavAsyncImageView;
import com.mivinia.shougangtong.lib.utils.PinyinUtils;

import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.util.List;

public class FileSearchModule extends FavoritesSearchModule {
    @Override
    public List<String> getMessageTypes() {
        // Clearing first keeps repeated searches from piling up duplicate type entries in the
        // shared list.
        messageTypes.clear();
        messageTypes.add("RC:FileMsg");
        return messageTypes;
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_file_category);
    }

    @Override
    public String getHint(Context context) {
        return context.getString(R.string.rce_search_file_category_hint);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view) {
        return new FileViewHolder(context, view);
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
        // This layout id is also the view type that the base class inflates.
        return R.layout.rce_favorites_item_file;
    }

    class FileViewHolder extends FavoritesViewHolder {
        private FavAsyncImageView fileTypeIcon;
        private StyledTextView fileNameView;
        private TextView fileSizeView;

        public FileViewHolder(Context context, View itemView) {
            super(context, itemView);
            fileTypeIcon = itemView.findViewById(R.id.rce_favorites_item_file_type);
            fileNameView = itemView.findViewById(R.id.rce_favorites_item_file_name);
            fileSizeView = itemView.findViewById(R.id.rce_favorites_item_file_size);
        }

        @Override
        public void bind(UIFavoritesInfo data) {
            super.bind(data);
            // Rebuilds the message from the stored favorite by decoding the bytes of its content
            // string as the stored type. It is then put back on data so that click and forward
            // handling can read getMessage().
            Message message = buildMessage(data);
            FileMessage content = (FileMessage) FavoritesMessageUtils.decodeContent(getContext(), message, data.getFavoritesInfo().getType(), data.getFavoritesInfo().getFavoritesContentInfo().getContent().getBytes());
            message.setContent(content);
            data.setMessage(message);
            // The icon is picked from the file name, and the size is formatted for display from
            // the byte count.
            fileTypeIcon.setImageResource(FileTypeUtils.fileTypeImageId(MultiDexApp.getContext(), content.getName()));
            long size = content.getSize();
            fileSizeView.setText(FileTypeUtils.formatFileSize(size));
            // matched, note and matchRange come from FavoritesViewHolder. The styled range uses an
            // exclusive end, hence getEnd() + 1. For example, a pinyin match over indices 2 to 4
            // passes 2 and 5. When there is no match or no range, the plain name is shown.
            if (matched) {
                matchRange = PinyinUtils.indexOfPinyinMatch(content.getName(), note);
                if (matchRange != null) {
                    fileNameView.setTextAndStyle(content.getName(), matchRange.getStart(), matchRange.getEnd() + 1);
                } else {
                    fileNameView.setText(content.getName());
                }
            } else {
                fileNameView.setText(content.getName());
            }
        }
    }
}
