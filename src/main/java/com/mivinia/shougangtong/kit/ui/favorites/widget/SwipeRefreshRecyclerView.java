/*
 * Wraps the set adapter in a HeaderFooterAdapter so that header and footer views sit around the
 * caller's items, and notices when the last item comes into view to start loading more. Header and
 * footer views are kept in local lists, so they can be added before or after setAdapter; each new
 * wrapper is filled from those lists. Changes in the wrapped adapter reach the wrapper through a
 * registered observer that shifts positions past the headers. The scroll callback calls loadMore.
 * The caller must then answer with onLoadComplete or onLoadError, which clear the loading flag and
 * update a LoadingView footer added at construction. Click listeners must be set before
 * setAdapter, and they are wrapped so that callers receive positions in their own adapter.
 */
package com.mivinia.shougangtong.kit.ui.favorites.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mivinia.shougangtong.kit.R;

import java.util.ArrayList;
import java.util.List;

public class SwipeRefreshRecyclerView extends RecyclerView {

    /**
     * Null until setAdapter gets a non-null adapter; while null the header and footer counts read
     * as 0.
     */
    private HeaderFooterAdapter headerFooterAdapter;
    /**
     * Stored already wrapped; handed to the adapter wrapper only inside setAdapter.
     */
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    // Forwards changes of the wrapped adapter, shifted past the header rows
    private AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            headerFooterAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // With 2 headers, a change at wrapped position 3 is reported at wrapper position 5.
            int start = positionStart + getHeaderItemCount();
            headerFooterAdapter.notifyItemRangeChanged(start, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            int start = positionStart + getHeaderItemCount();
            headerFooterAdapter.notifyItemRangeInserted(start, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int start = fromPosition + getHeaderItemCount();
            int end = toPosition + getHeaderItemCount();
            headerFooterAdapter.notifyItemMoved(start, end);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            int start = positionStart + getHeaderItemCount();
            headerFooterAdapter.notifyItemRangeRemoved(start, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            int start = positionStart + getHeaderItemCount();
            headerFooterAdapter.notifyItemRangeChanged(start, itemCount, payload);
        }
    };

    private LoadChangeListener loadChangeListener;
    private OnLoadMoreListener loadMoreListener;

    /**
     * Outlive any single wrapper and are replayed into each new one by setAdapter.
     */
    private List<View> headerViews = new ArrayList<>();
    private List<View> footerViews = new ArrayList<>();
    /**
     * -1 until the first scroll state change arrives.
     */
    private int scrollState = -1;
    /**
     * loading stops repeated scroll events from starting a second load; loadError blocks loadMore
     * until onLoadComplete clears it.
     */
    private boolean loading = false, loadError = false, hasMore = true, loadMoreEnabled = false;

    public SwipeRefreshRecyclerView(Context context) {
        this(context,null);
    }

    public SwipeRefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The other constructors delegate here, so every instance starts with the LoadingView as its
     * first footer and as its load listener.
     */
    public SwipeRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        init(context);
    }

    private void init(Context context) {
        LoadingView loadingView = new LoadingView(context);
        addFooterView(loadingView);
        setLoadChangeListener(loadingView);
    }

    /**
     * Always recorded in the list; also pushed into the live wrapper when an adapter is already
     * set.
     */
    public void addFooterView(View footerView) {
        this.footerViews.add(footerView);

        if (headerFooterAdapter != null) {
            headerFooterAdapter.appendFooterView(footerView);
        }
    }

    public void removeFooterView(View footerView) {
        this.footerViews.remove(footerView);

        if (headerFooterAdapter != null) {
            headerFooterAdapter.removeFooterView(footerView);
        }
    }

    public void addHeaderView(View headerView) {
        this.headerViews.add(headerView);

        if (headerFooterAdapter != null) {
            headerFooterAdapter.appendHeaderView(headerView);
        }
    }

    public void removeHeaderView(View headerView) {
        this.headerViews.remove(headerView);

        if (headerFooterAdapter != null) {
            headerFooterAdapter.removeHeaderView(headerView);
        }
    }

    public int getFooterItemCount() {
        if (headerFooterAdapter == null) {
            return 0;
        } else {
            return headerFooterAdapter.getFooterCount();
        }
    }

