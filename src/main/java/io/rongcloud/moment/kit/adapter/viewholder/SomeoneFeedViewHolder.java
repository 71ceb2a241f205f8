/*
 * Binds one feed row of a single user's timeline. bind needs the whole row list and the row's
 * position because the date label depends on the row just before it. When both feeds fall on the
 * same calendar day, the label is made invisible but keeps its space. The row then shows the first
 * picture, preferring its thumbnail, and the feed text. Tapping the row reports the holder's
 * current adapter position to the listener given at construction.
 */
package io.rongcloud.moment.kit.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.rongcloud.moment.R;
import io.rongcloud.moment.common.util.TimeUtils;
import io.rongcloud.moment.kit.adapter.FeedRowState;
import io.rongcloud.moment.kit.adapter.SomeoneFeedAdapter;
import io.rongcloud.moment.kit.views.AsyncImageView;
import io.rongcloud.moment.lib.model.FeedContent;
import io.rongcloud.moment.lib.model.repo.FeedRepo;

import java.util.Calendar;
import java.util.List;

/**
 * Feed row of one user's timeline: the day (shown only on the first feed of that day), the first
 * picture and the text. Tapping the row reports its position.
 */
public class SomeoneFeedViewHolder extends RecyclerView.ViewHolder {
    private final TextView dayView;
    private final AsyncImageView imageView;
    private final TextView textView;

    public SomeoneFeedViewHolder(View itemView, List<FeedRowState> items, final SomeoneFeedAdapter.SomeoneFeedListener listener) {
        super(itemView);
        dayView = itemView.findViewById(R.id.tv_time);
        imageView = itemView.findViewById(R.id.img_content);
        textView = itemView.findViewById(R.id.content_text);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, so it stays correct after rows are
                    // inserted or removed. It can be RecyclerView.NO_POSITION while the holder is
                    // being removed.
                    listener.onItemClick(getAdapterPosition());
                }
            }
        });
    }

    public void bind(int position, FeedRowState row, List<FeedRowState> items) {
        FeedRepo feed = row.getFeedRepo();
        // A row without a feed leaves the views as they were last bound.
        if (feed == null) {
            return;
        }
        // Position 0 has no predecessor, and a predecessor without a feed also yields null. In
        // either case the date label is shown.
        FeedRepo previous = position > 0 ? items.get(position - 1).getFeedRepo() : null;
        // Day of month, month and year must all match, so 5 March of two different years counts as
        // two days. Example: the previous feed on 5 March and this one on 5 March of the same year
        // give true, and the label becomes INVISIBLE.
        boolean sameDay = previous != null
                && TimeUtils.getDayOfMonth(previous.getCreateDt()) == TimeUtils.getDayOfMonth(feed.getCreateDt())
                && TimeUtils.getMonthOfYear(previous.getCreateDt()) == TimeUtils.getMonthOfYear(feed.getCreateDt())
                && yearOf(previous.getCreateDt()) == yearOf(feed.getCreateDt());
        if (dayView != null) {
            // INVISIBLE rather than GONE keeps the label's space, so rows of the same day stay
            // aligned with the first one. The text is set in both cases.
            dayView.setVisibility(sameDay ? View.INVISIBLE : View.VISIBLE);
            dayView.setText(TimeUtils.formatDate(feed.getCreateDt(), itemView.getContext()));
        }
        FeedContent content = feed.getContentBean();
        // No media gives null, which hides the image view. Otherwise it uses the first item's
        // thumbnail, or its URL when the thumbnail is null.
        String firstImage = content.getMediaData() == null || content.getMediaData().isEmpty()
                ? null : content.getMediaData().get(0).getThumbnail() != null
                ? content.getMediaData().get(0).getThumbnail() : content.getMediaData().get(0).getUrl();
        if (imageView != null) {
            imageView.setVisibility(firstImage == null ? View.GONE : View.VISIBLE);
            if (firstImage != null) {
                imageView.loadUrl(firstImage);
            }
        }
        if (textView != null) {
            textView.setText(content.getText());
        }
    }

    /**
     * Reads the year from a Calendar in the device's default time zone and locale.
     */
    private static int yearOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.YEAR);
    }
}
