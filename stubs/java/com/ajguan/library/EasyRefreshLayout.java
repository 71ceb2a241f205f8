/*
 * A FrameLayout that keeps a hidden progress bar above its first other child and turns gestures
 * into listener calls. A downward drag begun where that child can scroll no further up becomes a
 * refresh, but only when released more than an eighth of the layout's height below its start. Once
 * a RecyclerView with a LinearLayoutManager scrolls down to within advanceCount items of its end,
 * the listener is asked to load more. Each request sets a flag that blocks a repeat until
 * refreshComplete() or loadMoreComplete() clears it.
 */
package com.ajguan.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for EasyRefreshLayout (not served): wraps a list; pulling down from the top (when the list can
 * scroll no further up) asks the listener to refresh, and scrolling near the end of a RecyclerView asks it
 * to load more. The caller ends either with refreshComplete() or loadMoreComplete().
 */
public class EasyRefreshLayout extends FrameLayout {

    /** Listener: onRefreshing() refresh, onLoadMore() load more. */
    public interface EasyEvent {
        void onRefreshing();

        void onLoadMore();
    }

    private EasyEvent listener;
    private int advanceCount;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private boolean dragging;
    private final int touchSlop;
    private final ProgressBar indicator;
    private RecyclerView attached;

    public EasyRefreshLayout(Context context) {
        this(context, null);
    }

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicator = new ProgressBar(context);
        indicator.setVisibility(GONE);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void addEasyEvent(EasyEvent listener) {
        this.listener = listener;
    }

    /** Load more starts this many items before the end of the list. */
    public void setAdvanceCount(int count) {
        this.advanceCount = count;
    }

    /** Refresh finished. */
    public void refreshComplete() {
        refreshing = false;
        indicator.setVisibility(GONE);
    }

    /** Load more finished. */
    public void loadMoreComplete() {
        loadingMore = false;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != indicator) return getChildAt(i);
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        indicator.bringToFront();
        View content = content();
        if (content instanceof RecyclerView && content != attached) {
            attached = (RecyclerView) content;
            attached.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    if (dy <= 0 || loadingMore || refreshing || listener == null) return;
                    RecyclerView.Adapter<?> adapter = rv.getAdapter();
                    if (!(rv.getLayoutManager() instanceof LinearLayoutManager) || adapter == null) return;
                    int last = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                    if (last >= adapter.getItemCount() - 1 - advanceCount) {
                        loadingMore = true;
                        listener.onLoadMore();
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && ev.getY() - downY > touchSlop && content != null && !content.canScrollVertically(-1)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) return true;
        if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            if (action == MotionEvent.ACTION_UP && ev.getY() - downY > getHeight() / 8f && listener != null && !refreshing) {
                refreshing = true;
                indicator.setVisibility(VISIBLE);
                listener.onRefreshing();
            }
            return true;
        }
        return dragging || super.onTouchEvent(ev);
    }
}
