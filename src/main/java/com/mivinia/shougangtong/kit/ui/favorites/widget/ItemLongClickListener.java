package com.mivinia.shougangtong.kit.ui.favorites.widget;

import android.view.View;

/**
 * Long click on an item of a SwipeRefreshRecyclerView, by adapter position.
 */
public interface ItemLongClickListener {
    void onItemLongClick(View view, int position);
}
