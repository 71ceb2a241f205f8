/*
 * Lists group entries as rows, each showing a portrait, a name trimmed at its first parenthesis, a
 * member count, an optional group-type tag and an optional checkbox. Callers build GroupItem
 * objects, each carrying its own click listener and selection state, and hand them over with
 * setItems. The adapter then binds each row through GroupViewHolder.update. When GroupTask reports
 * a portrait URL as invalid, the portrait is fetched asynchronously and the new URL is written
 * back into the item.
 */
package com.mivinia.shougangtong.kit.ui.forward;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.GroupInfo;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * A single view type and row layout serve every position.
 */
public class ForwardGroupAdapter extends RecyclerView.Adapter {

    private List<GroupItem> items;

    private Context context;

    /**
     * Read once from the feature config when the adapter is built. It only affects rows created
     * afterwards.
     */
    private boolean watermarkEnabled;

    public ForwardGroupAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        watermarkEnabled = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    /**
     * Returns the live list the adapter binds from. Changes to it appear on screen only after a
     * notify call.
     */
    public List<GroupItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GroupViewHolder) {
            ((GroupViewHolder) holder).update(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_image_list_item, parent, false);
        RecyclerView.ViewHolder holder = new GroupViewHolder(view);
        // With the watermark feature on, each new row's background is replaced with the
        // transparent hover selector drawable.
        if (watermarkEnabled) {
            holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return holder;
    }

    /**
     * Stores the given list itself rather than a copy, then redraws every row.
     */
    public void setItems(List<GroupItem> groupItems) {
        this.items = groupItems;
        notifyDataSetChanged();
    }

    /**
     * Row model holding the name, portrait, member count, group type and conversation type, plus
     * the row's click listener and checkbox state. selectable and checked start false.
     */
    public static class GroupItem {
        private String id;

        private String name;

        private String portraitUrl;

        private boolean selectable = false;

        private boolean checked = false;

        private int memberCount;

        private Conversation.ConversationType conversationType;

        private GroupInfo.GroupType groupType;

        private View.OnClickListener clickListener;

        private int defaultPortrait;

        public int getDefaultPortrait() {
            return defaultPortrait;
        }

        public GroupInfo.GroupType getGroupType() {
            return groupType;
        }

        public String getId() {
            return id;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public int getMemberCount() {
            return memberCount;
        }

        public String getName() {
            return name;
        }

        public String getPortraitUrl() {
            return portraitUrl;
        }

        public boolean isChecked() {
            return checked;
        }

        public boolean isSelectable() {
            return selectable;
        }

        public void setDefaultPortrait(int defaultPortrait) {
            this.defaultPortrait = defaultPortrait;
        }

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        public void setMemberCount(int memberCount) {
            this.memberCount = memberCount;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setPortraitUrl(String portraitUrl) {
            this.portraitUrl = portraitUrl;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public void setConversationType(Conversation.ConversationType conversationType) {
            this.conversationType = conversationType;
        }

        public void setGroupType(GroupInfo.GroupType groupType) {
            this.groupType = groupType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * memberCount and groupType stay unset here, so the row shows a count of 0 and no tag
         * until their setters are called.
         */
        public GroupItem(String id, String name, String portraitUrl, int defaultIcon, Conversation.ConversationType conversationType, View.OnClickListener listener) {
            this.id = id;
            this.name = name;
            this.portraitUrl = portraitUrl;
            this.defaultPortrait=defaultIcon;
            this.conversationType = conversationType;
            this.clickListener = listener;
        }

        /**
         * Leaves the default portrait at 0 and the click listener null, so the row has no click
         * handling until setClickListener is called.
         */
        public GroupItem(String id, String name, String portraitUrl) {
            this.id = id;
            this.name = name;
            this.portraitUrl = portraitUrl;

        }

        public GroupItem() {
        }
    }

    /**
     * Declared as an inner class so update can read the adapter's items list.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;

        private AsyncImageView avatarView;

        private TextView titleView;

        private TextView detailView;

        private TextView tagView;

        private View rootView;

        /**
         * The item last bound to this holder. The portrait callback compares against it because
         * the holder may be rebound to another position before the fetch finishes.
         */
        private GroupItem boundItem;

        public GroupViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.rce_checkbox);
            avatarView = itemView.findViewById(R.id.rce_portrait);
            titleView = itemView.findViewById(R.id.rce_title);
            detailView = itemView.findViewById(R.id.rce_detail);
            tagView = itemView.findViewById(R.id.my_group_type);

            // The delete view and checkbox start hidden; update shows the checkbox only for
            // selectable items.
            View delete = itemView.findViewById(R.id.rce_delete);
            delete.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            rootView = itemView;
        }

        public void update(int pos) {
            GroupItem item = items.get(pos);
            boundItem = item;
            // When GroupTask rejects the stored URL, the portrait is refreshed in the background.
            // Nothing is set on the avatar until the callback runs.
            if (!GroupTask.getInstance().isValidPortraitUrl(item.getPortraitUrl())) {
                GroupTask.getInstance().refreshGroupPortrait(item.getId(), new SimpleResultCallback<Uri>() {
                    @Override
                    public void onSuccessOnUiThread(Uri uri) {
                        // The new portrait is drawn only if this holder still shows the same item;
                        // otherwise a recycled row would show another group's image.
                        if (boundItem == item) {
                            avatarView.setAvatar(uri);
                        }
                        // The item keeps the new URL even when the row has moved on, so a later
                        // bind can pass it straight to setAvatar if GroupTask accepts it.
                        item.setPortraitUrl(uri.toString());
                    }
                });
            } else {
                avatarView.setAvatar(item.getPortraitUrl(), item.getName(), item.getId(), item.getDefaultPortrait());
            }


            // Text from the first '(' onward is dropped from the title, so "Sales(12)" shows as
            // "Sales". Names without '(' are shown whole.
            if (item.getName().contains("(")) {
                titleView.setText(item.getName().substring(0, item.getName().indexOf("(")));
            } else {
                titleView.setText(item.getName());
            }
            // The member-count string resource is used as a format pattern, with memberCount as
            // its argument.
            detailView.setText(String.format(itemView.getContext().getString(R.string.rce_member_count), item.getMemberCount()));

            // Every branch sets the tag's visibility, so a recycled row never keeps an earlier
            // item's tag. Group types other than department, company and all hide the tag.
            if (item.getGroupType() == GroupInfo.GroupType.DEPARTMENT) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(R.string.rce_group_tag_department);
            } else if (item.getGroupType() == GroupInfo.GroupType.COMPANY) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(R.string.rce_group_tag_company);
            } else if (item.getGroupType() == GroupInfo.GroupType.ALL) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(R.string.rce_group_tag_all);
            } else {
                tagView.setVisibility(View.GONE);
            }

            // Each row takes its own item's listener; a null listener clears the one from the
            // previous bind.
            rootView.setOnClickListener(item.getClickListener());

            // The checked state is drawn as the checkbox's background drawable, full or empty, not
            // through the CheckBox's own checked state.
            if (item.selectable) {
                checkBox.setVisibility(View.VISIBLE);
                if (item.isChecked()) {
                    checkBox.setBackgroundResource(R.drawable.rce_ic_checkbox_full);
                } else {
                    checkBox.setBackgroundResource(R.drawable.rce_ic_checkbox_none);
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }
    }
}
