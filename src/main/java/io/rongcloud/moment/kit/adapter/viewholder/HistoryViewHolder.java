/*
 * Row holder for history message data; its bind method leaves the wrapped view unchanged.
 */
package io.rongcloud.moment.kit.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.rongcloud.moment.lib.model.HistoryMsgData;

public class HistoryViewHolder extends RecyclerView.ViewHolder {
    public HistoryViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(HistoryMsgData data) {

    }

}
