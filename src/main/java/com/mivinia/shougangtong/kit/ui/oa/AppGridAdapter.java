/*
 * Binds WordAllItem entries held in the base adapter's mList into views inflated from
 * rce_adapter_newoa. It serves an AdapterView-style widget through getCount, newView, bindView and
 * getItemId. bindView loads a circle-cropped icon with Glide and sets the name. Only when a
 * listener is registered and edit mode is on does it show the overlay image and wire a click that
 * reports ACTION_EDIT. setEditMode stores the flag and calls notifyDataSetChanged, so visible
 * items are bound again with the new mode.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.model.internal.WordAllItem;

import io.rong.imkit.widget.adapter.BaseAdapter;

import java.util.List;

public class AppGridAdapter extends BaseAdapter<WordAllItem> {

    /**
     * Read during binding and again at click time, so it decides both whether the overlay shows
     * and whether a click is reported.
     */
    private boolean editMode = false;
    OnItemClickListener listener;

    public AppGridAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        View result = LayoutInflater.from(context).inflate(R.layout.rce_adapter_newoa, group, false);
        return result;
    }

    public List<WordAllItem> getItems() {
        return mList;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    protected void bindView(View view, final int position, WordAllItem WordAllItem) {

        // When the caller passes no item, the item is read from mList at the same position, so
        // position must be within mList.
        if (WordAllItem == null) {
            WordAllItem = mList.get(position);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.imageView);
        ImageView iconregit = (ImageView) view.findViewById(R.id.image_add);
        LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.item_linear);
        TextView textView = (TextView) view.findViewById(R.id.text);
        Glide.with(view.getContext()).load(WordAllItem.getIconUrl())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(icon);
        textView.setText(WordAllItem.getName());
        // Both a listener and edit mode are required; if either is missing, the overlay image is
        // hidden.
        if (listener != null && editMode) {
            iconregit.setVisibility(View.VISIBLE);
            iconregit.setImageResource(R.drawable.word_edit_sub);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // editMode and mList are read when the tap happens, not when the view was
                    // bound. A mode switch or list change after binding is therefore reflected in
                    // what gets reported.
                    if (editMode) {
                        listener.onItemClick(OnItemClickListener.ACTION_EDIT, mList.get(position), position);

                    }

                }
            });
        } else {
            iconregit.setVisibility(View.GONE);
        }
    }

    public void setEditMode(boolean edit) {
        editMode = edit;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so an item's id changes whenever it moves in the list.
        return position;
    }
}
