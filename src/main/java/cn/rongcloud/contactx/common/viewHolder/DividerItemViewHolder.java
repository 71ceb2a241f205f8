package cn.rongcloud.contactx.common.viewHolder;

import android.view.View;

/**
 * Divider row between groups of a contact list; it shows no value.
 */
public class DividerItemViewHolder extends BaseItemViewHolder<Object> {

    public DividerItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void update(Object itemValue) {
    }
}
