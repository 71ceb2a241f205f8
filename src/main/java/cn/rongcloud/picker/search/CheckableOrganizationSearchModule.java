/*
 * Searches departments by keyword one page at a time and shows them as checkable picker rows, with
 * a footer row for paging. search records the keyword and starts a paged organization request, and
 * the reply is mapped into SearchOrganizationInfo items. A second request then fetches a company
 * id and drops any item with that id before the list goes to the search manager. Each row shows a
 * name, a member count and a cached full path, and reads its check state from PickManager.
 * Clicking a row toggles that organization in PickManager, while onItemClick pushes a member pick
 * fragment for it. pathMap is created in onInit and cleared in onDeInit, so rows can only be bound
 * between those two calls.
 */
package cn.rongcloud.picker.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.OrganizationHelper;
import cn.rongcloud.contact.R;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.picker.organization.CheckStatus;
import cn.rongcloud.picker.organization.SearchOrganizationMemberPickFragment;
import cn.rongcloud.searchx.BackStackManager;
import cn.rongcloud.searchx.SearchManager;
import cn.rongcloud.searchx.modules.OrganizationSearchModule;
import cn.rongcloud.searchx.viewHolder.BaseResultItemViewHolder;
import cn.rongcloud.searchx.viewHolder.FootViewHolder;

