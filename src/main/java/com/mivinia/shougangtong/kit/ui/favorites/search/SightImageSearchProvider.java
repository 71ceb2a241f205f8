/*
 * Supplies the favorites search category for short videos and images: its type strings, category
 * name, hint, a row layout per item, and the view holders that fill those rows. getItemViewType
 * returns a layout id as the view type. createViewHolder reads that id back from the item view's
 * tag to pick the holder, so each row view must be tagged with its Integer layout id. Each holder
 * decodes the stored favorite content into a message and attaches it to the UIFavoritesInfo. It
 * then shows either the media or, for a blocked URL, a grey placeholder.
 */
package com.mivinia.shougangtong.kit.ui.favorites.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.holder.FavoritesViewHolder;
import com.mivinia.shougangtong.kit.ui.favorites.widget.FavAsyncImageView;
import com.mivinia.shougangtong.lib.utils.MediaUrlHelper;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;

import java.util.List;

public class SightImageSearchProvider extends FavoritesSearchModule {
    @Override
    public List<String> getMessageTypes() {
        // The inherited list is cleared and refilled on every call, so callers share one instance,
        // and a list kept from an earlier call changes along with it.
        messageTypes.clear();
        messageTypes.add("RC:SightMsg");
        messageTypes.add("RC:ImgMsg");
        return messageTypes;
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_sight_image_category);
    }

    @Override
    public String getHint(Context context) {
        return context.getString(R.string.rce_search_sight_image_category_hint);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        RecyclerView.ViewHolder holder = null;
        // Unboxing throws if the tag is missing or is not an Integer. A layout id that matches
        // neither row returns a null holder.
        int layoutId = (Integer) itemView.getTag();
        if (layoutId == R.layout.rce_favorites_item_sight) {
            holder = new SightViewHolder(context, itemView);
        } else if (layoutId == R.layout.rce_favorites_item_image) {
            holder = new ImageViewHolder(context, itemView);
        }
        return holder;
    }

    @Override
    public int getItemViewType(UIFavoritesInfo uiInfo, int position) {
        // Type strings are compared exactly; any other type gives -1, which matches no layout in
        // createViewHolder.
        if (uiInfo.getFavoritesInfo().getType().equals("RC:ImgMsg")) {
            return R.layout.rce_favorites_item_image;
        } else if (uiInfo.getFavoritesInfo().getType().equals("RC:SightMsg")) {
            return R.layout.rce_favorites_item_sight;
        } else {
            return -1;
        }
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

    class SightViewHolder extends FavoritesViewHolder {

        private FavAsyncImageView thumbView;
        private TextView durationView;

        public SightViewHolder(Context context, View itemView) {
            super(context, itemView);
            thumbView = itemView.findViewById(R.id.rc_sight_thumb);
            durationView = itemView.findViewById(R.id.rc_sight_time);
        }

        @Override
        public void bind(UIFavoritesInfo uiInfo) {
            super.bind(uiInfo);
            // The inherited helper builds the message, which then gets content decoded from the
            // stored content string's default-charset bytes together with the favorite's type.
            Message message = buildMessage(uiInfo);

            SightMessage messageContent = (SightMessage) FavoritesMessageUtils.decodeContent(
                    getContext(),
                    message,
                    uiInfo.getFavoritesInfo().getType(),
                    uiInfo.getFavoritesInfo().getFavoritesContentInfo().getContent().getBytes());
            message.setContent(messageContent);
            // Storing the message on uiInfo is what later lets SightDetailBinder and
            // ImageDetailBinder read the content through getMessage().
            uiInfo.setMessage(message);

            // A blocked media URL shows the grey isolation drawable instead of loading the media;
            // getMediaUrl must not be null here.
            if (MediaUrlHelper.checkUrl(messageContent.getMediaUrl().toString()).isBlocked()) {
                thumbView.setImageDrawable(ContextCompat.getDrawable(thumbView.getContext(), R.drawable.rce_fg_grey_isolation));
            } else {
                thumbView.setResource(messageContent.getMediaUrl());
            }
            // Uses the provider's own formatDuration, treating the duration as seconds.
            durationView.setText(formatDuration(messageContent.getDuration()));
        }
    }

    /**
     * Values 0 to 9 get a leading zero; others, including negatives, print unchanged.
     */
    public String formatTwoDigits(int value) {
        if (value >= 0 && value < 10) {
            return "0" + Integer.toString(value);
        } else return value + "";
    }

    /**
     * Same seconds formatting as the detail binder: 59 gives 00:59, 3600 gives 01:00:00, and from
     * 360000 on the result is 99:59:59.
     */
    public String formatDuration(int reaTime) {
        if (reaTime <= 0) {
            return "00:00";
        } else {
            int minute = reaTime / 60;
            if (minute < 60) {
                int second = reaTime % 60;
                return formatTwoDigits(minute) + ":" + formatTwoDigits(second);
            } else {
                int hour = minute / 60;
                if (hour > 99) {
                    return "99:59:59";
                }

                minute = minute % 60;
                int second = reaTime - hour * 3600 - minute * 60;
                return formatTwoDigits(hour) + ":" + formatTwoDigits(minute) + ":" + formatTwoDigits(second);
            }
        }
    }


    class ImageViewHolder extends FavoritesViewHolder {

        private FavAsyncImageView thumbView;

        public ImageViewHolder(Context context, View itemView) {
            super(context, itemView);
            thumbView = itemView.findViewById(R.id.rc_img);
        }

        @Override
        public void bind(UIFavoritesInfo uiInfo) {
            super.bind(uiInfo);
            Message message = buildMessage(uiInfo);
            ImageMessage messageContent = (ImageMessage) FavoritesMessageUtils.decodeContent(
                    getContext(),
                    message,
                    uiInfo.getFavoritesInfo().getType(),
                    uiInfo.getFavoritesInfo().getFavoritesContentInfo().getContent().getBytes());
            message.setContent(messageContent);
            uiInfo.setMessage(message);

            // The block check uses the full media URL even when the thumbnail is what gets
            // displayed.
            if (MediaUrlHelper.checkUrl(messageContent.getMediaUrl().toString()).isBlocked()) {
                thumbView.setImageDrawable(ContextCompat.getDrawable(thumbView.getContext(), R.drawable.rce_fg_grey_isolation));
            } else {
                // A thumbnail with an empty path falls back to the full media URL; getThumUri
                // itself must not be null.
                if (!TextUtils.isEmpty(messageContent.getThumUri().getPath())) {
                    thumbView.setResource(messageContent.getThumUri());
                } else {
                    thumbView.setResource(messageContent.getMediaUrl());
                }
            }
        }
    }
}
