/*
 * Binds the header row of the main timeline and turns taps on its cover, portrait and unread bar
 * into calls on the listener given through setListener. The listener is read when a tap arrives,
 * so taps before setListener, or with a null listener, do nothing. bind loads the cover from the
 * row. showMessageNotify records the unread count and shows or hides the bar, and a later tap on
 * the bar reports that recorded count.
 */
package io.rongcloud.moment.kit.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.FeedRowWithText;
import io.rongcloud.moment.kit.adapter.MainFeedAdapter;
import io.rongcloud.moment.kit.views.AsyncImageView;

/**
 * Header row of the public timeline: the cover (the row's text is its address), the signed-in
 * user's portrait, and the bar telling of unread moment messages.
 */
public class MessageNotifyViewHolder extends RecyclerView.ViewHolder {
    private final AsyncImageView coverView;
    private final View portraitView;
    private final View unreadBar;
    private final TextView unreadText;
    /**
     * Assigned after construction. The click handlers read this field at tap time rather than
     * capturing a value.
     */
    private MainFeedAdapter.MainFeedListener listener;
    /**
     * Last count passed to showMessageNotify, kept so a tap on the bar reports the number
     * currently shown. It is 0 until the first call.
     */
    private int unreadCount;

    public MessageNotifyViewHolder(View itemView) {
        super(itemView);
        coverView = itemView.findViewById(R.id.image);
        portraitView = itemView.findViewById(R.id.img_portrait);
        unreadBar = itemView.findViewById(R.id.rl_more_msg);
        unreadText = itemView.findViewById(R.id.message_text);
        // Any lookup above may return null when the layout lacks that id. Every use is guarded, so
        // the holder still works with a partial layout.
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
        if (portraitView != null) {
            portraitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHeaderPortraitClick();
                    }
                }
            });
        }
        if (unreadBar != null) {
            // Stays hidden until showMessageNotify receives a positive count.
            unreadBar.setVisibility(View.GONE);
            unreadBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMessageUnReadClicked(unreadCount);
                    }
                }
            });
        }
    }

    public void setListener(MainFeedAdapter.MainFeedListener listener) {
        this.listener = listener;
    }

    public void bind(FeedRowWithText row) {
        if (coverView != null) {
            coverView.loadItemImage(row, 0);
        }
    }

    /** Shows the unread bar with the count, or hides it when the count is 0. */
    public void showMessageNotify(String userId, int count) {
        unreadCount = count;
        if (unreadBar != null) {
            // Example: a count of 3 shows the bar with "3". A count of 0 or below hides it, though
            // the text is still set.
            unreadBar.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
        if (unreadText != null) {
            unreadText.setText(String.valueOf(count));
        }
    }
}
