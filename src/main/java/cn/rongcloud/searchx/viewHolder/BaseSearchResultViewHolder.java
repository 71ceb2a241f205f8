package cn.rongcloud.searchx.viewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a search result row. The result lists put their click listeners on getItemView(),
 * which is the whole row unless a subclass picks a part of it with setItemView (e.g. the "next
 * level" button of a checkable row, whose row click toggles the check instead).
 */
public class BaseSearchResultViewHolder extends RecyclerView.ViewHolder {

    private View clickView;

    public BaseSearchResultViewHolder(View itemView) {
        super(itemView);
        clickView = itemView;
    }

    public View getItemView() {
        return clickView;
    }

    protected void setItemView(View view) {
        clickView = view;
    }
}
