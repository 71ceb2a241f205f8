/*
 * Feeds a RecyclerView with one user's moments page, using each FeedRowState's getPosition value
 * as the view type. Like the main feed, it maps that value through ItemType.getItemType in both
 * onCreateViewHolder and onBindViewHolder, but feed rows use SomeoneFeedViewHolder, the header
 * uses SomeoneHeaderViewHolder built with the user's id, and TYPE_YEAR rows get a YearViewHolder.
 * Feed holders receive the whole row list when created and again on each bind together with their
 * index, and both feed and header holders get the SomeoneFeedListener.
 */
package io.rongcloud.moment.kit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.viewholder.BaseViewHolder;
import io.rongcloud.moment.kit.adapter.viewholder.EmptyViewHolder;
import io.rongcloud.moment.kit.adapter.viewholder.PlaceholderViewHolder;
import io.rongcloud.moment.kit.adapter.viewholder.SomeoneFeedViewHolder;
import io.rongcloud.moment.kit.adapter.viewholder.SomeoneHeaderViewHolder;
import io.rongcloud.moment.kit.adapter.viewholder.YearViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SomeoneFeedAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this with the caller's own list, so the caller's edits show here
     * once it notifies the adapter.
     */
    private List<FeedRowState> items = new ArrayList<>();
    private SomeoneFeedListener listener;
    /**
     * Id of the user whose page this is; it is passed only to the header holder.
     */
    private String userId;

    public SomeoneFeedAdapter(List<FeedRowState> items, String userId, SomeoneFeedListener listener) {
        this.items = items;
        this.userId = userId;
        this.listener = listener;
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
        int viewType = items.get(i).getPosition();
        switch (ItemType.getItemType(viewType)) {
            case TYPE_TEXT:
                ((SomeoneFeedViewHolder) viewHolder).bind(i,items.get(i), items);
                break;
            case TYPE_IMAGE:
                ((SomeoneFeedViewHolder) viewHolder).bind(i,items.get(i), items);
                break;
            case TYPE_VIDEO:
                ((SomeoneFeedViewHolder) viewHolder).bind(i,items.get(i), items);
                break;
            case TYPE_TEXT_AND_IMAGE:
                ((SomeoneFeedViewHolder) viewHolder).bind(i,items.get(i), items);
                break;
            // Header rows have to be FeedRowWithText, or this cast throws ClassCastException.
            case TYPE_HEADER_COVER:
                ((SomeoneHeaderViewHolder) viewHolder).bind((FeedRowWithText) items.get(i));
                break;
            case TYPE_YEAR:
                ((YearViewHolder) viewHolder).bind(items.get(i));
                break;
            // Empty rows have nothing to bind, and footer rows fall through to the default case
            // and stay untouched.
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
                View feedRootView = inflater.inflate(R.layout.rcm_item_layout_someone_feed, viewGroup, false);
                // The holder gets the same list object that the adapter reads from, plus the
                // listener.
                viewHolder = new SomeoneFeedViewHolder(feedRootView,items,listener);
                break;
            case TYPE_HEADER_COVER:
                View headerRootView = inflater.inflate(R.layout.rcm_item_layout_header_someone, viewGroup, false);
                viewHolder = new SomeoneHeaderViewHolder(headerRootView, userId ,listener);
                break;
            case TYPE_FOOTER_COVER:
                View footerRootView = inflater.inflate(R.layout.rcm_item_layout_footer, viewGroup, false);
                viewHolder = new PlaceholderViewHolder(footerRootView);
                break;
            case TYPE_YEAR:
                View yearRootView = inflater.inflate(R.layout.rcm_item_layout_someone_year, viewGroup, false);
                viewHolder = new YearViewHolder(yearRootView);
                break;
            case TYPE_EMPTY:
                View emptyRootView = inflater.inflate(R.layout.rcm_item_layout_empty_feed, viewGroup, false);
                viewHolder = new EmptyViewHolder(emptyRootView);
                break;
            // Values outside the known types get the deleted-feed layout with a plain holder that
            // binding never touches.
            default:
                View deletedRootView = inflater.inflate(R.layout.rcm_item_layout_deleted, viewGroup, false);
                viewHolder = new BaseViewHolder(deletedRootView);
                break;
        }
        return viewHolder;
    }

    /**
     * Callbacks that the feed and header holders fire toward the host screen.
     */
    public interface SomeoneFeedListener {
        void onItemClick(int position);

        void onCoverClicked(View holder );

        void onNameOrPortraitClicked(View holder, String userId);

        void onHeaderClicked();
    }
}
