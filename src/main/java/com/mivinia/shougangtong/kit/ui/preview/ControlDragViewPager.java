/*
 * Restricts a ViewPager so swipes cannot move past a leftLimit or rightLimit item.
 * dispatchTouchEvent records the down position, and onInterceptTouchEvent and onTouchEvent each
 * compare the new x with the last one to get the drag direction. A drag outward from a limit item
 * is left to child views or swallowed instead of paging. scrollTo can be switched off entirely
 * with setScrollEnabled.
 */
package com.mivinia.shougangtong.kit.ui.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import io.rong.imkit.plugin.image.HackyViewPager;

/**
 * 查看器中图片的viewpager
 */
public class ControlDragViewPager extends HackyViewPager {
    private float lastTouchX = -1;
    /**
     * Both limits start at 0, so until they are set, item 0 blocks drags in both directions.
     */
    private int leftLimit, rightLimit, leftOffset, rightOffset, clientWidth;
    private boolean scrollEnabled = true;

    public ControlDragViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getClientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    public void setLeftLimit(int leftLimit, int position) {
        this.leftLimit = leftLimit;
        // Pixel distance back to the left limit, e.g. position 5, leftLimit 2 and width 1080 give
        // 3240; clientWidth stays 0 until the first onMeasure.
        leftOffset = (position - leftLimit) * clientWidth;
    }

    public void setRightLimit(int rightLimit, int position) {
        this.rightLimit = rightLimit;
        rightOffset = (rightLimit - position) * clientWidth;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = ev.getX();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float deltaX = x - lastTouchX;
        lastTouchX = x;
        // A finger moving left (deltaX below 0) would page forward, so at the right limit the
        // gesture is not intercepted; the same holds for a rightward drag at the left limit.
        if ((getCurrentItem() == rightLimit && deltaX < 0) || (getCurrentItem() == leftLimit && deltaX > 0)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        clientWidth = getClientWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float deltaX = x - lastTouchX;
        lastTouchX = x;
        // In the same edge case the event is consumed here so the pager does not page, unless the
        // page has been dragged away from the limit item and is moving back toward it.
        int restX = getCurrentItem() * (getClientWidth() + getPageMargin());
        if ((getCurrentItem() == rightLimit && deltaX < 0 && getScrollX() >= restX)
                || (getCurrentItem() == leftLimit && deltaX > 0 && getScrollX() <= restX)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollEnabled) {
            super.scrollTo(x, y);
        }
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }
}
