/*
 * Supplies the favorites search category for voice messages: one type string, one row layout for
 * every item, and a holder that shows the recording length. The holder rebuilds the message from
 * the stored favorite content and decodes it as a VoiceMessage. It stores that message on the
 * UIFavoritesInfo and prints the duration through a formatted string resource.
 */
package com.mivinia.shougangtong.kit.ui.favorites.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.holder.FavoritesViewHolder;

import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

import java.util.List;

public class VoiceSearchProvider extends FavoritesSearchModule {
    @Override
    public List<String> getMessageTypes() {
        // Cleared before adding, so the shared inherited list holds only the voice type after each
        // call.
        messageTypes.clear();
        messageTypes.add("RC:VcMsg");
        return messageTypes;
    }

    @Override
    public int getItemViewType(UIFavoritesInfo uiInfo, int position) {
        // The item and position are ignored; every voice row uses the same layout.
        return R.layout.rce_favorites_item_voice;
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_voice_category);
    }

    @Override
    public String getHint(Context context) {
        return context.getString(R.string.rce_search_voice_category_hint);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        // The inherited context field is used, not the item view's context.
        RecyclerView.ViewHolder holder = new VoiceViewHolder(context, itemView);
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

    class VoiceViewHolder extends FavoritesViewHolder {

        private TextView durationView;

        public VoiceViewHolder(Context context, View itemView) {
            super(context, itemView);
            durationView = itemView.findViewById(R.id.favorites_item_voice_time);
        }

        @Override
        public void bind(UIFavoritesInfo uiInfo) {
            super.bind(uiInfo);
            Message message = buildMessage(uiInfo);
            // The cast throws ClassCastException if the stored type decodes to anything but a
            // VoiceMessage, and getBytes uses the platform default charset.
            VoiceMessage messageContent = (VoiceMessage) FavoritesMessageUtils.decodeContent(
                    getContext(),
                    message,
                    uiInfo.getFavoritesInfo().getType(),
                    uiInfo.getFavoritesInfo().getFavoritesContentInfo().getContent().getBytes());
            message.setContent(messageContent);
            uiInfo.setMessage(message);

            // The integer duration is inserted into the rce_favorites_voice_time format with
            // String.format, using the default locale.
            durationView.setText(String.format(getContext().getString(R.string.rce_favorites_voice_time), messageContent.getDuration()));
        }
    }
}
