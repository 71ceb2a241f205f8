// Stand-in for the IM UI kit's HackyViewPagerMain: the main screen's ViewPager whose swiping can be turned off.
package io.rong.imkit.plugin.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HackyViewPagerMain extends ViewPager {
    private boolean scroll = true;

    public HackyViewPagerMain(Context context) { super(context); }
    public HackyViewPagerMain(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setScroll(boolean scroll) { this.scroll = scroll; }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try { return scroll && super.onInterceptTouchEvent(ev); } catch (IllegalArgumentException e) { return false; }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try { return scroll && super.onTouchEvent(ev); } catch (IllegalArgumentException e) { return false; }
    }
}
