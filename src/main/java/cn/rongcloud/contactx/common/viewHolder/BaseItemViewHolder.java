package cn.rongcloud.contactx.common.viewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of the contact lists; the adapter hands each row its item value through update.
 */
public abstract class BaseItemViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void update(T itemValue);
}
