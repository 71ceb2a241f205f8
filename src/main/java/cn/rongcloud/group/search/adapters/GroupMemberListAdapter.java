/*
 * Displays group members in a RecyclerView in one of two modes. In single-choice mode a tap
 * reports the member id to a click listener, and the manager carries an admin tag. In multi-choice
 * mode a checkbox icon reflects the status from a GroupMemberCheckStatusProvider, and a tap
 * reports the id together with its current checked state. setGroupMemberInfos copies the given
 * list with the manager moved to the front, so setGroupInfo has to come first; binding also reads
 * the manager id from that group info. The choice mode is copied into each view holder when it is
 * created, so it must be set before rows are built.
 */
package cn.rongcloud.group.search.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.group.search.interfaces.GroupMemberCheckStatusProvider;
import cn.rongcloud.group.search.interfaces.OnGroupMemberItemCheckListener;
import cn.rongcloud.group.search.interfaces.OnGroupMemberItemClickListener;
import cn.rongcloud.picker.organization.CheckStatus;

import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;
import com.mivinia.shougangtong.lib.model.LoginStatus;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 适配器支持单选和多选两种类型
     */
    public enum ChoiceMode {
        SINGLE_CHOICE, MULTI_CHOICE
    }

    private OnGroupMemberItemClickListener onGroupMemberItemClickListener;
    private OnGroupMemberItemCheckListener onGroupMemberItemCheckListener;
    private GroupMemberCheckStatusProvider groupMemberCheckStatusProvider;
    /**
     * Read only in onCreateViewHolder; holders already created keep the mode they were given.
     */
    private ChoiceMode choiceChoiceMode = ChoiceMode.SINGLE_CHOICE;
    /**
     * update dereferences this without a null check, so it must be set before any row is bound.
     */
    private GroupInfo mGroupInfo;
    /**
     * The adapter's own reordered copy, never the list object handed to setGroupMemberInfos.
     */
    private List<GroupMemberInfo> groupMemberInfos;

    /**
     * Returns the internal list itself, so changes made through it show in the adapter, and the
     * next setGroupMemberInfos call empties it.
     */
    public List<GroupMemberInfo> getGroupMemberInfos() {
        return groupMemberInfos;
    }

    @Override
    public int getItemCount() {
        // Zero rows until setGroupMemberInfos has been called.
        if (groupMemberInfos == null) return 0;
        return groupMemberInfos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only this holder type.
        GroupMemberItemViewHolder groupMemberItemViewHolder = (GroupMemberItemViewHolder) holder;
        groupMemberItemViewHolder.update(groupMemberInfos.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rce_fragment_group_member_item, parent, false);
        return new GroupMemberItemViewHolder(view, choiceChoiceMode);
    }

    /**
     * 设置选择模式
     * @param choiceChoiceMode 选择模式
     */
    public void setChoiceChoiceMode(ChoiceMode choiceChoiceMode) {
        this.choiceChoiceMode = choiceChoiceMode;
    }

    public void setGroupInfo(GroupInfo mGroupInfo) {
        this.mGroupInfo = mGroupInfo;
    }

    /**
     * 必须设置当前成员状态提供者，否则运行异常
     * @param groupMemberCheckStatusProvider 成员状态提供者
     */
    public void setGroupMemberCheckStatusProvider(
            GroupMemberCheckStatusProvider groupMemberCheckStatusProvider) {
        this.groupMemberCheckStatusProvider = groupMemberCheckStatusProvider;
    }

    public void setGroupMemberInfos(List<GroupMemberInfo> groupMemberInfos) {
        // Clearing the old list empties any reference obtained earlier from getGroupMemberInfos;
        // if that same list is passed back in, it is emptied before the copy loop reads it.
        if (this.groupMemberInfos != null) {
            this.groupMemberInfos.clear();
        }
        this.groupMemberInfos = new ArrayList<>();
        for(GroupMemberInfo info : groupMemberInfos){
            // Each manager entry is inserted at index 0 and the others are appended in order:
            // members A, M, B with manager M become M, A, B. With no group info set, the order is
            // kept. No notify call is made here, so the caller has to refresh the RecyclerView.
            if(mGroupInfo != null && mGroupInfo.getManagerId().equals(info.getMemberId())){
                this.groupMemberInfos.add(0,info);
            }else{
                this.groupMemberInfos.add(info);
            }
        }
    }

    /**
     * 设置选中状态监听器
     * @param onGroupMemberItemCheckListener 监听器
     */
    public void setOnGroupMemberItemCheckListener(
            OnGroupMemberItemCheckListener onGroupMemberItemCheckListener) {
        this.onGroupMemberItemCheckListener = onGroupMemberItemCheckListener;
    }

    /**
     * 设置成员项点击监听器
     * @param onGroupMemberItemClickListener 监听器
     */
    public void setOnGroupMemberItemClickListener(
            OnGroupMemberItemClickListener onGroupMemberItemClickListener) {
        this.onGroupMemberItemClickListener = onGroupMemberItemClickListener;
    }

    /**
     * Binds one row; its choice mode is fixed at construction, so the checkbox visibility set
     * below never changes when the holder is recycled.
     */
    private class GroupMemberItemViewHolder extends RecyclerView.ViewHolder {

        TextView nameTextView, adminTextView, rce_detail;
        ImageView statusCheckBox, groupMemberLoginStatus;
        AsyncImageView portraitImageView;
        ChoiceMode choiceMode;

        public GroupMemberItemViewHolder(View itemView, ChoiceMode choiceMode) {
            super(itemView);
            this.choiceMode = choiceMode;
            statusCheckBox = itemView.findViewById(R.id.rce_checkbox);
            rce_detail = itemView.findViewById(R.id.rce_detail);
            portraitImageView = itemView.findViewById(R.id.rce_portrait);
            nameTextView = itemView.findViewById(R.id.rce_title);
            adminTextView = itemView.findViewById(R.id.rce_group_search_admin_tag);
            groupMemberLoginStatus = itemView.findViewById(R.id.iv_group_member_login_status);
            // 单选隐藏勾选框，多选显示勾选框
            if (choiceMode == ChoiceMode.SINGLE_CHOICE) {
                statusCheckBox.setVisibility(View.GONE);
            } else {
                statusCheckBox.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION occurs while the row is being removed or its data awaits a
                    // layout pass; such taps are ignored rather than used to index the list.
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final GroupMemberInfo groupMemberInfo = groupMemberInfos.get(position);
                    if (choiceMode == ChoiceMode.SINGLE_CHOICE) {
                        if (onGroupMemberItemClickListener != null) {
                            onGroupMemberItemClickListener.onGroupMemberItemClick(
                                    groupMemberInfo.getMemberId());
                        }
                    } else if (choiceMode == ChoiceMode.MULTI_CHOICE) {
                        // The listener receives the state before the tap, as read from the
                        // provider; in multi-choice mode the provider must be set, or this call
                        // throws a NullPointerException.
                        if(onGroupMemberItemCheckListener != null){
                            // 多选状态下选中监听
                            onGroupMemberItemCheckListener.onGroupMemberItemCheck(
                                    groupMemberInfo.getMemberId(),
                                    groupMemberCheckStatusProvider.getGroupMemberCheckStatus(
                                            groupMemberInfo.getMemberId()) == CheckStatus.CHECKED);
                        }
                    }
                }
            });
        }

        /**
         * 处理选中状态相关 UI
         * @param groupMemberInfo data
         */
        void update(GroupMemberInfo groupMemberInfo) {
            // The display name prefers the alias, then the nickname, then the plain name; each is
            // skipped when null or empty.
            if (!TextUtils.isEmpty(groupMemberInfo.getAlias())) {
                nameTextView.setText(groupMemberInfo.getAlias());
            } else if(!TextUtils.isEmpty(groupMemberInfo.getNickName())){
                nameTextView.setText(groupMemberInfo.getNickName());
            }else{
                nameTextView.setText(groupMemberInfo.getName());
            }
            // The manager is tagged only in single-choice mode, so multi-choice rows never show
            // the tag.
            if(groupMemberInfo.getMemberId().equals(mGroupInfo.getManagerId()) &&
                    choiceMode == ChoiceMode.SINGLE_CHOICE){
                adminTextView.setVisibility(View.VISIBLE);
            }else{
                adminTextView.setVisibility(View.GONE);
            }
            // setAvatar gets the URL returned by passThrough when it is non-empty; otherwise it is
            // called with the member id and name instead of a URL. Both forms use the default
            // portrait resource.
            String portraitUrl = PortraitGenerator.passThrough(groupMemberInfo.getPortraitUrl(),groupMemberInfo.getName(),groupMemberInfo.getMemberId());
            if (TextUtils.isEmpty(portraitUrl)) {
                portraitImageView.setAvatar(groupMemberInfo.getMemberId(), groupMemberInfo.getName(), R.drawable.rce_default_portrait);
            } else {
                portraitImageView.setAvatar(portraitUrl, groupMemberInfo.getName(),
                        groupMemberInfo.getMemberId(), R.drawable.rce_default_portrait);
            }
            // Department and duty are joined with no separator, so "Sales" and "Lead" give
            // "SalesLead"; when both are empty the detail line is hidden.
            String detail = "";
            if(!TextUtils.isEmpty(groupMemberInfo.getDepartName())) {
                detail = detail + groupMemberInfo.getDepartName();
            }
            if(groupMemberInfo.getDuty() != null && !TextUtils.isEmpty(groupMemberInfo.getDuty())){
                detail = detail + groupMemberInfo.getDuty();
            }
            if(!TextUtils.isEmpty(detail)){
                rce_detail.setVisibility(View.VISIBLE);
                rce_detail.setText(detail);
            }else {
                rce_detail.setVisibility(View.GONE);
            }
            // 多选状态下设置勾选框图标
            if (choiceMode == ChoiceMode.MULTI_CHOICE ) {
                // UN_CHECKABLE shows the gray filled box, CHECKED shows the filled box, and any
                // other status shows the empty box. Single-choice rows skip this because their
                // checkbox is hidden.
                CheckStatus checkStatus = groupMemberCheckStatusProvider.getGroupMemberCheckStatus(
                        groupMemberInfo.getMemberId());
                if (checkStatus == CheckStatus.UN_CHECKABLE) {
                    statusCheckBox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                } else if (checkStatus == CheckStatus.CHECKED) {
                    statusCheckBox.setImageResource(R.drawable.rce_ic_checkbox_full);
                } else {
                    statusCheckBox.setImageResource(R.drawable.rce_ic_checkbox_none);
                }
            }
            // The status icon is hidden when there is no login status or the status is offline.
            // Otherwise the platform picks a phone or PC icon, and an unrecognized platform keeps
            // whatever image the view already had.
            LoginStatus loginStatus = groupMemberInfo.getLoginStatus();
            if (loginStatus != null) {
                if (!LoginStatus.LOGIN_STATUS.offline.equals(loginStatus.getStatus())) {
                    switch (loginStatus.getPlatform()) {
                        case "Login_Status_Mobile":
                            groupMemberLoginStatus.setImageResource(R.drawable.icon_group_member_login_phone);
                            break;
                        case "Login_Status_PC":
                            groupMemberLoginStatus.setImageResource(R.drawable.icon_group_member_login_pc);
                            break;
                        default:
                            break;
                    }
                    LoginStatus.LOGIN_STATUS  status = loginStatus.getStatus();
                    if (status != null){
                        // Busy and left replace the platform icon, so phone and PC both show the
                        // same busy icon in those states.
                        if (status.equals(LoginStatus.LOGIN_STATUS.busy) || status.equals(LoginStatus.LOGIN_STATUS.left)){
                            groupMemberLoginStatus.setImageResource(R.drawable.icon_chat_login_pc_busy);
                        }
                    }
                    groupMemberLoginStatus.setVisibility(View.VISIBLE);
                }else {
                    groupMemberLoginStatus.setVisibility(View.GONE);
                }
            }else {
                groupMemberLoginStatus.setVisibility(View.GONE);
            }

        }
    }
}
