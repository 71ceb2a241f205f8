/*
 * Adds equal gaps between the cells of a RecyclerView grid, computed from the item's column. With
 * includeEdge the outer edges get the full spacing; without it only the inner gaps do.
 */
package com.mivinia.shougangtong.kit.ui.skin;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格间距
 *
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private          int     spanCount;
    private          int     spacing;
    private          boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            // The left and right insets are shared across a row so that every column keeps the
            // same width. For example, with spanCount 3 and spacing 30, columns 0, 1 and 2 get
            // left/right insets of 30/10, 20/20 and 10/30, so each inner gap is 10+20=30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Without edges, the same sharing gives the same columns 0/20, 10/10 and 20/0, so the
            // outer sides stay flush.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
