/*
 * Shows a row of member portraits for a list of member ids and reports which one was tapped. The
 * adapter holds only ids. On each bind it asks the GroupMemberInfoProvider given at construction
 * for that member's info, then either loads a portrait address or draws a generated avatar.
 * setData replaces the id list and redraws every row. A tap passes the row's id to the
 * RemoveRecycleItemClickListener.
 */
package cn.rongcloud.group.search.adapters;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.group.search.interfaces.GroupMemberInfoProvider;

import com.mivinia.shougangtong.lib.model.GroupMemberInfo;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class RemovedMembersRecyclerAdapter extends RecyclerView.Adapter<RemovedMembersRecyclerAdapter.ViewHolder> {

    private RemoveRecycleItemClickListener removeRecycleItemClickListener;
    /**
     * Starts empty, so getItemCount returns zero before the first setData call.
     */
    private List<String> groupMemberIdList = new ArrayList<>();
    private GroupMemberInfoProvider groupMemberInfoProvider;
    public RemovedMembersRecyclerAdapter(GroupMemberInfoProvider groupMemberInfoProvider,
            RemoveRecycleItemClickListener removeRecycleItemClickListener) {
        this.groupMemberInfoProvider = groupMemberInfoProvider;
        this.removeRecycleItemClickListener = removeRecycleItemClickListener;
    }

    @Override
    public int getItemCount() {
        return groupMemberIdList.size();
    }

    public void setData(List<String> groupMemberInfoList) {
        // Keeps a reference to the caller's list rather than a copy, so later edits to it show
        // only after another refresh.
        this.groupMemberIdList = groupMemberInfoList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String memberId = groupMemberIdList.get(position);
        // The returned info is read without a null check, so the provider has to know every id in
        // the list.
        GroupMemberInfo groupMemberInfo = groupMemberInfoProvider.getGroupMemberInfo(memberId);
        String portraitUri = PortraitGenerator.passThrough(groupMemberInfo.getPortraitUrl(),
                groupMemberInfo.getName(), groupMemberInfo.getMemberId());
        // Only local files and web addresses are loaded as images; anything else falls back to the generated avatar
        if (TextUtils.isEmpty(portraitUri)) {
            holder.portraitImageView.setAvatar(groupMemberInfo.getMemberId(),
                    groupMemberInfo.getName(), R.drawable.rce_default_portrait);
        } else {
            // The "http" prefix also matches "https" addresses.
            if (portraitUri.startsWith("file://") || portraitUri.startsWith("http")) {
                holder.portraitImageView.setAvatar(portraitUri, groupMemberInfo.getName(),
                        groupMemberInfo.getMemberId(), R.drawable.rce_default_portrait);
            } else {
                holder.portraitImageView.setAvatar(groupMemberInfo.getMemberId(),
                        groupMemberInfo.getName(), R.drawable.rce_default_portrait);
            }
        }
    }

    @Override
    public RemovedMembersRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = View.inflate(parent.getContext(), R.layout.rce_group_member_portrait_list_item, null);
        return new RemovedMembersRecyclerAdapter.ViewHolder(view);
    }

    /**
     * Not static, so a click can read whatever id list the adapter holds at that moment.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AsyncImageView portraitImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            portraitImageView = (AsyncImageView) itemView.findViewById(R.id.img_user_portrait);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the row is being removed or the data has changed but
            // layout has not run yet. The tap is dropped then rather than indexing a stale
            // position.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            removeRecycleItemClickListener.onRemoveRecycleItemClick(groupMemberIdList.get(position));
        }
    }

    /**
     * Receives the member id of the tapped portrait; any removal is up to the implementer.
     */
    public interface RemoveRecycleItemClickListener{
        void onRemoveRecycleItemClick(String memberId);
    }
}
