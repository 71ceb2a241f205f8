/*
 * Displays member search results, each a SearchStaffInfo, in the same row layout and with the same
 * single- and multi-choice behaviour as the plain member adapter. The name line highlights the
 * part of the alias or name that matched. The list given to setGroupMemberInfo is kept by
 * reference with no reordering, and nothing here notifies the RecyclerView, so callers refresh it
 * themselves. Group info must be set before binding because each row compares its id with the
 * manager id, and the check status provider must be set for multi-choice rows.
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
import cn.rongcloud.searchx.common.StyledTextView;

import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

public class GroupMemberListSearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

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
     * Copied into each holder when it is created, so set it before the RecyclerView builds rows.
     */
    private ChoiceMode choiceChoiceMode = ChoiceMode.SINGLE_CHOICE;
    private GroupInfo mGroupInfo;
    /**
     * The caller's own list object; edits the caller makes to it appear after the next refresh.
     */
    private List<SearchStaffInfo> groupMemberInfos;

    @Override
    public int getItemCount() {
        if (groupMemberInfos == null) return 0;
        return groupMemberInfos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupMemberSearchResultItemViewHolder memberItemViewHolder = (GroupMemberSearchResultItemViewHolder) holder;
        memberItemViewHolder.update(groupMemberInfos.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rce_fragment_group_member_item, parent, false);
        return new GroupMemberSearchResultItemViewHolder(view, choiceChoiceMode);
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

    /**
     * Stores the reference as given; a null list makes the adapter show zero rows.
     */
    public void setGroupMemberInfo(List<SearchStaffInfo> groupMemberInfos) {
        this.groupMemberInfos = groupMemberInfos;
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

    private class GroupMemberSearchResultItemViewHolder extends RecyclerView.ViewHolder {

        TextView adminTextView,rce_detail;
        StyledTextView nameTextView;
        ImageView statusCheckBox;
        AsyncImageView portraitImageView;
        /**
         * Fixed at construction, so a recycled holder keeps both its mode and the checkbox
         * visibility set below.
         */
        ChoiceMode choiceMode;

        public GroupMemberSearchResultItemViewHolder(View itemView, ChoiceMode choiceMode) {
            super(itemView);
            this.choiceMode = choiceMode;
            statusCheckBox = itemView.findViewById(R.id.rce_checkbox);
            portraitImageView = itemView.findViewById(R.id.rce_portrait);
            nameTextView = itemView.findViewById(R.id.rce_title);
            adminTextView = itemView.findViewById(R.id.rce_group_search_admin_tag);
            rce_detail = itemView.findViewById(R.id.rce_detail);
            // 单选隐藏勾选框，多选显示勾选框
            if (choiceMode == ChoiceMode.SINGLE_CHOICE) {
                statusCheckBox.setVisibility(View.GONE);
            } else {
                statusCheckBox.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position indexes the list directly. In single mode the member id
                    // goes to the click listener; in multi mode the id and its current CHECKED
                    // state go to the check listener.
                    final int position = getLayoutPosition();
                    final SearchStaffInfo groupMemberInfo = groupMemberInfos.get(position);
                    if (choiceMode == ChoiceMode.SINGLE_CHOICE) {
                        if (onGroupMemberItemClickListener != null) {
                            onGroupMemberItemClickListener.onGroupMemberItemClick(
                                    groupMemberInfo.getId());
                        }
                    } else if (choiceMode == ChoiceMode.MULTI_CHOICE) {
                        // The boolean is the state before this tap, as read from the provider,
                        // which therefore must be set in multi-choice mode.
                        if(onGroupMemberItemCheckListener != null){
                            // 多选状态下选中监听
                            onGroupMemberItemCheckListener.onGroupMemberItemCheck(
                                    groupMemberInfo.getId(),
                                    groupMemberCheckStatusProvider.getGroupMemberCheckStatus(
                                            groupMemberInfo.getId()) == CheckStatus.CHECKED);
                        }
                    }
                }
            });
        }

        /**
         * 处理选中状态相关 UI
         * @param searchStaffInfo data
         */
        void update(SearchStaffInfo searchStaffInfo) {
            // This holder never touches the login-status view that the shared row layout includes.
            String itemContent;
            int start;
            int end;
            // 别名匹配时高亮别名，否则高亮名称
            if(searchStaffInfo.getAliasMatchStart() >= 0){
                itemContent = searchStaffInfo.getAlias() + "(" + searchStaffInfo.getName() + ")";
                start = searchStaffInfo.getAliasMatchStart();
                end = searchStaffInfo.getAliasMatchEnd();
            }else{
                itemContent = searchStaffInfo.getName();
                start = searchStaffInfo.getNameMatchStart();
                end = searchStaffInfo.getNameMatchEnd();
            }
            nameTextView.setTextAndStyle(itemContent, start,end);
            // The portrait URL is used as stored, without PortraitGenerator; an empty one falls
            // back to the id-and-name form of setAvatar.
            if (TextUtils.isEmpty(searchStaffInfo.getPortraitUrl())) {
                portraitImageView.setAvatar(searchStaffInfo.getId(),
                        searchStaffInfo.getName(), R.drawable.rce_default_portrait);
            } else {
                portraitImageView.setAvatar(searchStaffInfo.getPortraitUrl(),
                        searchStaffInfo.getName(),searchStaffInfo.getId(), R.drawable.rce_default_portrait);
            }
            // Department and duty are concatenated without a separator; the detail line is hidden
            // when both are empty.
            String detail = "";
            if(!TextUtils.isEmpty(searchStaffInfo.getDepartName())) {
                detail = detail + searchStaffInfo.getDepartName();
            }
            if(searchStaffInfo.getDuty() != null && !TextUtils.isEmpty(searchStaffInfo.getDuty())){
                detail = detail + searchStaffInfo.getDuty();
            }
            if(!TextUtils.isEmpty(detail)){
                rce_detail.setVisibility(View.VISIBLE);
                rce_detail.setText(detail);
            }else {
                rce_detail.setVisibility(View.GONE);
            }
            // Dereferences the group info, so setGroupInfo must come before binding; the manager
            // tag appears only in single-choice mode.
            if(searchStaffInfo.getId().equals(mGroupInfo.getManagerId()) &&
                    choiceMode == ChoiceMode.SINGLE_CHOICE){
                adminTextView.setVisibility(View.VISIBLE);
            }else{
                adminTextView.setVisibility(View.GONE);
            }
            // 多选状态下显示勾选框
            if (choiceMode == ChoiceMode.MULTI_CHOICE ) {
                // Gray filled box for UN_CHECKABLE, filled box for CHECKED, empty box for anything
                // else; single-choice rows leave their hidden checkbox alone.
                CheckStatus checkStatus = groupMemberCheckStatusProvider.getGroupMemberCheckStatus(
                        searchStaffInfo.getId());
                if (checkStatus == CheckStatus.UN_CHECKABLE) {
                    statusCheckBox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                } else if (checkStatus == CheckStatus.CHECKED) {
                    statusCheckBox.setImageResource(R.drawable.rce_ic_checkbox_full);
                } else {
                    statusCheckBox.setImageResource(R.drawable.rce_ic_checkbox_none);
                }
            }
        }
    }
}
