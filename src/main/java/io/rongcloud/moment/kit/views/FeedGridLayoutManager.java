/*
 * Lets GridLayoutManager lay out the children, then moves each attached child into a square cell
 * of a fixed grid. A cell's side comes from the screen width, and rows and columns start at fixed
 * offsets. Dimensions are read once at construction, and the context must be an Activity so its
 * display metrics can be read.
 */
package io.rongcloud.moment.kit.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.rongcloud.moment.R;

public class FeedGridLayoutManager extends GridLayoutManager {
    // 左边距
    private int leftOffset;
    private int topOffset;
    // 条目像素宽度
    private int itemWidth;
    // 条目间的间距
    private int itemSpacing;
    // 列数
    private int spanCount;

    public FeedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        initDimensions(context);
    }

    public FeedGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        initDimensions(context);
    }

    public FeedGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDimensions(context);
    }

    private void initDimensions(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Cell width assumes four columns across 80% of the screen, whatever spanCount is; at 1080
        // px wide with 24 px spacing, (864 − 96) / 4 = 192 px.
        itemSpacing = context.getResources().getDimensionPixelOffset(R.dimen.moment_dimens_size_8);
        // 条目实际宽度计算
        itemWidth = (int) ((displayMetrics.widthPixels * 0.8f - itemSpacing * 4) / 4f);
        topOffset = context.getResources().getDimensionPixelOffset(R.dimen.moment_dimens_size_160);
        leftOffset = context.getResources().getDimensionPixelOffset(R.dimen.moment_dimens_size_18);
        // Read once here, so a later setSpanCount does not change where cells are placed.
        spanCount = getSpanCount();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // 重写布局子视图方法,指定条目布局位置
        int itemCount = getItemCount();
        // Child index i is treated as grid position i; getChildAt returns null past the attached
        // children, and those positions are skipped.
        for (int i = 0; i < itemCount; i++) {
            View itemView = getChildAt(i);
            // 根据位置计算实际布局位置
            int left = leftOffset + (i % spanCount) * itemWidth + (i % spanCount) * itemSpacing;
            int top = topOffset + (i / spanCount) * itemWidth + (i / spanCount) * itemSpacing;
            // 调用该方法,挨个指定子视图 Item 布局
            if (itemView != null) {
                itemView.layout(left, top, left + itemWidth, top + itemWidth);
            }
        }
    }
}
