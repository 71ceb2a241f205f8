/*
 * Searches groups by keyword in two chained steps, a name search and then a keyword search, and
 * merges their results. Groups are deduplicated by id, and entries from the first step come first
 * and are kept when both steps return the same group. The second step starts only after the first
 * succeeds, and each branch ends by handing one list, or null, to the search manager. Each row
 * shows the group name with its member count. When the name did not match, the row lists up to
 * nine matched members. It also shows a group-type tag and a portrait that is refreshed when its
 * URL is not valid. Clicking a row opens the group conversation.
 */
package cn.rongcloud.searchx.modules;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.searchx.BackStackManager;
import cn.rongcloud.searchx.viewHolder.BaseResultItemViewHolder;

import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.SearchGroupInfo;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupSearchModule extends SimpleSearchModule<SearchGroupInfo> {


    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_group_category);
    }

    @Override
    public int getPriority() {
        // Fixed rank of 700 for this module, compared with 800 returned by the organization
        // module.
        return 700;
    }

    @Override
    public String getSearchWord() {
        return null;
    }

    @Override
    public int getItemCount(List<SearchGroupInfo> dataList) {
        // A null list counts as zero rows, with no footer slot added.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getPageOffset() {
        return pageOffset;
    }

    @Override
    public int getTotalSearchResultCount(List<SearchGroupInfo> dataList) {
        // Unlike getItemCount this has no null check; the total is the size of the single merged
        // list.
        return dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType, List<SearchGroupInfo> dataList) {
        // Every row is a GroupItemViewHolder with item detail turned on.
        return new GroupItemViewHolder(itemView, true);
    }

    @Override
    public void resetOffset() {
        // Only resets the shared paging counters; search here never reads them.
        pageOffset = 0;
        currentPage = 1;
        totalSearchResultCount = 0;
    }

    @Override
    public void changeOffset() {

    }

    @Override
    public void search(final String keyword) {
        // The map holds the ids seen in the first step for lookups, and the list keeps the output
        // order. Both are created fresh for each search call and captured by the callbacks.
        final Map<String, SearchGroupInfo> finalSearchGroupInfoMap = new HashMap<>();
        final List<SearchGroupInfo> finalSearchGroupInfos = new ArrayList<>();

        // 先搜索本地群，将结果合并到服务端查询的结果中
        GroupTask.getInstance().searchGroupsByName(keyword, new SimpleResultCallback<List<SearchGroupInfo>>() {

            @Override
            public void onSuccessOnUiThread(final List<SearchGroupInfo> searchGroupInfosDB) {
                //记录搜索到的群组
                for (SearchGroupInfo searchGroupInfo : searchGroupInfosDB) {
                    // The map only answers "already seen?"; the list still receives every
                    // first-step entry as given.
                    finalSearchGroupInfoMap.put(searchGroupInfo.getId(), searchGroupInfo);
                }
                finalSearchGroupInfos.clear();
                finalSearchGroupInfos.addAll(searchGroupInfosDB);

                // 开始查询
                GroupTask.getInstance().searchGroupsByKeyword(keyword, new SimpleResultCallback<List<SearchGroupInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<SearchGroupInfo> searchGroupInfos) {
                        // With nothing from the second step, the first-step results alone are
                        // reported.
                        if (searchGroupInfos == null || searchGroupInfos.size() == 0) {
                            searchManager.onModuleSearchComplete(GroupSearchModule.this, keyword, finalSearchGroupInfos);
                        } else {
                            for (SearchGroupInfo searchGroupInfo : searchGroupInfos) {
                                // A group already returned by the first step is skipped, so its
                                // first-step entry is kept. For example, A,B from the first step
                                // and B,C from the second give A,B,C.
                                if (finalSearchGroupInfoMap.containsKey(searchGroupInfo.getId())) {
                                    continue;
                                }
                                finalSearchGroupInfos.add(searchGroupInfo);
                            }
                            searchManager.onModuleSearchComplete(GroupSearchModule.this, keyword, finalSearchGroupInfos);
                        }
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errCode) {
                        // If the second step fails, only the first-step results are reported.
                        searchManager.onModuleSearchComplete(GroupSearchModule.this, keyword, searchGroupInfosDB);
                    }
                });
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errCode) {
                super.onFailOnUiThread(errCode);
                // If the first step fails, null is reported as the result for this keyword.
                searchManager.onModuleSearchComplete(GroupSearchModule.this, keyword, null);
            }
        });

    }

    @Override
    public int getItemViewType(SearchGroupInfo searchResultInfo, int position) {
        // All rows share one layout, and its resource id doubles as the view type.
        return R.layout.rce_searchx_group_result_item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, SearchGroupInfo resultItem, boolean isShowItemDetail) {
        GroupItemViewHolder groupItemViewHolder = (GroupItemViewHolder) holder;
        groupItemViewHolder.update(resultItem);
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchGroupInfo resultItem) {
        // Opens a group conversation using the group id as target and the group name as title.
        RongCloudManager.rongIm.startConversation(context, Conversation.ConversationType.GROUP, resultItem.getId(), resultItem.getGroupName());
    }

    /**
     * Static, so it has no access to module state; everything it shows comes from the bound item.
     */
    private static class GroupItemViewHolder extends BaseResultItemViewHolder<SearchGroupInfo> {

        private TextView groupTypeTextView;
        /**
         * Holds the id of the group this holder currently shows, so a portrait refresh that
         * finishes late for an earlier group can be ignored.
         */
        private String portraitGroupId;

        public GroupItemViewHolder(View itemView, boolean isShowItemDetail) {
            super(itemView, isShowItemDetail);

            groupTypeTextView = itemView.findViewById(R.id.iv_group_type);
        }


        /**
         * A valid URL is applied at once; otherwise the portrait is refreshed through GroupTask,
         * and the returned Uri is applied later only if the holder still shows the same group.
         */
        protected void setGroupPortraitUrl(final String id, final String groupPortraitUrl, final AsyncImageView portraitView) {
            portraitGroupId = id;
            final boolean isValidPortraitUrl = GroupTask.getInstance().isValidPortraitUrl(groupPortraitUrl);
            if (!isValidPortraitUrl) {
                // 如果本地头像链接不对，需要先刷新一次
                GroupTask.getInstance().refreshGroupPortrait(id, new SimpleResultCallback<Uri>() {
                    @Override
                    public void onSuccessOnUiThread(Uri result) {
                        // The holder may have been rebound to another group while the refresh ran;
                        // in that case the result is dropped so the wrong avatar is not shown.
                        if (!TextUtils.equals(id, portraitGroupId)) {
                            return;
                        }
                        portraitView.setAvatar(result);


                    }
                });
            } else {
                portraitView.setAvatar(Uri.parse(groupPortraitUrl));
            }
        }

        @Override
        public void update(final SearchGroupInfo resultItem) {

            final Context context = title.getContext();

            // The title is "name(count)", for example "Dev(12)". The match range refers to the
            // group name at the start of that string, so it still lines up.
            String text = resultItem.getGroupName() + "(" + resultItem.getMemberCnt() + ")";
            title.setTextAndStyle(text, resultItem.getGroupNameMatchStart(), resultItem.getGroupNameMatchEnd());

            List<SearchStaffInfo> matchMemberList = resultItem.getMatchMemberList();

            // Caps the member list at nine entries; subList gives a view of the first nine without
            // changing the item's list.
            if (null != matchMemberList && matchMemberList.size() > 9) {
                matchMemberList = matchMemberList.subList(0, 9);
            }

            // Matched members are shown only when the group name itself did not match (start is
            // -1) and at least one member matched; otherwise the detail line is hidden.
            if (resultItem.getGroupNameMatchStart() == -1 && matchMemberList != null && !matchMemberList.isEmpty()) {
                // The text starts with the localized "contains" prefix, and members are appended
                // after it.
                SpannableStringBuilder detailTextBuilder = new SpannableStringBuilder(context.getResources().getString(R.string.rce_search_contains));

                for (SearchStaffInfo searchStaffInfo : matchMemberList) {

                    // A non-empty alias is preferred. It is highlighted when both bounds are at
                    // least zero and added plainly when its start is -2. With any other start, the
                    // member is not added at all.
                    if (!TextUtils.isEmpty(searchStaffInfo.getAlias())) {
                        if (searchStaffInfo.getAliasMatchStart() >= 0 && searchStaffInfo.getAliasMatchEnd() >= 0) {
                            SpannableStringBuilder aliasSpannableStringBuilder = new SpannableStringBuilder(searchStaffInfo.getAlias());
                            // The span covers start up to but not including end, in the highlight
                            // color.
                            aliasSpannableStringBuilder.setSpan(
                                    new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rce_search_highlight)),
                                    searchStaffInfo.getAliasMatchStart(),
                                    searchStaffInfo.getAliasMatchEnd(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            );
                            // Each member is followed by the "、" separator, and the trailing one
                            // is trimmed after the loop.
                            detailTextBuilder.append(aliasSpannableStringBuilder).append("、");
                        } else if (searchStaffInfo.getAliasMatchStart() == -2) {
                            detailTextBuilder.append(searchStaffInfo.getAlias()).append("、");
                        }
                    } else if (!TextUtils.isEmpty(searchStaffInfo.getName())) {
                        if (searchStaffInfo.getNameMatchStart() >= 0 && searchStaffInfo.getNameMatchEnd() >= 0) {
                            SpannableStringBuilder alias2SpannableStringBuilder = new SpannableStringBuilder(searchStaffInfo.getName());
                            alias2SpannableStringBuilder.setSpan(
                                    new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rce_search_highlight)),
                                    searchStaffInfo.getNameMatchStart(),
                                    searchStaffInfo.getNameMatchEnd(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            );
                            detailTextBuilder.append(alias2SpannableStringBuilder).append("、");
                        } else {
                            detailTextBuilder.append(searchStaffInfo.getName()).append("、");
                        }
                    }
                }
                // The last character is removed only if something was added after the prefix. For
                // example, prefix + "Amy、Bob、" becomes prefix + "Amy、Bob", and a bare prefix is
                // left untouched.
                if (detailTextBuilder.length() > context.getResources().getString(R.string.rce_search_contains).length()) {
                    detailTextBuilder.delete(detailTextBuilder.length() - 1, detailTextBuilder.length());
                }
                detail.setVisibility(View.VISIBLE);
                detail.setText(detailTextBuilder);
            } else {
                detail.setVisibility(View.GONE);
            }

            GroupInfo.GroupType groupType = GroupInfo.GroupType.valueOf(resultItem.getType());

            // A null or CUSTOM type hides the tag. DEPARTMENT, COMPANY and ALL each show their own
            // label.
            if (groupType == null || groupType.equals(GroupInfo.GroupType.CUSTOM)) {
                groupTypeTextView.setVisibility(View.GONE);
            } else {
                groupTypeTextView.setVisibility(View.VISIBLE);
                if (groupType.equals(GroupInfo.GroupType.DEPARTMENT)) {
                    groupTypeTextView.setText(R.string.rce_group_tag_department);
                } else if (groupType.equals(GroupInfo.GroupType.COMPANY)) {
                    groupTypeTextView.setText(R.string.rce_group_tag_company);
                } else if (groupType.equals(GroupInfo.GroupType.ALL)) {
                    groupTypeTextView.setText(R.string.rce_group_tag_all);
                }
            }

            // Runs last and records the group id in the holder before any asynchronous portrait
            // refresh.
            setGroupPortraitUrl(resultItem.getId(), resultItem.getGroupPortraitUrl(), portrait);
        }


    }


}
