/*
 * Renders WordAllItem apps in RecyclerView rows inflated from rce_adapter_newoa. Edit mode and the
 * existingItems list decide which rows show an add icon. During binding, the add icon shows only
 * when a listener is set, edit mode is on and the item's id is absent from existingItems; other
 * rows show a record-count badge instead. An update mark is shown independently. Taps go through
 * onItemClicked, whose rules depend on whether the context is MainActivity. setEditMode refreshes
 * the list, while setNewData and setExistingItems only swap references.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.lib.model.internal.WordAllItem;

import java.util.List;

/**
 * 应用列表的RecyclerView适配器
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {


    private boolean editMode = false;
    OnItemClickListener listener;
    Context context;
    List<WordAllItem> items;

    List<WordAllItem> existingItems;//在‘我的应用’存在的应用列表，编辑状态时不显示‘+’图标

    public AppListAdapter(Context context, List<WordAllItem> workAppItems) {
        this.items = workAppItems;
        this.context = context;
    }

    public void setExistingItems(List<WordAllItem> existingWordAppItems) {
        this.existingItems = existingWordAppItems;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only the reference is replaced and no notify call is made, so the caller must refresh the
     * adapter for the new items to appear.
     */
    public void setNewData(List<WordAllItem> datas) {
        this.items = datas;
    }

    /**
     * Matching is by id with equals, so each item in existingItems must have a non-null id. If no
     * existing list was set, no item counts as existing.
     */
    public boolean containsItem(WordAllItem appItem) {
        if (existingItems == null)
            return false;
        else
            Log.e("onBindViewHolder", "WordAllItem " + appItem.getId());
        for (WordAllItem item : existingItems) {
            if (item.getId().equals(appItem.getId()))
                return true;
        }
        return false;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.rce_adapter_newoa,
                viewGroup, false);
        AppViewHolder viewHolder = new AppViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AppViewHolder viewHolder, final int i) {
        // A holder marked non-recyclable is not reused for other positions, so each bound row
        // keeps its own views and click listener.
        viewHolder.setIsRecyclable(false);

        viewHolder.nameView.setText(items.get(i).getName());
        Glide.with(context).load(items.get(i).getIconUrl())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(viewHolder.iconView);
        final WordAllItem wordItem = items.get(i);
        // The add icon and the count badge never show together; the badge is considered only when
        // the add icon is hidden.
        if (listener != null && editMode && !containsItem(items.get(i))) {
            viewHolder.addIconView.setVisibility(View.VISIBLE);
            viewHolder.cornerMarkView.setVisibility(View.GONE);
        } else {
            viewHolder.addIconView.setVisibility(View.GONE);
            if (items.get(i).getRecordCount() > 0) {
                viewHolder.cornerMarkView.setVisibility(View.VISIBLE);
                // Counts are capped for display. For example, 150 shows "99+", 42 shows "42", and
                // 0 hides the badge.
                if (items.get(i).getRecordCount() > 99) {
                    viewHolder.cornerMarkView.setText("99+");
                } else {
                    viewHolder.cornerMarkView.setText(wordItem.getRecordCount() + "");
                }
            } else {
                viewHolder.cornerMarkView.setVisibility(View.GONE);
                // The text is cleared as well as hidden so an empty badge never keeps an old
                // number.
                viewHolder.cornerMarkView.setText("");
            }
        }


        // The update mark depends only on the item's flag, not on edit mode or the add icon.
        if (wordItem.isNeedUpdateResource()) {
            viewHolder.updateMarkView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.updateMarkView.setVisibility(View.GONE);
        }


        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is captured at bind time. If the list is replaced without a rebind,
                // the click reads the new list at that same index.
                onItemClicked(i);
            }
        });
    }

    public void onItemClicked(int pos) {
        // Inside MainActivity, any tap is reported whenever a listener exists. Elsewhere, a tap is
        // reported only in edit mode and only for items not in existingItems.
        if (context instanceof MainActivity) {
            if (listener != null)
                listener.onItemClick(OnItemClickListener.ACTION_CLICK, items.get(pos), pos);
        } else if (listener != null && !containsItem(items.get(pos)) && editMode) {
            listener.onItemClick(OnItemClickListener.ACTION_CLICK, items.get(pos), pos);
        }
    }


    public void setEditMode(boolean edit) {
        editMode = edit;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        ImageView addIconView;

        ImageView iconView;
        TextView nameView;
        TextView cornerMarkView;
        TextView updateMarkView;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.imageView);
            nameView = (TextView) itemView.findViewById(R.id.text);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_linear);
            addIconView = (ImageView) itemView.findViewById(R.id.image_add);
            cornerMarkView = (TextView) itemView.findViewById(R.id.tv_oa_app_corner_mark);
            updateMarkView = (TextView) itemView.findViewById(R.id.tv_oa_app_update_mark);
        }

        void reset() {

        }
    }
}
