/*
 * Shows a list of pin items under a title bar with back and add buttons. Each row has an avatar, a
 * title, an optional subtitle and a delete icon. Data arrives only through notifyDataSetChange,
 * which swaps the adapter's list and redraws, and row taps go to an ItemClickListener set from
 * outside. Back, add and delete taps call public methods that are empty here, so they do nothing
 * unless overridden. Items whose title names an image file try a local file for the avatar before
 * the remote one.
 */
package com.mivinia.shougangtong.kit.ui.pin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.kit.ui.util.FilePreviewUtils;
import com.mivinia.shougangtong.lib.utils.MediaUrlHelper;

import io.rong.imkit.widget.AsyncImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class PinGeneralListActivity extends BaseActivity {

    private TextView addButton;
    private ImageView backButton3;
    private PinItemAdapter adapter;
    private TextView titleView3;
    private ListView listView;
    /**
     * Read at bind time, so a change shows only after the list is redrawn, for example through
     * notifyDataSetChange.
     */
    private boolean showDeleteView;
    private ItemClickListener itemClickListener;


    public PinGeneralListActivity.ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public boolean isShowDeleteView() {
        return showDeleteView;
    }

    /**
     * Needs onCreate to have run first, since the adapter is created there. The adapter keeps the
     * given list itself, not a copy.
     */
    public void notifyDataSetChange(List<PinMessageItem> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private class PinItemAdapter extends BaseAdapter {
        private List<PinMessageItem> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Holder pattern: views are looked up once per inflated row and reused through the
            // tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(PinGeneralListActivity.this)
                        .inflate(R.layout.rce_adapter_pin_general_list_item, parent, false);
                viewHolder.avatarView = convertView.findViewById(R.id.rce_ad_item_pin_general_portrait);
                viewHolder.titleView = convertView.findViewById(R.id.rce_tv_pin_general_title);
                viewHolder.subtitleView = convertView.findViewById(R.id.rce_tv_pin_general_subtitle);
                viewHolder.deleteView = convertView.findViewById(R.id.iv_pin_delete_receiver);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            bindItem(position, viewHolder);
            return convertView;
        }

        public void setItems(List<PinMessageItem> items) {
            this.items = items;
        }

        public List<PinMessageItem> getItems() {
            return items;
        }

        private void bindItem(int position, final ViewHolder viewHolder) {
            final PinMessageItem item = items.get(position);
            // For image-titled items, a blocked uid shows the grey placeholder. Otherwise a file
            // under the preview root named by the title is tried, and only if that fails is the
            // avatar loaded from the uid.
            if (FilePreviewUtils.isImageFile(item.getTitle())) {
                if (MediaUrlHelper.checkUrl(item.getUid()).isBlocked()) {
                    viewHolder.avatarView.setImageDrawable(ContextCompat.getDrawable(viewHolder.avatarView.getContext(),
                            R.drawable.rce_fg_grey_isolation));
                } else {
                    boolean exits = loadLocalAvatar(item.getTitle(), viewHolder.avatarView);
                    if (!exits) {
                        // Fallback for a missing or unreadable local file. It requires
                        // item.getStaff() to be non-null.
                        viewHolder.avatarView.setAvatar(item.getUid(), item.getStaff().getName(), item.getStaff().getUserId(), item.getCommentCount());
                    }
                }
            } else {
                viewHolder.avatarView.setAvatar(item.getUid(), item.getStaff().getName(), item.getStaff().getUserId(), item.getCommentCount());
            }
            viewHolder.titleView.setText(item.getTitle());
            if (isShowDeleteView()) {
                viewHolder.deleteView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteView.setVisibility(View.GONE);
            }
            // Rebound on every bind, so the listener refers to the item now shown in this recycled
            // row.
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDeleteOnClick(item);
                }
            });
            // A null or empty text hides the subtitle, so the row reserves no space for it.
            if (TextUtils.isEmpty(item.getText())) {
                viewHolder.subtitleView.setVisibility(View.GONE);
            } else {
                viewHolder.subtitleView.setVisibility(View.VISIBLE);
                viewHolder.subtitleView.setText(item.getText());
            }

            // The listener reads the item at the tapped position from the current list. Without a
            // registered ItemClickListener, taps do nothing.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(items.get(position));
                    }
                }
            });
        }
    }

    /**
     * Returns true once a file under the preview root path exists and has been set as a bitmap
     * scaled to the 60 size dimension. Any exception is caught and yields false, so the caller
     * falls back to the remote avatar.
     */
    private boolean loadLocalAvatar(String path, AsyncImageView iv) {
        boolean exits = false;
        try {
            String rootFilePath = FilePreviewUtils.getRootPath(this);
            File rootFile = new File(rootFilePath, path);
            if (rootFile.exists()) {
                Bitmap bitmap = FilePreviewUtils.decodeBitmap(rootFile.getPath(), (int) getResources().getDimension(R.dimen.rce_dimen_size_60), (int) getResources().getDimension(R.dimen.rce_dimen_size_60));
                iv.setImageBitmap(bitmap);
                exits = true;
            }
        } catch (Exception e) {
        }
        return exits;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_pin_general_list);
        listView = findViewById(R.id.rce_lv_pin_general_list);
        adapter = new PinItemAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Receives the tapped PinMessageItem. It is registered through setItemClickListener.
     */
    interface ItemClickListener {
        void onItemClick(PinMessageItem item);
    }

    private static class ViewHolder {
        AsyncImageView avatarView;
        TextView titleView;
        TextView subtitleView;
        ImageView deleteView;
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        // The title bar views are found here. setTitleView and setOptionVisibility use them, so
        // they need this to have run first.
        View title = actionBar.inflateCustomView(R.layout.rce_activity_pin_general_list_title_bar);
        backButton3 = title.findViewById(R.id.rce_iv_pin_receiver_list_back);
        titleView3 = title.findViewById(R.id.rce_tv_pin_general_title);
        addButton = title.findViewById(R.id.rce_tv_pin_receiver_list_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOptionClickEvent();
            }
        });

        backButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackClickEvent();
            }
        });

        // Background, back icon and text colours follow the current skin.
        title.findViewById(cn.rongcloud.contact.R.id.rl_actionbar).setBackgroundColor(SkinCompatResources.getColor(this, R.color.base_title_bg_color));
        backButton3.setImageDrawable(SkinCompatResources.getDrawable(this, R.drawable.rce_ic_nav_back));
        addButton.setTextColor(SkinCompatResources.getColor(this, R.color.base_title_text_color));
        titleView3.setTextColor(SkinCompatResources.getColor(this, R.color.base_title_text_color));
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Empty here, so a back tap does nothing, and does not even finish the activity, unless this
     * is overridden.
     */
    public void setBackClickEvent() {

    }

    public void setOptionClickEvent() {

    }

    /**
     * Called with the row's item when its delete icon is tapped. It is empty here.
     */
    public void setDeleteOnClick(PinMessageItem item) {
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setOptionVisibility(int i) {
        addButton.setVisibility(i);
    }

    public void setShowDeleteView(boolean showDeleteView) {
        this.showDeleteView = showDeleteView;
    }

    public void setTitleView(String title) {
        titleView3.setText(title);
    }
}
