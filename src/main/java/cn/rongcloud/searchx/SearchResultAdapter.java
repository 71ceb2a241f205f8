/*
 * Holds no rows of its own: every RecyclerView query goes to the SearchResultSupportFragment,
 * which owns the data. After that data changes, this adapter must still be notified for the list
 * to redraw.
 */
package cn.rongcloud.searchx;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Passes count, view type, holder creation and binding through to the result fragment.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final SearchResultSupportFragment fragment;

    public SearchResultAdapter(SearchResultSupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // With a null fragment the count is 0. RecyclerView then asks for no view types, holders
        // or bindings, so the other methods' unguarded calls are never reached.
        return fragment == null ? 0 : fragment.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return fragment.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return fragment.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        fragment.onBindViewHolder(holder, position);
    }
}
