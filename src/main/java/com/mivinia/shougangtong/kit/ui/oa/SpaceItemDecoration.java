/*
 * Adds a fixed gap below every RecyclerView row, the last one included, by setting only the bottom
 * offset. The height is used as given, in pixels.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spaceHeight;

    public SpaceItemDecoration(int spaceHeight) {
        this.spaceHeight = spaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = spaceHeight;
    }
}
