package cn.rongcloud.searchx;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A result fragment whose list SearchResultAdapter draws: the adapter asks it for the rows.
 */
public interface SearchResultSupportFragment {
    int getItemCount();

    int getItemViewType(int position);

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    String getKeyword();

    void setKeyword(String keyword);
}
