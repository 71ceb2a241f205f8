/*
 * Lists the group members already picked, each row showing a portrait, a name and a delete button.
 * The caller supplies the list through setData and a delete listener through its setter. setData
 * only stores the list, so the caller refreshes the view afterwards. getItemCount reads the list
 * directly, so setData must come before the RecyclerView first asks for a count. The delete button
 * reports the row's member id and does not change the list itself.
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
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

/**
 * 选择列表中
 */
public class SelectedGroupMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row order and positions come straight from this caller-owned list.
     */
    private List<GroupMemberInfo> mGroupMemberInfos;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private OnGroupMemberItemDeleteClickListener onGroupMemberItemDeleteClick;

    private GroupInfo groupInfo;

    public SelectedGroupMemberAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mGroupMemberInfos.size();
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates SelectedContactViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SelectedContactViewHolder)holder).update(mGroupMemberInfos.get(position));
    }

    public void setData(List<GroupMemberInfo> groupMemberInfos) {
        this.mGroupMemberInfos = groupMemberInfos;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    /**
     * Must be set before any delete tap, because the click handler calls it without a null check.
     */
    public void setOnGroupMemberItemDeleteClickListener(OnGroupMemberItemDeleteClickListener listener) {
        this.onGroupMemberItemDeleteClick = listener;
    }

    @Override
    public SelectedContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the item's XML layout params, while
        // the RecyclerView attaches the view itself.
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
                    // Skips taps on a row that is being removed or not yet laid out after a data
                    // change.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Reads the member from the current list at the tapped position. The tag set
                    // in update is not used here.
                    GroupMemberInfo contactTargetInfo = mGroupMemberInfos.get(position);
                    onGroupMemberItemDeleteClick.onGroupMemberItemDeleteClick(contactTargetInfo.getMemberId());
                }
            });
        }

        public void update(GroupMemberInfo contactTargetInfo) {

            // Both views are made visible on every bind, so a recycled row shows them whatever
            // state it had before.
            titleTextView.setVisibility(View.VISIBLE);
            portraitImageView.setVisibility(View.VISIBLE);

            // The tag carries the bound item; for a null entry it is null.
            deleteImageView.setTag(contactTargetInfo);
            // For a null entry the portrait and title are not updated.
            if (contactTargetInfo != null) {
                // Without a portrait address the avatar is generated from the member id and name
                String portraitUri = PortraitGenerator.passThrough(contactTargetInfo.getPortraitUrl(),contactTargetInfo.getName(),contactTargetInfo.getMemberId());
                if (TextUtils.isEmpty(portraitUri)) {
                    portraitImageView.setAvatar(contactTargetInfo.getMemberId(),contactTargetInfo.getName(),R.drawable.rce_default_portrait);
                } else {
                    // A non-empty address is parsed as a Uri and turned back into a string. This
                    // branch falls back to rc_default_portrait, while the empty-address branch
                    // uses rce_default_portrait.
                    portraitImageView.setAvatar(Uri.parse(portraitUri).toString(),
                            contactTargetInfo.getName(),contactTargetInfo.getMemberId(),R.drawable.rc_default_portrait);
                }
                titleTextView.setText(contactTargetInfo.getName());
            }
        }
    }

}
