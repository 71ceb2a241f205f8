/*
 * Feeds a RecyclerView with the rows of the main moments timeline, using each FeedRowState's
 * getPosition value as the view type. onCreateViewHolder and onBindViewHolder both map that value
 * through ItemType.getItemType: the four feed kinds (text, image, video, text with image) share
 * one layout and NineGridViewHolder, the header cover uses MessageNotifyViewHolder, and footer and
 * empty rows get holders with nothing to bind. Both listener-aware holders receive the
 * MainFeedListener when created, so clicks inside a row reach the host.
 */
package io.rongcloud.moment.kit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.viewholder.BaseViewHolder;
import io.rongcloud.moment.kit.adapter.viewholder.EmptyViewHolder;
import io.rongcloud.moment.kit.adapter.viewholder.MessageNotifyViewHolder;
import io.rongcloud.moment.kit.adapter.viewholder.NineGridViewHolder;
import io.rongcloud.moment.kit.adapter.viewholder.PlaceholderViewHolder;
import io.rongcloud.moment.kit.views.PraiseCommentPopup;
import io.rongcloud.moment.lib.model.repo.FeedRepo;

import java.util.ArrayList;
import java.util.List;

public class MainFeedAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this with the caller's own list, so the caller's edits show here
     * once it notifies the adapter.
     */
    private List<FeedRowState> items = new ArrayList<>();
    private MainFeedListener listener;

    public MainFeedAdapter(List<FeedRowState> items, MainFeedListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Returns null instead of throwing for positions outside 0..size-1, e.g. -1
     * (RecyclerView.NO_POSITION) or an index left stale by a removal.
     */
    public FeedRepo getItem(int position) {
        if (position < items.size() && position >= 0) {
            return items.get(position).getFeedRepo();
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's stored value is the view type itself, so rows with equal values share recycled
        // holders.
        return items.get(position).getPosition();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The same value picks the cast below, which matches the holder onCreateViewHolder made
        // for this type.
        int viewType = items.get(i).getPosition();
        switch (ItemType.getItemType(viewType)) {
            case TYPE_TEXT:
                ((NineGridViewHolder) viewHolder).bind(items.get(i));
                break;
            case TYPE_IMAGE:
                ((NineGridViewHolder) viewHolder).bind(items.get(i));
                break;
            case TYPE_VIDEO:
                ((NineGridViewHolder) viewHolder).bind(items.get(i));
                break;
            case TYPE_TEXT_AND_IMAGE:
                ((NineGridViewHolder) viewHolder).bind(items.get(i));
                break;
            // Header rows have to be FeedRowWithText, or this cast throws ClassCastException.
            case TYPE_HEADER_COVER:
                ((MessageNotifyViewHolder) viewHolder).bind((FeedRowWithText) items.get(i));
                break;
            // Footer and empty rows carry no data to bind.
            case TYPE_FOOTER_COVER:
                break;
            case TYPE_EMPTY:
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        switch (ItemType.getItemType(viewType)) {
            case TYPE_TEXT:
            case TYPE_IMAGE:
            case TYPE_VIDEO:
            case TYPE_TEXT_AND_IMAGE:
                View feedRootView = inflater.inflate(R.layout.rcm_item_layout_feed, viewGroup, false);
                NineGridViewHolder feedHolder = new NineGridViewHolder(feedRootView);
                // The listener is attached once per holder, not on every bind.
                feedHolder.setListener(listener);
                viewHolder = feedHolder;
                break;
            case TYPE_HEADER_COVER:
                View headerRootView = inflater.inflate(R.layout.rcm_item_layout_header_main, viewGroup, false);
                MessageNotifyViewHolder headerHolder = new MessageNotifyViewHolder(headerRootView);
                headerHolder.setListener(listener);
                viewHolder = headerHolder;

                break;
            case TYPE_FOOTER_COVER:
                View footerRootView = inflater.inflate(R.layout.rcm_item_layout_footer, viewGroup, false);
                viewHolder = new PlaceholderViewHolder(footerRootView);
                break;
            case TYPE_EMPTY:
                View emptyRootView = inflater.inflate(R.layout.rcm_item_layout_empty_feed, viewGroup, false);
                viewHolder = new EmptyViewHolder(emptyRootView);
                break;
            // Values outside the known types get the deleted-feed layout with a plain holder,
            // which the bind switch then leaves untouched.
            default:
                View deletedRootView = inflater.inflate(R.layout.rcm_item_layout_deleted, viewGroup, false);
                viewHolder = new BaseViewHolder(deletedRootView);
                break;
        }
        return viewHolder;
    }

    /**
     * Callbacks that the row holders fire toward the host screen.
     */
    public interface MainFeedListener {
        void onPraiseButtonClicked(int position);

        void onContainerItemClicked(int position, int action,String value);

        void onCommentButtonClicked(int position);

        void onPopUpWindowClicked(PraiseCommentPopup popup, int position);

        void onCoverClicked(View holder);

        void onCommentItemClicked(int position, String name, int id);

        void onContentLongClicked(String msg);

        void onContentExpandClick(int p,boolean flag);

        void onCommentItemLongClicked(String msg);

        void onHeaderPortraitClick();

        void onDeleteFeedClicked(int position);

        void onNameOrPortraitClicked(View holder, String userId);

        void onMessageUnReadClicked(int unreadCount);
    }
}
