/*
 * Binds the header row of one user's timeline. bind loads the cover picture from the row. Taps on
 * the cover and on the add entry go to the listener given at construction, which is captured once,
 * so taps do nothing when it is null.
 */
package io.rongcloud.moment.kit.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.FeedRowWithText;
import io.rongcloud.moment.kit.adapter.SomeoneFeedAdapter;
import io.rongcloud.moment.kit.views.AsyncImageView;

/**
 * Header row of one user's timeline: the cover (the row's text is its address) and the entry
 * that starts a new feed.
 */
public class SomeoneHeaderViewHolder extends RecyclerView.ViewHolder {
    private final AsyncImageView coverView;
    private final String userId;

    public SomeoneHeaderViewHolder(View itemView, String userId, final SomeoneFeedAdapter.SomeoneFeedListener listener) {
        super(itemView);
        this.userId = userId;
        coverView = itemView.findViewById(R.id.image);
        // Both views are optional. A layout without one of these ids simply gets no click handler
        // for it.
        if (coverView != null) {
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCoverClicked(v);
                    }
                }
            });
        }
        // Looked up only to attach its handler, so no field keeps it.
        View header = itemView.findViewById(R.id.image_add);
        if (header != null) {
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHeaderClicked();
                    }
                }
            });
        }
    }

    public void bind(FeedRowWithText row) {
        if (coverView != null) {
            coverView.loadItemImage(row, 0);
        }
    }
}
