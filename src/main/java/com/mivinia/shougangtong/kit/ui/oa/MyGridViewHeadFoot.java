package com.mivinia.shougangtong.kit.ui.oa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scrolling page with a head view, a drag-to-reorder four-column grid laid out at full height,
 * and a foot view. While an item is dragged the page does not scroll, and the listener is told.
 */
public class MyGridViewHeadFoot extends ScrollView implements DragGridView.OnItemChangeListener, DragGridView.ScrollLockListener {

    /** Told each time the dragged item passes over another cell. */
    public interface OnPositionChangeListener {
        void onChange(int from, int to);
    }

    /** Told false when a drag starts (page scrolling locked) and true when it ends. */
    public interface OnScrollLockListener {
        void isScrollingEnabled(boolean isEnable);
    }

    private final LinearLayout content;
    private final DragGridView grid;
    private OnPositionChangeListener positionChangeListener;
    private OnScrollLockListener scrollLockListener;
    private boolean scrollEnabled = true;

    public MyGridViewHeadFoot(Context context) {
        this(context, null);
    }

    public MyGridViewHeadFoot(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        grid = new FullHeightGridView(context);
        grid.setNumColumns(4);
        grid.setOnChangeListener(this);
        grid.setExternalTouchEvent(this);
        content.addView(grid, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addHeadView(View view) {
        content.addView(view, 0);
    }

    public void addFootView(View view) {
        content.addView(view);
    }

    public void setAdapter(AppGridAdapter adapter) {
        grid.setAdapter(adapter);
    }

    public void setExternalTouchEvent(OnScrollLockListener listener) {
        this.scrollLockListener = listener;
    }

    public void setOnChangeListener(OnPositionChangeListener listener) {
        this.positionChangeListener = listener;
    }

    @Override
    public void onChange(int from, int to) {
        if (positionChangeListener != null) {
            positionChangeListener.onChange(from, to);
        }
    }

    @Override
    public void isScrollingEnabled(boolean isEnable) {
        scrollEnabled = isEnable;
        if (scrollLockListener != null) {
            scrollLockListener.isScrollingEnabled(isEnable);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    /** The drag grid measured at the height of all its rows, so the page scrolls instead of the grid. */
    private static class FullHeightGridView extends DragGridView {
        FullHeightGridView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }
}
