/*
 * Adapter for a list of history messages that can end with "load more" footer rows. init must run
 * before anything else, because it creates the backing list that the other methods read and
 * change. Each HistoryMsgData is shown either as a message row or as a footer row, depending on
 * its footView flag. Only message rows are bound with data and click listeners.
 */
package io.rongcloud.moment.kit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.viewholder.HistoryMsgViewHolder;
import io.rongcloud.moment.kit.adapter.viewholder.HistoryViewHolder;
import io.rongcloud.moment.kit.views.NpaLinearLayoutManager;
import io.rongcloud.moment.lib.model.HistoryMsgData;
import io.rongcloud.moment.lib.model.repo.FeedRepo;
import io.rongcloud.moment.lib.model.repo.HistoryMsgRepo;

import java.util.ArrayList;
import java.util.List;

public class HistoryMsgAdapter extends RecyclerView.Adapter {

    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_FOOTER = 1;

    private Context context;
    private List<HistoryMsgData> data;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener longClickListener;
    private NpaLinearLayoutManager layoutManager;
    private boolean transparentBackground;

    /**
     * Sets up a new empty list every time it is called, so calling it again drops any existing
     * rows without notifying.
     */
    public void init(Context context, boolean transparentBackground, NpaLinearLayoutManager layoutManager) {
        this.context = context;
        this.data = new ArrayList<>();
        this.transparentBackground = transparentBackground;
        this.layoutManager = layoutManager;
    }

    public void removeItem(int position) {
        // Ignores positions outside 0 to size-1 instead of throwing.
        if (position >= 0 && position <= data.size() - 1) {
            data.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        if (this.data != null) {
            this.data.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Removes every null or footer entry. The i-- step checks the same index again, because
     * removing an element shifts the next one into it. For example, with [msg, foot, foot] both
     * footers are removed. Without i-- the second footer would be skipped.
     */
    public void removeFootViews() {
        if (getItemCount() == 0) {
            return;
        }
        boolean needNotify = false;
        for (int i = 0; i < data.size(); i++) {
            HistoryMsgData repo = data.get(i);
            if (repo == null || repo.isFootView()) {
                data.remove(repo);
                needNotify = true;
                i--;
            }
        }
        if (needNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        HistoryMsgData repo = data.get(position);
        // A null entry here would throw, so only removeFootViews removes nulls.
        if (repo.isFootView()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_MESSAGE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders get no data. Message holders get their item and the current listeners on
        // every bind, so listener changes take effect as rows are rebound.
        if (holder instanceof HistoryMsgViewHolder) {
            HistoryMsgViewHolder viewHolder = (HistoryMsgViewHolder) holder;
            viewHolder.bind(data.get(position));
            viewHolder.setItemClickListener(itemClickListener);
            viewHolder.setItemLongClickListener(longClickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_MESSAGE) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.rcm_item_layout_history_msg, parent, false);
            viewHolder = new HistoryMsgViewHolder(itemView);
        } else if (viewType == TYPE_FOOTER) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.rcm_item_layout_history_more, parent, false);
            viewHolder = new HistoryViewHolder(itemView);
        }
        // The transparent selector background applies only to message rows, never to the footer.
        if (transparentBackground && viewHolder instanceof HistoryMsgViewHolder) {
            viewHolder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rcm_transparent_bg_selector_item));
        }
        return viewHolder;
    }


    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not affect the adapter.
     */
    public void setData(List<HistoryMsgData> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends a footer entry and scrolls it to the top of the viewport through the stored layout
     * manager. The layout manager is null unless init was given one.
     */
    public void addFootView() {
        HistoryMsgData view = new HistoryMsgData();
        view.setFootView(true);
        data.add(view);
        notifyDataSetChanged();
        layoutManager.scrollToPositionWithOffset(data.size() - 1, 0);
    }

    public void appendData(List<HistoryMsgData> list) {
        this.data.addAll(list);
        notifyDataSetChanged();
    }

    public HistoryMsgData getItem(int position) {
        return data.get(position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public interface OnItemClickListener {
        void onItemClicked(FeedRepo repo);
    }

    public interface OnItemLongClickListener {
        void onItemLongClicked(FeedRepo feedRepo, HistoryMsgRepo repo, int position);
    }

}
