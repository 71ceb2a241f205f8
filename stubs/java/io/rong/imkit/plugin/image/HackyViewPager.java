// Stand-in for the IM UI kit's HackyViewPager: a ViewPager that ignores the multi-touch errors of zoomable pages.
package io.rong.imkit.plugin.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HackyViewPager extends ViewPager {
    public HackyViewPager(Context context) { super(context); }
    public HackyViewPager(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try { return super.onInterceptTouchEvent(ev); } catch (IllegalArgumentException e) { return false; }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try { return super.onTouchEvent(ev); } catch (IllegalArgumentException e) { return false; }
    }
}
