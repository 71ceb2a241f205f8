/*
 * Shows a list of IndexedFavorite entries in a RecyclerView. Each entry's index doubles as its
 * view type and as the layout resource that onCreateViewHolder inflates and pairs with a holder
 * class. In normal mode a row tap goes to the ItemClickListener. In selection mode each row shows
 * a checkbox, a tap flips the info's visible flag, which serves as the selection mark, and
 * CheckedEnableListener learns whether anything is selected. setSelectionEnabled only stores the
 * flag, so rows change mode once they are bound again, for example after setItems.
 */
package com.mivinia.shougangtong.kit.ui.favorites.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.IndexedFavorite;
import com.mivinia.shougangtong.kit.ui.favorites.UIFavoritesInfo;
import com.mivinia.shougangtong.kit.ui.favorites.holder.CustomLinkViewHolder;
import com.mivinia.shougangtong.kit.ui.favorites.holder.CustomNewsLinkViewHolder;
import com.mivinia.shougangtong.kit.ui.favorites.holder.FavoritesItemHolder;
import com.mivinia.shougangtong.kit.ui.favorites.holder.FileViewHolder;
import com.mivinia.shougangtong.kit.ui.favorites.holder.ImageViewHolder;
import com.mivinia.shougangtong.kit.ui.favorites.holder.LocationViewHolder;
import com.mivinia.shougangtong.kit.ui.favorites.holder.RichContentViewHolder;
import com.mivinia.shougangtong.kit.ui.favorites.holder.SightItemHolder;
import com.mivinia.shougangtong.kit.ui.favorites.holder.TextItemHolder;
import com.mivinia.shougangtong.kit.ui.favorites.holder.VoiceItemHolder;
import com.mivinia.shougangtong.kit.ui.favorites.widget.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesItemHolder> {

    /**
     * The list passed to setItems is held by reference and replaced as a whole. Null is allowed
     * and reads as an empty list in getItemCount and getItem.
     */
    protected List<IndexedFavorite> items;
    private Context context;
    /**
     * This is read at bind time to choose the click listener and checkbox visibility, and again at
     * click time inside the selection listener.
     */
    private boolean enableSelection;
    private ItemClickListener itemClickListener;
    private LayoutInflater inflater;
    private CheckedEnableListener checkedEnableListener;

    public FavoritesAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    public boolean isSelectionEnabled() {
        return enableSelection;
    }

    /**
     * Returns null when there is no list or the position is at or past its end. Negative positions
     * are passed on to List.get.
     */
    public IndexedFavorite getItem(int position) {
        if (items == null) {
            return null;
        }

        if (position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The entry's index is returned unchanged. onCreateViewHolder compares it with layout ids and
     * inflates it, so it must be one of the nine favorites item layouts or holder creation throws.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getIndex();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Walks every item and keeps the infos whose visible flag is set. For example, with three
     * items where only the second was tapped in selection mode, the result holds one info.
     */
    public List<UIFavoritesInfo> getSelectedInfos() {
        List<UIFavoritesInfo> list = new ArrayList<>();
        UIFavoritesInfo info;
        for (int i = 0; i < getItemCount(); i++) {
            info = getItem(i).getInfo();
            if (info.isVisible())
                list.add(info);
        }
        return list;
    }

    @Override
    public FavoritesItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        FavoritesItemHolder holder;
        // Each branch inflates the layout named by viewType without attaching it, because
        // RecyclerView adds the item view itself.
        if (viewType == R.layout.rce_favorites_item_text) {
            view = getInflater().inflate(viewType, parent, false);
            holder = new TextItemHolder(context, view);
        } else if (viewType == R.layout.rce_favorites_item_voice) {
            view = getInflater().inflate(viewType, parent, false);
            holder = new VoiceItemHolder(context, view);
        } else if (viewType == R.layout.rce_favorites_item_image) {
            view = getInflater().inflate(viewType, parent, false);
            holder = new ImageViewHolder(context, view);
        } else if (viewType == R.layout.rce_favorites_item_sight) {
            view = getInflater().inflate(viewType, parent, false);
            holder = new SightItemHolder(context, view);
        } else if (viewType == R.layout.rce_favorites_item_location) {
            view = getInflater().inflate(viewType, parent, false);
            holder = new LocationViewHolder(context, view);
        } else if (viewType == R.layout.rce_favorites_item_file) {
            view = getInflater().inflate(viewType, parent, false);
            holder = new FileViewHolder(context, view);
        } else if (viewType == R.layout.rce_favorites_item_rich_content) {
            view = getInflater().inflate(viewType, parent, false);
            holder = new RichContentViewHolder(context, view);
        } else if (viewType == R.layout.rce_favorites_item_custom_link) {
            view = getInflater().inflate(viewType, parent, false);
            holder = new CustomLinkViewHolder(context, view);
        } else if (viewType == R.layout.rce_favorites_item_custom_news_link) {
            view = getInflater().inflate(viewType, parent, false);
            holder = new CustomNewsLinkViewHolder(context, view);
        } else {
            // Any index that is not a known favorites layout ends here.
            throw new IllegalStateException("unknown view type");
        }

        return holder;
    }

    public void setItems(List<IndexedFavorite> items) {
        this.items = items;
        // A full refresh rebinds every row, which also applies the current selection mode to all
        // of them.
        super.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final FavoritesItemHolder holder, final int position) {
        // The holder gets the info first, then its click listener; the checkbox state is set last
        // so it reflects the current visible flag.
        holder.bind(items.get(position).getInfo());
        bindClickListener(holder, position, items.get(position).getInfo());
        UIFavoritesInfo uiInfo = items.get(position).getInfo();
        if (isSelectionEnabled()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setFocusable(false);//通过事件传递让 item view 接管 checkbox 焦点
            // With the checkbox not clickable, a tap reaches itemView, whose selection listener
            // flips the flag and updates the checkbox.
            holder.checkBox.setClickable(false);
            holder.checkBox.setChecked(uiInfo.isVisible());
        } else {
            holder.checkBox.setVisibility(View.GONE);
            uiInfo.setVisible(false);//使多次选择时先前item初始化
        }

    }

    /**
     * Both listeners are built on every bind, but only the one matching the current mode is
     * attached. The position is captured at bind time and passed to onItemClick as is.
     */
    private void bindClickListener(final FavoritesItemHolder holder, final int position, final UIFavoritesInfo info) {
        View.OnClickListener selectionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelectionEnabled()) {
                    return;
                }
                // Flips the selection mark on the shared info object, so the state survives
                // rebinding and is read back by getSelectedInfos.
                if (!info.isVisible()) {
                    info.setVisible(true);
                } else {
                    info.setVisible(false);
                }
                holder.checkBox.setChecked(info.isVisible());
                // The listener gets true when at least one item is selected. Each tap rescans all
                // items through getSelectedInfos.
                if (checkedEnableListener != null)
                    checkedEnableListener.onCheckedEnable(getSelectedInfos().size() > 0 ? true : false);
            }
        };
        View.OnClickListener normalClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            }
        };

        if (isSelectionEnabled()) {
            holder.itemView.setOnClickListener(selectionListener);
        } else {
            holder.itemView.setOnClickListener(normalClickListener);
        }
    }

    /**
     * No notify happens here, so the caller must refresh the list for rows to pick up the new
     * mode.
     */
    public void setSelectionEnabled(boolean enable) {
        this.enableSelection = enable;
    }

    public void setCheckedEnableListener(CheckedEnableListener listener) {
        this.checkedEnableListener = listener;
    }

    /**
     * Receives whether the current selection is non-empty after each selection tap.
     */
    public interface CheckedEnableListener {
        void onCheckedEnable(boolean enable);
    }
}
