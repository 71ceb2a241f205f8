/*
 * Shows an adapter's items as a vertical stack of child views, one per item, and reports which
 * child was touched or clicked. setAdapter resets the layout. The next onMeasure creates children
 * through populateChildren, reusing views weakly cached by index in childRefs. The next onLayout
 * binds data and click listeners to them. After that, a private observer drives updates:
 * notifyDataSetChanged adds or trims children and rebinds all of them, while notifyItemChanged
 * rebinds one cached view. setAdapter must run before the first measure, because measuring reads
 * the adapter.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.database.Observable;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Layout used to display a list of comments.
 * It reuses added subViews as much as possible and provides functions like item update.
 */
public class CommentLayout extends LinearLayout {
    // Used to cache subViews
    private List<WeakReference<View>> childRefs = new ArrayList<>();

    private Adapter adapter;

    /**
     * Called from two paths: onTouchEvent, for any touch that lands on a child, and each child's
     * own click listener set in bindChildClickListeners.
     */
    private OnItemClickListener itemClickListener;

    private LayoutDataObserver dataObserver = new LayoutDataObserver();

    private boolean needsMeasureInit = true;

    private boolean needsLayoutInit = true;

    public CommentLayout(Context context) {
        this(context, null);
    }

    public CommentLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * Unlike the default addView, addViewInLayout does not request layout or invalidate this view
     * first, so populateChildren can add children while onMeasure is running; a child without
     * params gets the LinearLayout defaults.
     */
    @Override
    public void addView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
        }
        addViewInLayout(child, getChildCount(), params);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Listeners and item data are bound only on the first layout pass after setAdapter. After
        // that, rebinding happens only through the adapter observer (refreshChildren).
        if (needsLayoutInit) {
            bindChildClickListeners();
            needsLayoutInit = false;
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are created only on the first measure after setAdapter. Later changes in item
        // count arrive through onChanged, not through measuring.
        if (needsMeasureInit) {
            populateChildren();
            needsMeasureInit = false;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        // Checks children from last to first; the first child whose on-screen rectangle contains
        // the raw point gets the event, for any action and not only a click.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int[] location = new int[2];
            child.getLocationOnScreen(location);
            Rect rect = new Rect(location[0], location[1], location[0] + child.getWidth(), location[1] + child.getHeight());
            if (rect.contains(x, y)) {
                boolean result = itemClickListener.onItemClick(child, i);
                // The result is true only when both agree; if the listener returns false,
                // super.onTouchEvent is not called at all and the event stays unconsumed.
                result = result && super.onTouchEvent(ev);
                return result;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Unregisters from the previous adapter so only one adapter drives this layout, and drops its
     * children, so the next measure and layout create and bind the new adapter's. The new
     * adapter must not be null.
     */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterObserver(dataObserver);
        }
        this.adapter = adapter;
        adapter.registerObserver(dataObserver);
        removeAllViews();
        childRefs.clear();
        needsMeasureInit = needsLayoutInit = true;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Returns the view cached for index, asking the adapter for a new one when the cache is too
     * short or the weak entry has been cleared.
     */
    private View obtainChildView(int index) {
        View result;
        if (index >= childRefs.size()) {
            // Pads the cache with nulls so set is valid; with 2 entries and index 4, nulls go in
            // at 2, 3 and 4, and then 4 is replaced.
            for (int i = childRefs.size(); i <= index; i++) {
                childRefs.add(null);
            }
            WeakReference<View> ref = new WeakReference<>(adapter.createView(this));
            childRefs.set(index, ref);
            result = ref.get();
        } else {
            // Reuse cached subView
            WeakReference<View> ref = childRefs.get(index);
            if (ref == null || ref.get() == null) {
                ref = new WeakReference<>(adapter.createView(this));
                childRefs.set(index, ref);
            }
            result = ref.get();
        }
        return result;
    }

    // Add or remove subViews
    private void populateChildren() {
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            // Only positions without a child yet get one, so existing children keep their views
            // and child i stays item i.
            if (i >= getChildCount()) {
                View subView = obtainChildView(i);
                addView(subView);
            }
        }
        // Trims surplus children from the end; with 5 children and a count of 3, children 3 and 4
        // are removed but stay in childRefs for reuse while still reachable.
        if (count < getChildCount()) {
            removeViews(count, getChildCount() - count);
        }
    }

    /**
     * Handles notifyDataSetChanged: it matches the child count to the adapter, then rebinds every
     * child, replacing the old click listeners.
     */
    private void refreshChildren() {
        populateChildren();
        bindChildClickListeners();
    }

    private void bindChildClickListeners() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View subView = getChildAt(i);
            // Copied so each listener reports the position its child had when bound; rebinding
            // after each data change keeps these positions current.
            final int p = i;
            subView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, p);
                }
            });
            adapter.bindView(i, subView);
        }
    }

    private class LayoutDataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            refreshChildren();
        }

        @Override
        public void onItemChanged(int position) {
            // position must be below childRefs.size() or get throws; a slot whose view was never
            // made or has been collected is skipped without error.
            WeakReference<View> ref = childRefs.get(position);
            View subView = ref != null ? ref.get() : null;
            if (subView != null) {
                adapter.bindView(position, subView);
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * Added subView OnClick callback.
         * @param child the touched subView.
         * @param index its index.
         * @return false to leave the touch event unconsumed by this CommentLayout.
         */
        boolean onItemClick(View child, int index);
    }

    /**
     * createView supplies an unbound row view, bindView fills a row with the item at index, and
     * getItemCount sets how many rows exist; notifyItemChanged only rebinds one row, so a change
     * in count needs notifyDataSetChanged.
     */
    public static abstract class Adapter {
        private AdapterDataObservable observable = new AdapterDataObservable();

        public void registerObserver(AdapterDataObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterObserver(AdapterDataObserver observer) {
            observable.unregisterObserver(observer);
        }

        public void notifyItemChanged(int position) {
            observable.dispatchItemChanged(position);
        }

        public void notifyDataSetChanged() {
            observable.dispatchDataSetChanged();
        }

        protected abstract View createView(ViewGroup container);

        protected abstract void bindView(int index, View subView);

        protected abstract int getItemCount();
    }

    /**
     * android.database.Observable throws on a null or already registered observer; setAdapter
     * avoids this by unregistering from the old adapter before registering.
     */
    private static class AdapterDataObservable extends Observable<AdapterDataObserver> {
        public void dispatchItemChanged(int position) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemChanged(position);
            }
        }

        public void dispatchDataSetChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }
    }

    private static abstract class AdapterDataObserver {
        public void onChanged() {
            // do nothing.
        }

        public void onItemChanged(int position) {
            // do nothing.
        }
    }
}
