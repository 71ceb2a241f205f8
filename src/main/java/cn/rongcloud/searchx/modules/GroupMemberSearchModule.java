/*
 * Searches the members of one group by keyword and shows each hit with an avatar, a highlighted
 * name and an optional admin tag. setGroupId must be called before search, because the group id is
 * passed to the staff search. setGroupAdminId decides which row shows the admin tag. search
 * removes the current user from the result and passes the rest to the search manager, which then
 * binds rows through onCreateViewHolder and onBindViewHolder. The whole result arrives in one
 * response, so the offset methods only reset the counters and never advance them.
 */
package cn.rongcloud.searchx.modules;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.common.Const;
import cn.rongcloud.contact.R;
import cn.rongcloud.contact.UserDetailActivity;
import cn.rongcloud.searchx.BackStackManager;
import cn.rongcloud.searchx.OnSearchResultItemClickListener;
import cn.rongcloud.searchx.viewHolder.BaseResultItemViewHolder;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;

import java.util.Iterator;
import java.util.List;

public class GroupMemberSearchModule extends SimpleSearchModule<SearchStaffInfo> {
    /**
     * Limits the staff search to one group; it stays null until setGroupId is called.
     */
    private String groupId;
    /**
     * Compared with each result id in the view holder; while it is null or empty, no row shows the
     * admin tag.
     */
    private String groupAdminId;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupAdminId(String groupAdminId) {
        this.groupAdminId = groupAdminId;
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_group_member_category);
    }

    @Override
    public int getItemCount(List<SearchStaffInfo> dataList) {
        // A null list counts as zero rows; otherwise there is one row per member and no extra
        // footer slot.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getPageOffset() {
        return pageOffset;
    }

    @Override
    public int getTotalSearchResultCount(List<SearchStaffInfo> dataList) {
        // Unlike getItemCount there is no null check, and the total is simply the list size
        // because there is only one page.
        return dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType, List<SearchStaffInfo> dataList) {
        // Every row gets the same holder with item detail turned off, whatever the view type.
        return new GroupMemberSearchItemViewHolder(itemView, false);
    }

    @Override
    public void resetOffset() {
        pageOffset = 0;
        currentPage = 1;
        totalSearchResultCount = 0;
    }

    @Override
    public String getSearchWord() {
        return null;
    }

    @Override
    public void changeOffset() {
    }

    @Override
    public void search(final String keyword) {
        StaffManager.getInstance().searchStaffInGroup(keyword, groupId, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> result) {
                // Drop the current user from the member results
                Iterator<SearchStaffInfo> iterator = result.iterator();
                // An Iterator is used so entries can be removed while walking the list; calling
                // list.remove inside a for-each loop would throw ConcurrentModificationException.
                while (iterator.hasNext()) {
                    SearchStaffInfo searchStaffInfo = iterator.next();
                    // Every entry whose id equals the logged-in user's id is removed, including
                    // any duplicates.
                    if (searchStaffInfo.getId().equals(AppSession.getInstance().getCurrentUser().getUserId())) {
                        iterator.remove();
                    }
                }

                // The filtered list, not the raw response, is what the search manager receives
                // with the keyword.
                searchManager.onModuleSearchComplete(GroupMemberSearchModule.this, keyword, result);
            }
        });
    }

    @Override
    public int getItemViewType(SearchStaffInfo searchResultInfo, int position) {
        // All rows share one layout, and its resource id doubles as the view type.
        return R.layout.rce_searchx_fragment_group_member_result_item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, SearchStaffInfo resultItem, boolean isShowItemDetail) {
        ((GroupMemberSearchItemViewHolder) holder).update(resultItem);
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchStaffInfo resultItem) {
        // A registered listener takes precedence; only without one does a click open the user
        // detail screen with the member id as an extra.
        if (onSearchResultItemClickListener != null) {
            onSearchResultItemClickListener.onResultItemClick(resultItem);
        } else {
            Intent intent = new Intent(context, UserDetailActivity.class);
            intent.putExtra(Const.USER_ID, resultItem.getId());
            context.startActivity(intent);
        }
    }


    /**
     * Non-static so that update can read the module's groupAdminId.
     */
    private class GroupMemberSearchItemViewHolder extends BaseResultItemViewHolder<SearchStaffInfo> {

        private TextView groupAdminTextView;

        public GroupMemberSearchItemViewHolder(View itemView, boolean isShowItemDetail) {
            super(itemView, isShowItemDetail);
            groupAdminTextView = (TextView) itemView.findViewById(R.id.rce_group_search_admin_tag);
        }

        @Override
        public void update(SearchStaffInfo resultItem) {
            final int matchStart;
            final int matchEnd;
            String nameText;
            // Without a portrait URL the avatar is built from id and name; otherwise the URL is
            // used. Both paths fall back to the default portrait drawable.
            if (TextUtils.isEmpty(resultItem.getPortraitUrl())) {
                portrait.setAvatar(resultItem.getId(), resultItem.getName(), R.drawable.rce_default_portrait);
            } else {
                portrait.setAvatar(resultItem.getPortraitUrl(), resultItem.getName(), resultItem.getId(), R.drawable.rce_default_portrait);
            }

            // An alias match wins over a name match, and the title becomes "alias(name)". The
            // alias comes first, so its offsets still line up: alias "Amy", name "Li", range 0–2
            // highlights "Am" in "Amy(Li)".
            if (resultItem.getAliasMatchStart() >= 0) {
                matchStart = resultItem.getAliasMatchStart();
                matchEnd = resultItem.getAliasMatchEnd();
                nameText = resultItem.getAlias() + "(" + resultItem.getName() + ")";
            } else {
                nameText = resultItem.getName();
                matchStart = resultItem.getNameMatchStart();
                matchEnd = resultItem.getNameMatchEnd();
            }
            // Any start below zero means nothing matched, so the plain text is set with no
            // highlight.
            if (matchStart > -1) {
                title.setTextAndStyle(nameText, matchStart, matchEnd);
            } else {
                title.setText(nameText);
            }

            // The tag is set to GONE explicitly in every other case, so a recycled row never keeps
            // a previous member's tag.
            if (!TextUtils.isEmpty(groupAdminId) && groupAdminId.equals(resultItem.getId())) {
                groupAdminTextView.setVisibility(View.VISIBLE);
            } else {
                groupAdminTextView.setVisibility(View.GONE);
            }
        }


    }
}
