package cn.rongcloud.searchx.viewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gap row between the modules of the search summary.
 */
public class DividerItemViewHolder extends RecyclerView.ViewHolder {

    public DividerItemViewHolder(View itemView) {
        super(itemView);
    }
}
