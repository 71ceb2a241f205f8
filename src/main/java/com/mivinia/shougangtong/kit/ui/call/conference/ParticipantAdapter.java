/*
 * Feeds a RecyclerView with participant rows. setItems stores the caller's list as given and does
 * not notify, so the caller must refresh the view. onCreateViewHolder inflates a check-list row
 * and wraps it in a ParticipantViewHolder that captures the current remove listener, so set the
 * listener before rows are created. onBindViewHolder passes each item to its holder.
 */
package com.mivinia.shougangtong.kit.ui.call.conference;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;

import com.mivinia.shougangtong.kit.R;

import java.util.List;

public class ParticipantAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {
    private List<ParticipantItem> items;
    private RemoveListener listener;

    public void setItems(List<ParticipantItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setItems is called.
        return items == null ? 0 : items.size();
    }

    public void setRemoveListener(RemoveListener listener) {
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.rce_contactx_check_list_item, parent, false);
        return new ParticipantViewHolder(view, listener);
    }

    public static class ParticipantItem<T> {
        T value;
    }

    public interface RemoveListener {
        void onRemoveParticipantButtonClick(ParticipantItem item);
    }

    /**
     * Needs a non-null list that supports remove.
     */
    public void removeItem(ParticipantItem item) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            // Matches by reference rather than equals, so an equal but distinct item stays in the
            // list. Only the first match is removed, and nothing is notified when no item matches.
            if (items.get(i) == item) {
                items.remove(i);
                index = i;
                break;
            }
        }
        if(index != -1){
            notifyItemRemoved(index);
        }
    }
}
