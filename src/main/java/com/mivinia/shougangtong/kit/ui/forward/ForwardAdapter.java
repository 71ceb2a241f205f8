/*
 * Feeds a RecyclerView with forward targets held as a list of ForwardItem subclasses: dividers,
 * tappable select rows and contact rows. getItemViewType maps each item's class to a layout
 * resource id, and onCreateViewHolder inflates that id and picks the matching holder.
 * onBindViewHolder then hands the position to the holder's update, which reads the shared items
 * list. Contact rows read the owning ForwardActivity's isMulti on every bind to show or hide their
 * check box. A contact without a portrait URL starts an async portrait load that refreshes the
 * whole list when it returns.
 */
package com.mivinia.shougangtong.kit.ui.forward;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ForwardAdapter extends RecyclerView.Adapter {
    /**
     * Shared by every holder's update. setItems replaces it wholesale and may set it to null,
     * which getItemCount treats as an empty list.
     */
    private List<ForwardItem> items;
    /**
     * Read once in the constructor, so a later change of the feature flag only affects adapters
     * created afterwards.
     */
    private boolean waterMarkEnabled;
    /**
     * Supplies the resources for the watermark background and the multi-select flag read when
     * contact rows are bound.
     */
    private ForwardActivity forwardActivity;

    public ForwardAdapter(ForwardActivity forwardActivity) {
        this.forwardActivity = forwardActivity;
        items = new ArrayList<>();
        waterMarkEnabled = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    @Override
    public int getItemViewType(int position) {
        // Layout resource ids double as view types, so onCreateViewHolder can pass viewType
        // straight to inflate and then compare it against the same ids to choose a holder.
        ForwardItem forwardItem = items.get(position);
        if (forwardItem instanceof DividerItem) {
            return R.layout.rce_item_forward_message_divider;
        } else if (forwardItem instanceof SelectItem) {
            return R.layout.rce_item_forward_message_select;
        } else if (forwardItem instanceof ContactItem) {
            return R.layout.rce_check_contact_item;
        } else {
            // A plain ForwardItem, or any other subclass, gets the default type and matches none
            // of the holders created in onCreateViewHolder.
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder)holder).update(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == R.layout.rce_item_forward_message_divider) {
            viewHolder = new DividerViewHolder(view);
        } else if (viewType == R.layout.rce_item_forward_message_select) {
            viewHolder = new SelectItemViewHolder(view);
        } else if (viewType == R.layout.rce_check_contact_item) {
            viewHolder = new ContactItemViewHolder(view);
        }

        if (viewHolder != null) {
            // With the watermark feature on, every non-divider row gets the transparent hover
            // selector as its background, replacing whatever the inflated layout set; divider rows
            // keep their own background.
            if (waterMarkEnabled && !(viewHolder instanceof DividerViewHolder)) {
                viewHolder.itemView.setBackground(forwardActivity.getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            }
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public void setItems(List<ForwardItem> items) {
        // Stores the caller's list reference without notifying, so the caller must call
        // notifyDataSetChanged afterwards. Later changes to that list are seen by the adapter
        // directly.
        this.items = items;
    }

    public List<ForwardItem> getItems() {
        // Returns the live list, so edits made through it change what the adapter binds.
        return items;
    }

    /**
     * Common base that lets onBindViewHolder cast any holder and call update with the adapter
     * position.
     */
    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void update(int pos);
    }

    public class ContactItemViewHolder extends ItemViewHolder {
        private ImageView checkBox;
        private AsyncImageView portrait;
        private TextView title;
        private TextView detail;
        private TextView groupTag;
        private View root;

        public ContactItemViewHolder(View itemView) {
            super(itemView);

            checkBox = (ImageView) itemView.findViewById(R.id.rce_checkbox);
            portrait = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            title = (TextView) itemView.findViewById(R.id.rce_title);
            detail = (TextView) itemView.findViewById(R.id.rce_detail);
            groupTag = (TextView) itemView.findViewById(R.id.rce_depart_icon);
            // The shared contact-row layout carries a delete button that this list never uses, so
            // it is hidden once at creation.
            itemView.findViewById(R.id.rce_delete).setVisibility(View.GONE);

            // Hidden by default; update shows it again only in multi-select mode.
            checkBox.setVisibility(View.GONE);
            root = itemView;
        }

        @Override
        public void update(int pos) {
            // The cast relies on getItemViewType having routed only ContactItem positions to this
            // holder.
            final ContactItem item = (ContactItem) items.get(pos);

            //加载头像
            String url = item.getPortraitUrl();
            // A missing URL, or the literal "default", asks PortraitGenerator for a portrait built
            // from the title and label. The callback stores the result on the item and refreshes
            // the whole list, so this row rebinds with the new URL and does not repeat the request
            // on that bind.
            if (TextUtils.isEmpty(url) || "default".equals(url)) {
                PortraitGenerator.loadPortraitUriAsync(item.getTitle(), item.getLabel(), new PortraitGenerator.PortraitCallback() {
                    @Override
                    public void onPortraitUriOnUiThread(String portraitUrl) {
                        item.setPortraitUrl(portraitUrl);
                        ForwardAdapter.this.notifyDataSetChanged();
                    }
                });
            }
            // Runs right away with the current, possibly still empty, URL together with the title,
            // label and icon resource. A generated portrait only appears after the rebind
            // triggered above.
            portrait.setAvatar(item.getPortraitUrl(), item.getTitle(), item.getLabel(), item.getIconRes());

            //加载名字
            if (!TextUtils.isEmpty(item.getTitle())) {
                title.setText(item.getTitle());
            } else {
                // Holders are recycled, so an empty title must be written explicitly or the
                // previous row's name would remain.
                title.setText("");
            }

            //副标签  比如职位
            if (!TextUtils.isEmpty(item.getSubtitle())) {
                detail.setVisibility(View.VISIBLE);
                detail.setText(item.getSubtitle());
            } else {
                // Hidden and cleared together so a recycled row never shows a stale subtitle.
                detail.setVisibility(View.GONE);
                detail.setText("");
            }

            //挂件  部门全公司
            if (item.getGroupType() != null) {
                // DEPARTMENT, COMPANY and ALL each show their own tag text; any other group type,
                // like a null one, hides the tag so a recycled row loses its old tag.
                if (item.getGroupType().equals(GroupInfo.GroupType.DEPARTMENT)) {
                    groupTag.setVisibility(View.VISIBLE);
                    groupTag.setText(R.string.rce_group_tag_department);
                } else if (item.getGroupType().equals(GroupInfo.GroupType.COMPANY)) {
                    groupTag.setVisibility(View.VISIBLE);
                    groupTag.setText(R.string.rce_group_tag_company);
                } else if (item.getGroupType().equals(GroupInfo.GroupType.ALL)) {
                    groupTag.setVisibility(View.VISIBLE);
                    groupTag.setText(R.string.rce_group_tag_all);
                } else {
                    groupTag.setVisibility(View.GONE);
                }
            } else {
                groupTag.setVisibility(View.GONE);
            }

            //条目的点击事件
            root.setOnClickListener(item.getClickListener());

            // The mode is read from the activity on every bind, so switching between single and
            // multi select needs visible rows to be rebound before their check boxes change. The
            // image follows the item's checked flag rather than any view state.
            if (forwardActivity.isMulti()) {
                checkBox.setVisibility(View.VISIBLE);
                if (item.isChecked()) {
                    checkBox.setImageResource(R.drawable.rce_ic_checkbox_full);
                } else {
                    checkBox.setImageResource(R.drawable.rce_ic_checkbox_none);
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }
    }

    public class SelectItemViewHolder extends ItemViewHolder {
        private TextView title;
        private View clickTarget;
        private View rootView;

        public SelectItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            rootView = itemView;
            clickTarget = itemView;
        }

        @Override
        public void update(int pos) {
            SelectItem item = (SelectItem) items.get(pos);
            title.setText(item.getTitle());
            // The listener is reattached on each bind, so a recycled row always sends taps to the
            // current item's listener, or to none if that listener is null.
            rootView.setOnClickListener(item.getClickListener());
        }
    }

    public class DividerViewHolder extends ItemViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void update(int pos) {
            //无需更新数据
        }
    }

    /**
     * Base for all list entries. label is package-visible and is passed, alongside the title, to
     * the portrait generation and avatar of contact rows.
     */
    public static class ForwardItem {
        String label;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    public static class SelectItem extends ForwardItem {
        private String title;
        private View.OnClickListener clickListener;

        public SelectItem() {

        }

        public SelectItem(String title, View.OnClickListener clickListener) {
            this.title = title;
            this.clickListener = clickListener;
        }

        public String getTitle() {
            return title;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static class ContactItem extends ForwardItem {

        private int iconRes;
        private String title;
        private String portraitUrl;
        private Conversation.ConversationType conversationType;//私聊或者群聊
        private GroupInfo.GroupType groupType;//部门/全公司
        private String subtitle;//副标题，比如职位
        private View.OnClickListener clickListener;
        private boolean checked = false;

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public GroupInfo.GroupType getGroupType() {
            return groupType;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public String getTitle() {
            return title;
        }

        public String getPortraitUrl() {
            return portraitUrl;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setPortraitUrl(String portraitUrl) {
            this.portraitUrl = portraitUrl;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setConversationType(Conversation.ConversationType conversationType) {
            this.conversationType = conversationType;
            // Also overwrites iconRes: GROUP gets the group portrait drawable and every other type
            // gets the default portrait, so setIconRes must be called after this to stick. A null
            // type throws NullPointerException because equals is called on it.
            this.iconRes = conversationType.equals(Conversation.ConversationType.GROUP) ? R.drawable.rce_ic_group_portrait : R.drawable.rce_default_portrait;
        }

        public void setGroupType(GroupInfo.GroupType groupType) {
            this.groupType = groupType;
        }
    }

    /**
     * Carries no data; its only role is to select the divider layout in getItemViewType.
     */
    public static class DividerItem extends ForwardItem {
    }
}
