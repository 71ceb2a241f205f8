/*
 * Shows the fixed recent-contacts entry, which needs no bound data, and passes a click on to its
 * listener when one is set.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.view.View;

import cn.rongcloud.contactx.portal.OnRecentContactCategoryItemClickListener;

public class RecentContactCategoryItemViewHolder extends ContactBaseItemViewHolder<Object> {

    private OnRecentContactCategoryItemClickListener listener;

    public RecentContactCategoryItemViewHolder(View view) {
        super(view);
    }

    /**
     * Binding leaves the row's content unchanged whatever item value is passed.
     */
    @Override
    public void update(Object itemValue) {
    }

    @Override
    public void onClick(View view) {
        if (null != listener) {
            listener.onRecentContactCategoryItemClick();
        }
    }

    public void setOnRecentContactCategoryItemClickListener(OnRecentContactCategoryItemClickListener listener) {
        this.listener = listener;
    }
}
