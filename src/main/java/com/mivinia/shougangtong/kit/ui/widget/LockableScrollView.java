/*
 * A ScrollView whose scrolling can be switched off, and which reports its scroll position to a
 * listener. It reports on each touch event and again while a fling settles after the finger lifts.
 * On ACTION_UP a handler polls getScrollY every 5 ms for as long as the value keeps changing, so
 * the listener also receives the final resting position.
 */
package com.mivinia.shougangtong.kit.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {

    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    private boolean scrollingEnabled = true;

    private ScrollListener scrollListener;

    private int lastScrollY;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When locked, the view never intercepts, so child views keep receiving drag gestures.
        if (!scrollingEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reports the position on every touch event, before the action is handled, so the value is
        // the one from before this event scrolls.
        if (scrollListener != null) {
            lastScrollY = getScrollY();
            scrollListener.onScrollChanged(lastScrollY);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Starts the settle polling. It runs on ACTION_UP even when scrolling is locked.
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_DOWN: {
                if (scrollingEnabled) {
                    return super.onTouchEvent(ev);
                } else {
                    // Returning false on ACTION_DOWN turns the gesture down, so the later move
                    // events of that gesture are not sent to this view.
                    return scrollingEnabled;
                }
            }
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    public interface ScrollListener {
        void onScrollChanged(int scrollY);
    }

    //scroll stop callback
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler works on the Looper of the thread that creates the view.
            int scrollY = LockableScrollView.this.getScrollY();

            // Polling is rescheduled while the position differs from the last poll, and stops once
            // two polls 5 ms apart agree. The listener is still called on that final, unchanged
            // poll.
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
            }
            if (scrollListener != null) {
                scrollListener.onScrollChanged(scrollY);
            }

        }
    };
}
