package com.mivinia.shougangtong.kit.ui.favorites.widget;

import android.view.View;

/**
 * Click on an item of a SwipeRefreshRecyclerView, by adapter position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
