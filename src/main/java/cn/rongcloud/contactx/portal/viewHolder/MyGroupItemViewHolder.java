/*
 * Binds the "My groups" row. update puts a String item value into the inherited title view, and
 * onClick passes a tap to the listener set with setOnMyGroupItemClickListener.
 */
package cn.rongcloud.contactx.portal.viewHolder;

import android.view.View;

import cn.rongcloud.contactx.portal.OnMyGroupItemClickListener;

/**
 * "My groups" row; its label comes with the item value, a tap goes to the listener.
 */
public class MyGroupItemViewHolder extends ContactBaseItemViewHolder<Object> {

    private OnMyGroupItemClickListener onMyGroupItemClickListener;

    public MyGroupItemViewHolder(View view) {
        super(view);
    }

    @Override
    public void update(Object itemValue) {
        // A value that is not a String, or a missing title view, leaves whatever text the recycled
        // holder showed before.
        if (titleTextView != null && itemValue instanceof String) {
            titleTextView.setText((String) itemValue);
        }
    }

    @Override
    public void onClick(View view) {
        // With no listener set, the tap is ignored.
        if (onMyGroupItemClickListener != null) {
            onMyGroupItemClickListener.onMyGroupItemClick();
        }
    }

    public void setOnMyGroupItemClickListener(OnMyGroupItemClickListener listener) {
        this.onMyGroupItemClickListener = listener;
    }
}
