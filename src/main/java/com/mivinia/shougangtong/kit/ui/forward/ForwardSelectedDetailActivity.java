/*
 * Lists the contacts already picked for forwarding and lets the user drop them one by one.
 * onCreate builds selectedContacts from the checkable entries of the incoming
 * EXTRA_SELECTED_CONTACTS list, filling in blank names and portraits from StaffManager, and
 * SelectedContactAdapter binds straight from that list. Each delete tap removes the contact from
 * the list, records its id in removedIds, unchecks it in PickManager and refreshes the count in
 * the action bar title. On leaving, the screen returns the removed ids as EXTRA_REMOVED with
 * RESULT_OK when there are any, and otherwise falls back to the base back handling.
 */
package com.mivinia.shougangtong.kit.ui.forward;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.group.SelectedContactInfo;
import cn.rongcloud.picker.PickManager;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.BaseActivity;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ForwardSelectedDetailActivity extends BaseActivity {

    private SelectedContactAdapter adapter;
    /**
     * Backs the adapter directly; RecyclerView positions are indexes into this list.
     */
    private List<SelectedContactInfo> selectedContacts;
    /**
     * The unfiltered incoming list, kept after onCreate copies its checkable entries into
     * selectedContacts.
     */
    private Collection<SelectedContactInfo> intentContacts;
    /**
     * Ids removed on this screen, in removal order. It is created in onCreate, so the back
     * handling assumes onCreate has run.
     */
    private ArrayList<String> removedIds;
    private ActionBarController actionBar;

    public ForwardSelectedDetailActivity() {
        selectedContacts = new ArrayList<>();
    }

    private void updateSelectedCount() {
        // Formats rce_selected_contacts_count with the current list size as its one argument;
        // after removing one of three contacts, for example, the size passed is 2.
        this.actionBar.setTitle(String.format(getString(R.string.rce_selected_contacts_count), this.selectedContacts.size()));
    }

    @Override
    public void onBackClick() {
        // Only a non-empty removal list produces a result. With nothing removed, the base class
        // decides how the screen closes and the caller gets no EXTRA_REMOVED.
        if (this.removedIds.size() > 0) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra(ForwardConstants.EXTRA_REMOVED, this.removedIds);
            this.setResult(RESULT_OK, intent);
            this.finish();
        } else {
            super.onBackClick();
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back takes the same path as the action bar back, so removals are reported
        // either way.
        this.onBackClick();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The caller must put this extra: a missing one gives null, and the loop below would then
        // throw NullPointerException.
        intentContacts = getIntent().getParcelableArrayListExtra(ForwardConstants.EXTRA_SELECTED_CONTACTS);
        for (SelectedContactInfo ci : intentContacts) {
            // Non-checkable entries are left out, so they are never shown here and can never end
            // up in removedIds.
            if (ci.isCheckable()) {
                // 补全选中列表中的名字和 portrait url
                StaffInfo info = StaffManager.getInstance().getStaffInfo(ci.getId());
                // Only blank fields are filled. A name or portrait already on the entry wins over
                // the StaffManager record, and a missing record leaves the entry unchanged.
                if (info != null && TextUtils.isEmpty(ci.getName())) {
                    ci.setName(info.getName());
                }
                if (info != null && TextUtils.isEmpty(ci.getPortraitUrl())) {
                    ci.setPortraitUrl(info.getPortraitUrl());
                }
                selectedContacts.add(ci);
            }
        }
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.rce_activity_selected_contact);

        this.removedIds = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps no copy and reads selectedContacts on every call, so each list edit
        // must be followed by a notify call.
        this.adapter = new SelectedContactAdapter();
        recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onCreateActionBar(ActionBarController actionBar) {
        this.actionBar = actionBar;
        this.actionBar.setOptionVisible(View.GONE);
        this.actionBar.setBackIcon(this.getResources().getDrawable(R.drawable.rce_ic_nav_back));
        // Sets the initial title from the already filtered list.
        this.updateSelectedCount();
    }

    private class SelectedContactViewHolder extends RecyclerView.ViewHolder {
        private AsyncImageView portrait;
        private CheckBox checkBox;
        private TextView title;
        private TextView detail;
        private TextView groupTag;
        private ImageView deleteButton;

        SelectedContactViewHolder(View itemView) {
            super(itemView);
            this.portrait = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.rce_checkbox);
            this.title = (TextView) itemView.findViewById(R.id.rce_title);
            this.detail = (TextView) itemView.findViewById(R.id.rce_detail);
            this.groupTag = (TextView) itemView.findViewById(R.id.my_group_type);
            this.deleteButton = (ImageView) itemView.findViewById(R.id.rce_delete);
            this.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION (-1) while the holder is not tied to
                    // an adapter item, for instance during its removal animation, so such taps are
                    // ignored.
                    int pos = SelectedContactViewHolder.this.getAdapterPosition();
                    if (pos >= 0) {
                        SelectedContactInfo ci = (SelectedContactInfo) ForwardSelectedDetailActivity.this.selectedContacts.get(pos);
                        ForwardSelectedDetailActivity.this.selectedContacts.remove(ci);
                        ForwardSelectedDetailActivity.this.removedIds.add(ci.getId());
                        // Every type other than PRIVATE, including a null type, is unchecked as a
                        // department in PickManager; only PRIVATE unchecks a staff member.
                        if(ci.getConversationType() != Conversation.ConversationType.PRIVATE) {
                            PickManager.getInstance().removeCheckedDepart(ci.getId());
                        } else {
                            PickManager.getInstance().removeCheckedStaff(ci.getId());
                        }
                        // Only the removed row is notified, so later rows shift up by one without
                        // a full rebind of the list.
                        ForwardSelectedDetailActivity.this.adapter.notifyItemRemoved(pos);
                        // Same title formatting as updateSelectedCount, using the size after the
                        // removal.
                        ForwardSelectedDetailActivity.this.actionBar.setTitle(String.format(ForwardSelectedDetailActivity.this.getString(R.string.rce_selected_contacts_count), ForwardSelectedDetailActivity.this.selectedContacts.size()));
                    }

                }
            });
        }

        void update(int pos) {
            SelectedContactInfo ci = (SelectedContactInfo) ForwardSelectedDetailActivity.this.selectedContacts.get(pos);
            // Every view's visibility is reset on each bind because holders are recycled; the
            // check box and detail line are never shown on this screen.
            this.title.setVisibility(View.VISIBLE);
            this.checkBox.setVisibility(View.GONE);
            this.detail.setVisibility(View.GONE);
            this.deleteButton.setVisibility(View.VISIBLE);
            this.portrait.setVisibility(View.VISIBLE);
            this.groupTag.setVisibility(View.GONE);
            if (ci != null) {
                // PortraitGenerator.passThrough picks the URI to show from the URL, name and id.
                // An empty result sets the avatar from the id and name with the default portrait
                // drawable instead.
                String portraitUri = PortraitGenerator.passThrough(ci.getPortraitUrl(), ci.getName(), ci.getId());
                if (TextUtils.isEmpty(portraitUri)) {
                    this.portrait.setAvatar(ci.getId(), ci.getName(), R.drawable.rce_default_portrait);
                } else {
                    this.portrait.setAvatar(portraitUri, ci.getName(), ci.getId(), R.drawable.rce_default_portrait);
                }
                this.title.setText(ci.getName());
            }

            // The tag was already hidden above, so a null group type leaves it hidden; only the
            // three known types show their tag text.
            if (ci != null && ci.getGroupType() != null) {
                if (ci.getGroupType().equals(GroupInfo.GroupType.DEPARTMENT)) {
                    this.groupTag.setText(R.string.rce_group_tag_department);
                    this.groupTag.setVisibility(View.VISIBLE);
                } else if (ci.getGroupType().equals(GroupInfo.GroupType.COMPANY)) {
                    this.groupTag.setText(R.string.rce_group_tag_company);
                    this.groupTag.setVisibility(View.VISIBLE);
                }else if (ci.getGroupType().equals(GroupInfo.GroupType.ALL)) {
                    this.groupTag.setText(R.string.rce_group_tag_all);
                    this.groupTag.setVisibility(View.VISIBLE);
                } else {
                    this.groupTag.setVisibility(View.GONE);
                }
            }
        }
    }

    private class SelectedContactAdapter extends RecyclerView.Adapter {
        private SelectedContactAdapter() {
        }

        @Override
        public int getItemCount() {
            // Read live from the activity's list, so the count follows removals made by the delete
            // buttons.
            return ForwardSelectedDetailActivity.this.selectedContacts.size();
        }

        @Override
        public int getItemViewType(int position) {
            // One layout for every row; its resource id serves as the view type so
            // onCreateViewHolder can inflate it directly.
            return R.layout.rce_image_list_item;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((SelectedContactViewHolder) holder).update(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new SelectedContactViewHolder(view);
        }
    }
}
