/*
 * A ScrollView that reports its scroll position to a listener on each touch event and while a
 * fling settles. After the finger lifts, a handler polls getScrollY every 5 ms until the value
 * stops changing, and it reports each poll, including the final unchanged one.
 */
package com.mivinia.shougangtong.kit.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PinScrollView extends ScrollView {
    private ScrollListener scrollListener;
    private int lastScrollY;

    public PinScrollView(Context context) {
        // Both shorter constructors chain to the three-argument one, passing defStyle 0.
        this(context, null);
    }

    public PinScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reports before super handles the event, so the value is the position from before this
        // event scrolls.
        if (scrollListener != null) {
            lastScrollY = this.getScrollY();
            scrollListener.onScrollChanged(lastScrollY);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Starts the settle polling that the handler keeps going.
            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        void onScrollChanged(int scrollY);
    }

    //scroll stop callback
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler runs on the Looper of the thread that creates the view.
            int scrollY = PinScrollView.this.getScrollY();
            // Polling is rescheduled only while the position keeps changing, so it stops once two
            // polls 5 ms apart match.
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