import com.mivinia.shougangtong.lib.OrganizationTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SearchTask;
import com.mivinia.shougangtong.lib.UiResultCallback;
import com.mivinia.shougangtong.lib.model.OrganizationMemberInfo;
import com.mivinia.shougangtong.lib.model.OrganizationPathInfo;
import com.mivinia.shougangtong.lib.model.OrganizationType;
import com.mivinia.shougangtong.lib.model.SearchOrgListItem;
import com.mivinia.shougangtong.lib.model.SearchOrganizationInfo;
import com.mivinia.shougangtong.lib.model.internal.SearchOrgBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckableOrganizationSearchModule extends OrganizationSearchModule {
    private static final String TAG = "CheckableOrganizationSearchModule";

    /**
     * Maps an organization id to its display path string. The row holder fills it from path
     * lookups, so a rebound row can show the path without another request.
     */
    private Map<String, String> pathMap;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView, int Type, List bindData) {
        // Both layouts must match what getItemViewType returns; any other type gets null.
        if (Type == R.layout.rce_searchx_fragment_organization_result_item_checkable) {
            return new CheckableOrganizationItemViewHolder(itemView, true);
        }
        if (Type == R.layout.rce_searchx_item_footview) {
            return new FootViewHolder(itemView, bindData);
        }
        return null;
    }

    /**
     * 获取组织结果
     */
    private void getData(String keyWord) {
        // Each call requests one page, using currentPage and maxNumber from inherited state;
        // resetOffset sets them back.
        SearchTask.getInstance().searchOrganization(keyWord, "00", currentPage, maxNumber, new UiResultCallback<SearchOrgBean>() {
            @Override
            public void onFailOnUiThread(RceErrorCode code) {

                // A failed search completes with null, as do a null or empty reply below.
                searchManager.onModuleSearchComplete(CheckableOrganizationSearchModule.this, keyWord, null);
                super.onFailOnUiThread(code);
            }

            @Override
            public void onSuccessOnUiThread(SearchOrgBean searchStaffDto) {
                if (searchStaffDto == null) {
                    searchManager.onModuleSearchComplete(CheckableOrganizationSearchModule.this, keyWord, null);
                    return;
                }
                List<SearchOrgListItem> records = searchStaffDto.getRecords();
                if (records == null || records.size() == 0) {
                    searchManager.onModuleSearchComplete(CheckableOrganizationSearchModule.this, keyWord, null);
                    return;
                }
                // The stored total is the server count for the whole search, and
                // getTotalSearchResultCount returns it whatever list is passed in.
                totalSearchResultCount = searchStaffDto.getTotal();

                final List<SearchOrganizationInfo> searchOrganizationInfoList = new ArrayList<>();
                for (int i = 0; i < records.size(); i++) {
                    SearchOrgListItem item = records.get(i);
                    SearchOrganizationInfo searchOrganizationInfo = new SearchOrganizationInfo();
                    searchOrganizationInfo.setId(item.getOrgId());
                    searchOrganizationInfo.setName(item.getOrgShortName());
                    // The count is the record's own total, not the page total. Every item is
                    // marked as a department, so the row shows the team portrait and the path
                    // branch.
                    searchOrganizationInfo.setCount(item.getTotal());
                    searchOrganizationInfo.setSetOrgNamePath(item.getOrgNamePath());
                    searchOrganizationInfo.setOrganizationType(OrganizationType.DEPARTMENT);
                    searchOrganizationInfoList.add(searchOrganizationInfo);
                }
                // 过滤掉与返回 id 相同的组织
                SearchTask.getInstance().getCompanyId("1", new UiResultCallback<String>() {
                    @Override
                    public void onFailOnUiThread(RceErrorCode code) {
                        super.onFailOnUiThread(code);
                        // If the company id cannot be fetched, the unfiltered list is reported and
                        // the page state is left unchanged.
                        searchManager.onModuleSearchComplete(CheckableOrganizationSearchModule.this, keyWord, searchOrganizationInfoList);
                    }

                    @Override
                    public void onSuccessOnUiThread(String s) {
                        List<SearchOrganizationInfo> searchOrganizationInfoFilterList = new ArrayList<>();
                        for (SearchOrganizationInfo searchOrganizationInfo : searchOrganizationInfoList) {
                            // An empty id keeps every item. Otherwise only items whose id differs
                            // from the returned one are kept; for example, with id A, the items
                            // [A, B] become [B].
                            if (TextUtils.isEmpty(s) || !searchOrganizationInfo.getId().equals(s)) {
                                searchOrganizationInfoFilterList.add(searchOrganizationInfo);
                            }
                        }

                        // Page state is computed from the unfiltered size, so a dropped entry
                        // still counts. For example, 10 records on page 1 with maxNumber 10 gives
                        // 10 + 1*10 = 20.
                        setCurrentPage(searchOrganizationInfoList.size() + (searchStaffDto.getCurrent() * maxNumber), searchStaffDto.getCurrent());
                        searchManager.onModuleSearchComplete(CheckableOrganizationSearchModule.this, keyWord, searchOrganizationInfoFilterList);
                    }
                });
            }
        });
    }

    @Override
    public void search(String searchWord) {
        // The keyword is kept so that getSearchWord can return it later.
        this.searchKeyWord = searchWord;
        getData(searchKeyWord);
    }

    @Override
    public void changeOffset() {
        // The offset grows by one page size per call, and resetOffset returns it to zero.
        pageOffset += pageSize;
    }

    @Override
    public int getItemViewType(SearchOrganizationInfo item, int pos) {
        if (pos == 0) {
            return R.layout.rce_searchx_fragment_organization_result_item_checkable;
        } else if (pos == 1) {
            return R.layout.rce_searchx_item_footview;
        }
        return R.layout.rce_searchx_fragment_organization_result_item_checkable;
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchOrganizationInfo item) {
        SearchOrganizationMemberPickFragment searchOrganizationMemberPickFragment = SearchOrganizationMemberPickFragment.newFragment(item.getId(), true);
        backStackManager.push(R.id.searchFragmentContainer, searchOrganizationMemberPickFragment, "org");
    }


    @Override
    public int getTotalSearchResultCount(List searchResult) {
        return totalSearchResultCount;
    }

    @Override
    public void onInit(SearchManager searchManager, Context context) {
        super.onInit(searchManager, context);
        // The map is created here rather than at construction, so update must not run before
        // onInit.
        pathMap = new HashMap<>();
    }

    @Override
    public void resetOffset() {
        // Pages start at 1, so this puts the next search back on the first page with no stored
        // total.
        pageOffset = 0;
        currentPage = 1;
        totalSearchResultCount = 0;
    }

    @Override
    public void onDeInit() {
        super.onDeInit();
        pathMap.clear();
    }

    @Override
    public String getSearchWord() {
        return searchKeyWord;
    }


    @Override
    public int getItemCount(List dataSource) {

        // One extra position is added for the footer row. A null list yields no rows at all, not
        // even the footer.
        return dataSource == null ? 0 : dataSource.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, SearchOrganizationInfo searchOrganizationInfo, boolean hasNext) {
        if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            footViewHolder.update(hasNext);
        } else {
            CheckableOrganizationItemViewHolder checkableOrganizationItemViewHolder = (CheckableOrganizationItemViewHolder) holder;
            checkableOrganizationItemViewHolder.update(searchOrganizationInfo);
        }
    }

    /**
     * A row holder with a multi-state checkbox. Its click listener sits on the whole item view,
     * and it keeps the bound id so that late path replies for a recycled row are ignored.
     */
    private class CheckableOrganizationItemViewHolder extends BaseResultItemViewHolder<SearchOrganizationInfo> implements View.OnClickListener {

        TextView next;
        ImageView checkbox;
        private CheckStatus checkStatus;
        private String boundId;

        protected CheckableOrganizationItemViewHolder(@NonNull View itemView, boolean onOff) {
            super(itemView, onOff);
            next = itemView.findViewById(R.id.nextLevelTextView);
            checkbox = itemView.findViewById(R.id.check_iv);
            setItemView(next);
            itemView.setOnClickListener(this);
        }

        private void updateCheckBox(CheckStatus checkStatus) {
            // All alphas are reset first because holders are recycled and only DISABLED dims them.
            // Without this reset, a row reused after a disabled one would stay faded.
            title.setAlpha(1.0f);
            detail.setAlpha(1.0f);
            checkbox.setImageAlpha(0xFF);
            switch (checkStatus) {
                case UN_CHECKABLE:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                    break;
                case CHECKED:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_full);
                    break;
                case PART_CHECKED:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_part);
                    break;
                case UN_CHECKED:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_none);
                    break;
                case PART_UNCHECKABLE:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_part_gray);
                    break;
                case DISABLED:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_none);
                    checkbox.setImageAlpha(0x80);
                    title.setAlpha(0.5f);
                    detail.setAlpha(0.5f);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // The tag is the organization id set in update, so a row must be bound before a click
            // on it means anything.
            String tag = (String) v.getTag(); // organization id
            // Only a fully CHECKED row is unchecked. Every other state, including PART_CHECKED,
            // asks PickManager to check the organization.
            boolean isChecked = checkStatus != CheckStatus.CHECKED;
            PickManager.getInstance().checkOrganization(tag, isChecked);
        }

        @Override
        public void update(SearchOrganizationInfo resultItem) {
            // The id is recorded before the async path request, so the request's callback can tell
            // whether this holder still shows the same item.
            boundId = resultItem.getId();
            if (resultItem.getOrganizationType() == OrganizationType.NORMAL_COMPANY ||
                    resultItem.getOrganizationType() == OrganizationType.INDEPENDENT_COMPANY) {
                portrait.setAvatar(resultItem.getPortraitUrl(), R.drawable.rce_ic_my_organize);
            } else {
                portrait.setAvatar(resultItem.getPortraitUrl(), R.drawable.rce_ic_tab_team);
            }
            // The title is the name followed by the count formatted into the result-item string,
            // and the name's match range is applied to this combined text.
            StringBuilder buffer = new StringBuilder(resultItem.getName())
                    .append(String.format(itemView.getContext().getResources().getString(R.string.rce_search_result_item), resultItem.getCount()));
            title.setTextAndStyle(buffer.toString(), resultItem.getNameMatchStart(), resultItem.getNameMatchEnd());
            String path = pathMap.get(resultItem.getId());
            itemView.setTag(resultItem.getId());
            // Independent companies never show a path. Other rows use the cached path, or fetch
            // one when none is cached.
            if (resultItem.getOrganizationType() == OrganizationType.INDEPENDENT_COMPANY) {
                detail.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(path)) {
                detail.setText(path);
                detail.setVisibility(View.VISIBLE);
            } else {
                // The old text is cleared first, so a recycled row does not show the previous
                // item's path while the request runs.
                detail.setText("");
                //请求组织所在全路径
                OrganizationTask.getInstance().getMemberPathAsync(resultItem.getId(), OrganizationType.DEPARTMENT, new UiResultCallback<List<OrganizationPathInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<OrganizationPathInfo> pick) {
                        String pathstr = OrganizationHelper.getPathString(pick);
                        if (!TextUtils.isEmpty(pathstr)) {
                            pathMap.put(resultItem.getId(), pathstr);
                            // A null boundId or a matching id means the holder still shows this
                            // item. Otherwise only the cache is updated.
                            if (boundId == null || boundId.equals(resultItem.getId())) {
                                detail.setText(pathstr);
                                detail.setVisibility(View.VISIBLE);
                            }
                        } else if (boundId == null || boundId.equals(resultItem.getId())) {
                            // An empty path is not cached, so the next bind requests it again.
                            detail.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // A member-info object is built from the result only to ask PickManager for its check
            // state. The path here is the item's own path field, not the display string from
            // pathMap.
            OrganizationMemberInfo info = new OrganizationMemberInfo();
            info.setId(resultItem.getId());
            info.setMemberCount(resultItem.getCount());
            info.setName(resultItem.getName());
            info.setExecutiveCount(resultItem.getExcutiveCount());
            info.setType(resultItem.getOrganizationType());
            info.setPath(resultItem.getPath());
            checkStatus = PickManager.getInstance().getOrganizationMemberCheckStatus(info);
            updateCheckBox(checkStatus);
        }
    }
}
