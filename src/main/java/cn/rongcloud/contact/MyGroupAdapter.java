/*
 * Shows a list of ItemModel rows in a RecyclerView, where only view type 5 is given a holder and
 * is bound as a group row. setItemModelList swaps in a new list and redraws everything. When a
 * group row is bound, it fills in the name, portrait and member count at once, then starts
 * asynchronous refreshes of the portrait and the group info. Each UI-thread callback is dropped if
 * the holder has since been rebound to another model. The group info decides whether the row
 * counts as a custom group, and only custom groups open the long-press menu that removes the group
 * from favourites. A removal also takes the row out of the shared list.
 */
package cn.rongcloud.contact;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.lib.BooleanCallback;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.GroupInfo;

import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

class MyGroupAdapter extends RecyclerView.Adapter<MyGroupAdapter.ItemHolder> {

    /**
     * Shared by the adapter and its holders: holders read rows from it by position and remove rows
     * from it after a removal succeeds.
     */
    private ArrayList<ItemModel> itemModelList = new ArrayList<>();
    private final MyGroupActivity activity;
    /**
     * Read once in the constructor, so a later change to the feature setting does not reach this
     * adapter.
     */
    private boolean isShowWaterMark;

    public MyGroupAdapter(MyGroupActivity activity) {
        this.activity = activity;
        isShowWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    @Override
    public int getItemCount() {
        return itemModelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The model's type decides which holder onCreateViewHolder builds for this position.
        return itemModelList.get(position).getType();
    }

    void setItemModelList(ArrayList<ItemModel> itemModelList) {
        // Keeps the caller's list object rather than a copy, so removals made by the holders
        // change the caller's list too.
        this.itemModelList = itemModelList;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.update(position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        ItemHolder holder = null;
        switch (viewType) {
            // A view type of 5 gets a GroupItemHolder; no other type is given a holder here.
            case 5:
                View groupView = inflater.inflate(R.layout.rce_image_list_item, viewGroup, false);
                holder = new GroupItemHolder(groupView);
                break;
            default:
                break;

        }

        // When the watermark feature is on, group rows use the transparent hover selector as their
        // background.
        if (isShowWaterMark && holder instanceof GroupItemHolder) {
            holder.itemView.setBackground(activity.getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return holder;
    }

    /**
     * Looks up the shared child views once per inflated row; subclasses fill them in through
     * update.
     */
    abstract class ItemHolder extends RecyclerView.ViewHolder {
        protected View mainView;
        protected CheckBox checkBox;
        protected AsyncImageView portrait;
        protected TextView name, detail;
        protected ImageView imgBtn;
        protected View divider;
        protected TextView groupTypeImg;

        ItemHolder(View itemView) {
            super(itemView);
            this.mainView = itemView;
            this.checkBox = (CheckBox) itemView.findViewById(R.id.rce_checkbox);
            this.portrait = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            this.name = (TextView) itemView.findViewById(R.id.rce_title);
            this.detail = (TextView) itemView.findViewById(R.id.rce_detail);
            this.imgBtn = (ImageView) itemView.findViewById(R.id.rce_delete);
            this.divider = itemView.findViewById(R.id.rce_divider);
            this.groupTypeImg = (TextView) itemView.findViewById(R.id.my_group_type);
        }

        /**
         * Called from onBindViewHolder with the adapter position of the row being bound.
         */
        abstract void update(int position);
    }

    private class GroupItemHolder extends ItemHolder {
        /**
         * Set only by the group-info callback and cleared on every bind, so a long press does
         * nothing until the info for the current model has arrived.
         */
        private boolean customGroup;
        /**
         * Marks which model the holder shows right now; async callbacks compare against it by
         * identity to drop results meant for an earlier binding.
         */
        private ItemModel boundModel;

        GroupItemHolder(View itemView) {
            super(itemView);
            checkBox.setVisibility(View.GONE);
            detail.setVisibility(View.GONE);
            imgBtn.setVisibility(View.GONE);
        }

        /**
         * The divider is hidden when the next row is a DivideItemModel. For example, a row at 3
         * followed by a divide row at 4 gets an invisible divider, while the last row keeps a
         * visible one.
         */
        private void setDividerLayout(int position) {
            if (position + 1 < itemModelList.size()
                    && itemModelList.get(position + 1) instanceof ItemModel.DivideItemModel) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        void update(final int position) {
            // Assumes that every row bound by this holder is a GroupItemModel, which follows from
            // the view type chosen for it.
            final ItemModel.GroupItemModel model = (ItemModel.GroupItemModel) itemModelList.get(position);
            boundModel = model;
            // Reset because holders are recycled; a value left over from the previous model would
            // otherwise enable the menu.
            customGroup = false;
            name.setText(model.name);

            // A usable URL is loaded straight away with the default group portrait. Otherwise a
            // portrait is requested for the group id and applied later.
            if (GroupTask.getInstance().isValidPortraitUrl(model.portraitUrl)) {
                portrait.setAvatar(model.portraitUrl, R.drawable.rce_ic_group_portrait);
            } else {
                GroupTask.getInstance().refreshGroupPortrait(model.id, new SimpleResultCallback<Uri>() {
                    @Override
                    public void onSuccessOnUiThread(Uri result) {
                        // The holder may have been recycled for another group before this callback
                        // arrived.
                        if (boundModel != model) return;
                        portrait.setAvatar(result);
                    }
                });
            }

            // A count of 0 or 1 uses the singular string and any other count uses the plural, so 1
            // gives the singular text and 2 gives the plural.
            if (model.memberCount == 0 || model.memberCount == 1) {
                detail.setText(String.format(itemView.getContext().getString(R.string.rce_member_count), model.memberCount));
            } else {
                detail.setText(String.format(itemView.getContext().getString(R.string.rce_member_count_plural), model.memberCount));
            }
            // The constructor hid the detail view, and it is shown again on every bind once the
            // text has been set.
            detail.setVisibility(View.VISIBLE);

            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongCloudManager.rongIM.startConversation(activity, Conversation.ConversationType.GROUP, model.id, model.name);
                }
            });

            mainView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returning true consumes the long press even when no menu is shown.
                    if (!customGroup) return true;

                    // The menu has a single option, so the index passed to the listener is not
                    // checked.
                    String[] items = new String[]{v.getContext().getResources().getString(R.string.rce_options_remove_from_contacts_list)};
                    OptionsPopupDialog.newInstance(v.getContext(), items)
                            .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                                @Override
                                public void onOptionsItemClicked(int which) {
                                    // The row leaves the list only after removeFavGroup reports
                                    // true on the UI thread. The bound model is removed, not the
                                    // position captured when this row was bound.
                                    GroupTask.getInstance().removeFavGroup(model.id, new BooleanCallback() {
                                        @Override
                                        public void onTrueOnUiThread() {
                                            // ArrayList.remove(Object) removes the first element
                                            // equal to the model; the full redraw also recomputes
                                            // every divider.
                                            itemModelList.remove(model);
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }).show();
                    return true;
                }
            });

            // Group info is requested on every bind, and its result sets both the custom flag and
            // the type tag.
            GroupTask.getInstance().refreshGroupInfo(model.id, new SimpleResultCallback<GroupInfo>() {
                @Override
                public void onSuccessOnUiThread(GroupInfo result) {
                    if (boundModel != model) return;
                    // A missing result is handled like a CUSTOM group: the tag is hidden and long
                    // press is enabled. DEPARTMENT, COMPANY and ALL each set their own tag text.
                    if (result == null || result.getType().equals(GroupInfo.GroupType.CUSTOM)) {
                        customGroup = true;
                        groupTypeImg.setVisibility(View.GONE);
                    } else {
                        customGroup = false;
                        groupTypeImg.setVisibility(View.VISIBLE);
                        if (result.getType().equals(GroupInfo.GroupType.DEPARTMENT)) {
                            groupTypeImg.setText(R.string.rce_group_tag_department);
                        } else if (result.getType().equals(GroupInfo.GroupType.COMPANY)) {
                            groupTypeImg.setText(R.string.rce_group_tag_company);
                        } else if (result.getType().equals(GroupInfo.GroupType.ALL)) {
                            groupTypeImg.setText(R.string.rce_group_tag_all);
                        }
                    }
                }
            });

            // Worked out from the list as it stands now, so the divider follows rows that were
            // added or removed before this bind.
            setDividerLayout(position);
        }
    }
}
