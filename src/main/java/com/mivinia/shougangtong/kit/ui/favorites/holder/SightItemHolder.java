/*
 * Binds a favorited short-video entry to its list row. The saved bytes are decoded into a
 * SightMessage, attached to a rebuilt Message, and stored back on the item. The row then shows
 * either a grey placeholder, when MediaUrlHelper reports the media URL as blocked, or the
 * thumbnail with a formatted duration and a play icon.
 */
package com.mivinia.shougangtong.kit.ui.favorites.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.FavoritesMessageUtils;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.widget.FavAsyncImageView;
import com.mivinia.shougangtong.lib.utils.MediaUrlHelper;

import io.rong.imlib.model.Message;
import io.rong.message.SightMessage;

/**
 * 小视频布局
 */
public class SightItemHolder extends FavoritesItemHolder {

    private FavAsyncImageView thumbView;
    private TextView durationView;
    private ImageView playIconView;

    public SightItemHolder(Context context, View itemView) {
        super(context, itemView);
        thumbView = (FavAsyncImageView) itemView.findViewById(R.id.rc_sight_thumb);
        durationView = (TextView) itemView.findViewById(R.id.rc_sight_time);
        playIconView = (ImageView) itemView.findViewById(R.id.rc_sight_start);
    }

    /**
     * Pads only 0 to 9 with a leading zero, so 7 becomes "07", 12 stays "12", and a negative value
     * such as -3 is returned unpadded as "-3".
     */
    public String twoDigits(int n) {
        return n >= 0 && n < 10 ? "0" + n : n + "";
    }

    /**
     * Treats the duration as seconds. Under an hour it gives mm:ss, so 75 becomes "01:15". From an
     * hour up it gives hh:mm:ss, so 3725 gives min 62, hours 1, min 2, sec 3725-3600-120=5, and
     * the result is "01:02:05". Zero or negative input gives "00:00".
     */
    public String formatDuration(int duration) {
        if (duration <= 0) {
            return "00:00";
        }
        String times;
        int min = duration / 60;
        if (min < 60) {
            int sec = duration % 60;
            times = twoDigits(min) + ":" + twoDigits(sec);
        } else {
            int hours = min / 60;
            // Durations of 100 hours or more, such as 360000 seconds (6000 minutes, 100 hours),
            // are capped at "99:59:59" so the hour field stays two digits.
            if (hours > 99) {
                return "99:59:59";
            }
            min = min % 60;
            int sec = duration - hours * 3600 - min * 60;
            times = twoDigits(hours) + ":" + twoDigits(min) + ":" + twoDigits(sec);
        }
        return times;
    }

    @Override
    public void bind(UIFavoritesInfo data) {
        super.bind(data);
        Message message = buildMessage(data);
        // The stored content string is turned into bytes with the platform default charset and
        // decoded according to the favorite's type. The cast assumes this holder is only bound to
        // sight favorites.
        SightMessage content = (SightMessage) FavoritesMessageUtils.decodeContent(getContext(), message, data.getFavoritesInfo().getType(), data.getFavoritesInfo().getFavoritesContentInfo().getContent().getBytes());
        message.setContent(content);
        data.setMessage(message);
        // Both branches set the visibility of the duration and the play icon, so a later bind of
        // this holder does not keep the state from an earlier item.
        if(MediaUrlHelper.checkUrl(content.getMediaUrl().toString()).isBlocked()){
            thumbView.setImageDrawable(ContextCompat.getDrawable(thumbView.getContext(), R.drawable.rce_fg_grey_isolation));
            durationView.setVisibility(View.GONE);
            playIconView.setVisibility(View.GONE);
        } else {
            thumbView.setResource(content.getThumbUri());
            durationView.setText(formatDuration(content.getDuration()));
            durationView.setVisibility(View.VISIBLE);
            playIconView.setVisibility(View.VISIBLE);
        }
    }
}
