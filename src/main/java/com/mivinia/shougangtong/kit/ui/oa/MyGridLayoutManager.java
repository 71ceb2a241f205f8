/*
 * GridLayoutManager whose vertical scrolling can be switched off at run time through
 * setScrollEnabled.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class MyGridLayoutManager extends GridLayoutManager {

    //是否可以滑动
    private boolean scrollEnabled = true;

    public void setScrollEnabled(boolean scrolle) {
        scrollEnabled = scrolle;
    }

    public MyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //禁止滑动时不允许纵向滚动
    @Override
    public boolean canScrollVertically() {

        // Both conditions must hold, so a horizontal layout still reports no vertical scrolling
        // even when the flag is on. The flag is read on every call, so a change applies to the
        // next scroll.
        return scrollEnabled && super.canScrollVertically();

    }

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
