package cn.rongcloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose height is set from outside (setCurrentPositionHeight) to fit the page being
 * shown, instead of filling its parent.
 */
public class CustomViewPager extends ViewPager {

    private int currentPositionHeight;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentPositionHeight(int height) {
        currentPositionHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (currentPositionHeight > 0) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(currentPositionHeight, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
