/*
 * Hosts prebuilt View objects inside RecyclerView rows. onCreateViewHolder inflates
 * adapter_edit_word_recycle, and onBindViewHolder moves views[position] into that row's linear_ll
 * container. A View can have only one parent, so the view is detached from any previous parent
 * before it is added.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;

import java.util.List;

public class WordRecycleAdapter extends RecyclerView.Adapter<WordRecycleAdapter.ItemViewHolder> {
    Context context;
    List<View> views;

    class ItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;

        public ItemViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.linear_ll);
        }
    }

    public WordRecycleAdapter(Context context, List<View> views) {
        this.context = context;
        this.views = views;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        View view = views.get(position);
        // Clearing the container first means a reused row holds only the view for its current
        // position.
        holder.container.removeAllViews();
        // Without this step, addView would throw IllegalStateException for a view still attached
        // to another row.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        holder.container.addView(view);
    }

    @Override
    public int getItemCount() {
        // The row count follows the views list, so adding or removing views changes it directly.
        return views.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_edit_word_recycle, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);

        return holder;
    }
}
