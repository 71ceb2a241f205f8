/*
 * ScrollView that logs each canScrollVertically query and its direction at error level, and
 * otherwise behaves as a plain ScrollView.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Logged on every call, then passed unchanged to the parent.
        Log.e("canScrollVertically","direction"+direction);
        return  super.canScrollVertically(direction);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
