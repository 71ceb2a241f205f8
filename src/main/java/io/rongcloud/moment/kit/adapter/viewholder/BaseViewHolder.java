/*
 * Row holder that keeps its item view in a package-visible field for subclasses here.
 */
package io.rongcloud.moment.kit.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    View rootView;
    public BaseViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }

}