    /**
     * Used to convert between wrapper positions and positions in the caller's adapter.
     */
    public int getHeaderItemCount() {
        if (headerFooterAdapter == null) {
            return 0;
        } else {
            return headerFooterAdapter.getHeaderCount();
        }
    }

    /**
     * The item count comes from the wrapper, so it includes headers and footers. With 20 rows and
     * the last visible at 19, 20 == 19 + 1, so a drag or fling calls loadMore, but reaching idle
     * does not. GridLayoutManager extends LinearLayoutManager and takes the first branch.
     */
    @Override
    public void onScrollStateChanged(int state) {
        scrollState = state;
        LayoutManager manager = getLayoutManager();
        if(manager!=null&&manager instanceof LinearLayoutManager ) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
            int totalItemCount = layoutManager.getItemCount();
            if(totalItemCount <= 0){
                return;
            }
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if(totalItemCount == lastVisibleItem +1) {
                if (scrollState == RecyclerView.SCROLL_STATE_SETTLING || scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    loadMore();
                }
            }
        }else if(manager!=null&&manager instanceof StaggeredGridLayoutManager){
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) manager;
            int totalItemCount = layoutManager.getItemCount();
            if(totalItemCount <= 0){
                return;
            }
            int[] lastVisibleItems = layoutManager.findLastCompletelyVisibleItemPositions(null);
            // Uses the last entry of the per-span array of fully visible positions.
            int lastVisibleItem = lastVisibleItems[lastVisibleItems.length - 1];
            if(totalItemCount == lastVisibleItem +1) {
                if (scrollState == RecyclerView.SCROLL_STATE_SETTLING || scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    loadMore();
                }
            }
        }
    }

    /**
     * Positions here are wrapper positions, including headers.
     */
    public int getItemViewType(int position) {
        if (headerFooterAdapter == null) {
            return 0;
        } else {
            return headerFooterAdapter.getItemViewType(position);
        }
    }

    /**
     * An earlier error blocks all attempts until onLoadComplete.
     */
    private void loadMore() {
        if (loadError) {
            return;
        }

        // Fires only when not loading, hasMore is false and loadMoreEnabled is true; loading is
        // set first so later scroll events return early.
        if (!loading && !hasMore && loadMoreEnabled) {
            loading = true;

            if (loadChangeListener != null) {
                loadChangeListener.onLoading();
            }

            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }

        }
    }

    /**
     * Clears both loading and the error flag so the next scroll to the end can load again; the
     * listener, by default the LoadingView, hides.
     */
    public final void onLoadComplete(boolean hasMore, boolean loadMoreEnabled) {
        this.loading = false;
        this.loadError = false;
        this.hasMore = hasMore;
        this.loadMoreEnabled = loadMoreEnabled;

        if (loadChangeListener != null) {
            loadChangeListener.onLoadComplete(hasMore,loadMoreEnabled);
        }
    }

    /**
     * loadError stays set, so loadMore does nothing until onLoadComplete is called.
     */
    public void onLoadError(int error, String message) {
        this.loading = false;
        this.loadError = true;

        if (loadChangeListener != null) {
            loadChangeListener.onLoadError(error, message);
        }
    }

    /**
     * Replacing the listener stops the default LoadingView from reacting, though it stays in the
     * footer list.
     */
    public void setLoadChangeListener(LoadChangeListener loadChangeListener) {
        this.loadChangeListener = loadChangeListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * For a grid, headers and footers span the full row. Other positions go to the earlier lookup,
     * shifted to wrapped positions: with 3 spans and 1 header, position 0 gets 3 and position 4
     * asks the earlier lookup about 3.
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            GridLayoutManager gridLayout = (GridLayoutManager) layout;
            final GridLayoutManager.SpanSizeLookup lookup = gridLayout.getSpanSizeLookup();
            gridLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (headerFooterAdapter.isHeaderPosition(position) || headerFooterAdapter.isFooterPosition(position)) {
                        return gridLayout.getSpanCount();
                    }
                    if (lookup != null) {
                        return lookup.getSpanSize(position - getHeaderItemCount());
                    }
                    return 1;
                }
            });
        }

        super.setLayoutManager(layout);
    }


    /**
     * Builds a new wrapper on every call and unregisters the observer from the previous wrapped
     * adapter, so old changes stop being forwarded. A null adapter clears the wrapper and passes
     * null to super.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (headerFooterAdapter != null) {
            headerFooterAdapter.getWrappedAdapter().unregisterAdapterDataObserver(dataObserver);
        }

        if (adapter == null) {
            this.headerFooterAdapter = null;
        } else {
            adapter.registerAdapterDataObserver(dataObserver);
            headerFooterAdapter = new HeaderFooterAdapter(getContext(), adapter);

            headerFooterAdapter.setOnItemClickListener(itemClickListener);
            headerFooterAdapter.setOnItemLongClickListener(itemLongClickListener);

            if (headerViews.size() > 0) {
                for (View view : headerViews) {
                    headerFooterAdapter.addHeaderView(view);
                }
            }

            if (footerViews.size() > 0) {
                for (View view : footerViews) {
                    headerFooterAdapter.addFooterView(view);
                }
            }
        }

        super.setAdapter(headerFooterAdapter);
    }

    public Adapter getOriginAdapter() {
        if (headerFooterAdapter == null) {
            return null;
        }
        return headerFooterAdapter.getWrappedAdapter();
    }

    /**
     * Null is ignored, so a listener cannot be cleared this way; after setAdapter this throws
     * IllegalStateException because the listener reaches the wrapper only inside setAdapter.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        if (listener == null) {
            return;
        }

        checkAdapterNotSet("Cannot set item click listener, setAdapter has already been called.");
        this.itemClickListener = new ItemClickWrapper(this,listener);
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        if (listener == null) {
            return;
        }

        checkAdapterNotSet("Cannot set item long click listener, setAdapter has already been called.");
        itemLongClickListener = new ItemLongClickWrapper(this,listener);
    }

    private void checkAdapterNotSet(String message) {
        if (headerFooterAdapter != null) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Subtracts the header count: with 2 headers, position 5 reaches the listener as 3, and header
     * positions 0 and 1 become negative and are dropped.
     */
    private static class ItemClickWrapper implements ItemClickListener {
        private ItemClickListener listener;
        private SwipeRefreshRecyclerView recyclerView;

        public ItemClickWrapper(SwipeRefreshRecyclerView recyclerView,ItemClickListener listener){
            this.recyclerView = recyclerView;
            this.listener = listener;
        }
        @Override
        public void onItemClick(View view, int position) {
            int pos = position - recyclerView.getHeaderItemCount();
            if (pos >= 0) {
                listener.onItemClick(view, pos);
            }
        }
    }

    private static class ItemLongClickWrapper implements ItemLongClickListener {
        private ItemLongClickListener listener;
        private SwipeRefreshRecyclerView recyclerView;

        public ItemLongClickWrapper(SwipeRefreshRecyclerView recyclerView, ItemLongClickListener listener){
            this.recyclerView = recyclerView;
            this.listener = listener;
        }
        @Override
        public void onItemLongClick(View view, int position) {
            int pos = position - recyclerView.getHeaderItemCount();
            if (pos >= 0) {
                listener.onItemLongClick(view, pos);
            }
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Told about each load-more cycle; the default implementation is LoadingView.
     */
    public interface LoadChangeListener {
        void onLoading();
        void onLoadComplete(boolean hasMore, boolean loadEnable);
        void onLoadError(int errorCode, String message);
    }

    /**
     * Starts hidden, becomes visible once loadMore starts, and hides again on completion or error.
     */
    final static class LoadingView extends LinearLayout implements LoadChangeListener {
        public LoadingView(Context context) {
            super(context);
            // Inflates the layout directly into this LinearLayout as its children.
            LinearLayout.inflate(context, R.layout.rce_swipe_refresh_view, this);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER);
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            setVisibility(View.GONE);
        }

        @Override
        public void onLoading() {
            setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadComplete(boolean hasMore, boolean loadEnable) {
            setVisibility(View.GONE);
        }

        @Override
        public void onLoadError(int errorCode, String message) {
            setVisibility(View.GONE);
        }
    }
}
