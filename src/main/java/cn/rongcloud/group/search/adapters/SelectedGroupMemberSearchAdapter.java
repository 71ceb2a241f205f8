/*
 * Lists the staff picked from search results, each row with a portrait, a name and a delete
 * button. Items are SearchStaffInfo, so ids come from getId rather than a member id. setData only
 * stores the list, so the caller must refresh afterwards and must set it before the first count is
 * asked for. A delete tap passes the row's staff id to the listener; removing it from the list is
 * left to the caller.
 */
package cn.rongcloud.group.search.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.group.search.interfaces.OnGroupMemberItemDeleteClickListener;

import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

/**
 * 搜索选择列表中
 */
public class SelectedGroupMemberSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Caller-owned list; its order decides row positions and what a delete tap reports.
     */
    private List<SearchStaffInfo> mGroupMemberInfos;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private OnGroupMemberItemDeleteClickListener onGroupMemberItemDeleteClick;

    private GroupInfo groupInfo;

    public SelectedGroupMemberSearchAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mGroupMemberInfos.size();
    }

    /**
     * The cast is valid because onCreateViewHolder builds nothing but SelectedContactViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SelectedContactViewHolder)holder).update(mGroupMemberInfos.get(position));
    }

    public void setData(List<SearchStaffInfo> groupMemberInfos) {
        this.mGroupMemberInfos = groupMemberInfos;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    /**
     * Needed before the first delete tap; the click handler calls it unguarded.
     */
    public void setOnGroupMemberItemDeleteClick(OnGroupMemberItemDeleteClickListener listener) {
        this.onGroupMemberItemDeleteClick = listener;
    }

    @Override
    public SelectedContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same item layout as the selected-member list, inflated against the parent without
        // attaching it.
        View view = mLayoutInflater.inflate(R.layout.rce_search_group_selected_item, parent, false);
        return new SelectedContactViewHolder(view);
    }

    private class SelectedContactViewHolder extends RecyclerView.ViewHolder {

        private AsyncImageView portraitImageView;
        private TextView titleTextView;
        private TextView detailTextView;
        private ImageView deleteImageView;

        public SelectedContactViewHolder(View itemView) {
            super(itemView);
            portraitImageView = (AsyncImageView)itemView.findViewById(R.id.rce_portrait);
            titleTextView = (TextView)itemView.findViewById(R.id.rce_title);
            detailTextView = (TextView)itemView.findViewById(R.id.rce_detail);
            deleteImageView = (ImageView) itemView.findViewById(R.id.rce_delete);
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores a tap whose row no longer has a position in the adapter.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The staff entry comes from the live list at the tapped position, not from
                    // the button's tag.
                    SearchStaffInfo contactTargetInfo = mGroupMemberInfos.get(position);
                    onGroupMemberItemDeleteClick.onGroupMemberItemDeleteClick(contactTargetInfo.getId());
                }
            });
        }

        public void update(SearchStaffInfo contactTargetInfo) {

            // Forced visible on each bind so recycled rows always show the title and portrait.
            titleTextView.setVisibility(View.VISIBLE);
            portraitImageView.setVisibility(View.VISIBLE);

            // Stores the bound item, possibly null, on the delete button.
            deleteImageView.setTag(contactTargetInfo);
            // A null entry leaves the portrait and title untouched.
            if (contactTargetInfo != null) {
                // Without a portrait address the avatar is generated from the staff id and name
                String portraitUri = PortraitGenerator.passThrough(contactTargetInfo.getPortraitUrl(), contactTargetInfo.getName(),contactTargetInfo.getId());
                if (TextUtils.isEmpty(portraitUri)) {
                    portraitImageView.setAvatar(contactTargetInfo.getId(),contactTargetInfo.getName(),R.drawable.rce_default_portrait);
                } else {
                    // Uses rc_default_portrait as the fallback for a real address, and
                    // rce_default_portrait when the address is empty.
                    portraitImageView.setAvatar(Uri.parse(portraitUri).toString(),
                            contactTargetInfo.getName(),contactTargetInfo.getId(),R.drawable.rc_default_portrait);
                }
                titleTextView.setText(contactTargetInfo.getName());
            }
        }
    }
}
