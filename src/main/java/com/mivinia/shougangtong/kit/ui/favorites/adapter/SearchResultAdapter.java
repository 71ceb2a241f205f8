/*
 * Hands item count, view types, holder creation and binding to a SearchResultSupportFragment, so
 * that fragment owns both the result data and the holder logic.
 */
package com.mivinia.shougangtong.kit.ui.favorites.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.searchx.SearchResultSupportFragment;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SearchResultSupportFragment fragment;

    public SearchResultAdapter(SearchResultSupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // A null fragment gives a count of zero. RecyclerView then asks for no positions, so the
        // other methods are not reached.
        if (fragment == null) {
            return 0;
        }

        return fragment.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return fragment.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        fragment.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return fragment.onCreateViewHolder(parent, viewType);
    }
}
