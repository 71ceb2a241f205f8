/*
 * Searches organizations by keyword page by page and maps each returned record to a
 * SearchOrganizationInfo. A second request returns a string that is compared with each
 * organization's id, and a matching organization is dropped before the page goes to the search
 * manager. search stores the keyword and asks for currentPage. changeOffset advances the offset by
 * pageSize, and resetOffset clears paging for a new search. onInit must run before any row is
 * bound, because it creates the path map that the view holder fills and onDeInit clears. Rows show
 * an icon chosen by organization type, the name with its count, and the path, which is fetched
 * asynchronously when missing. Clicking a row pushes the member list of that organization into the
 * search container.
 */
package cn.rongcloud.searchx.modules;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.OrganizationHelper;
import cn.rongcloud.contact.R;
import cn.rongcloud.contactx.organization.OrganizationMemberFragment;
import cn.rongcloud.searchx.BackStackManager;
import cn.rongcloud.searchx.SearchManager;
import cn.rongcloud.searchx.viewHolder.BaseResultItemViewHolder;
import cn.rongcloud.searchx.viewHolder.FootViewHolder;

import com.mivinia.shougangtong.lib.OrganizationTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.OrganizationPathInfo;
import com.mivinia.shougangtong.lib.model.OrganizationType;
import com.mivinia.shougangtong.lib.model.SearchOrgListItem;
import com.mivinia.shougangtong.lib.model.SearchOrganizationInfo;
import com.mivinia.shougangtong.lib.model.internal.SearchOrgBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganizationSearchModule extends SimpleSearchModule<SearchOrganizationInfo> {

    private static final String TAG = OrganizationSearchModule.class.getSimpleName();
    /**
     * Maps an organization id to its path text. It is created in onInit and cleared in onDeInit,
     * so it is null before onInit runs. Entries are added when an asynchronous path lookup returns
     * a non-empty path.
     */
    private Map<String, String> pathMap;

    @Override
    public void onInit(SearchManager searchManager, Context context) {
        super.onInit(searchManager, context);
        pathMap = new HashMap<>();
    }

    @Override
    public void onDeInit() {
        super.onDeInit();
        pathMap.clear();
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_organization_category);
    }

    @Override
    public int getPriority() {
        // Fixed rank of 800, compared with 700 returned by the group module.
        return 800;
    }


    @Override
    public int getItemCount(List<SearchOrganizationInfo> dataList) {
        // Reports one more than the list size, for example three organizations give 4; a null list
        // gives 0.
        return dataList == null ? 0 : dataList.size() + 1;
    }

    @Override
    public int getPageOffset() {
        return pageOffset;
    }

    @Override
    public int getTotalSearchResultCount(List<SearchOrganizationInfo> dataList) {
        // Comes from the server total stored in getData and reset to 0 by resetOffset, rather than
        // from the list size.
        return totalSearchResultCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType, List<SearchOrganizationInfo> dataList) {
        // The layout id doubles as the view type. A result row or the footer is created, and any
        // other type yields null.
        if (viewType == R.layout.rce_searchx_fragment_organization_result_item) {
            return new OrganizationItemViewHolder(itemView, true);
        } else if (viewType == R.layout.rce_searchx_item_footview) {
            return new FootViewHolder(itemView, dataList);
        }
        return null;
    }

    @Override
    public void resetOffset() {
        pageOffset = 0;
        currentPage = 1;
        totalSearchResultCount = 0;
    }

    @Override
    public String getSearchWord() {
        // Returns the keyword stored by search, so the caller can request further pages for the
        // same query.
        return searchKeyWord;
    }

    @Override
    public void changeOffset() {
        // Advances the offset by one page; resetOffset sets it back to zero.
        pageOffset += pageSize;
    }

    @Override
    public void search(String keyword) {
        // The keyword is stored before the request so getSearchWord returns it even while the
        // request is still running.
        this.searchKeyWord = keyword;
        getData(keyword);
    }

    private void getData(final String keyword) {
        // Requests the page numbered currentPage with maxNumber as the page size, both inherited
        // from the base module.
        StaffManager.getInstance().searchOrgPaged(keyword, "00", currentPage, maxNumber, new SimpleResultCallback<SearchOrgBean>() {
            @Override
            public void onFailOnUiThread(RceErrorCode errCode) {
                // A failed page request reports null to the search manager before the default
                // failure handling runs.
                searchManager.onModuleSearchComplete(OrganizationSearchModule.this, keyword, null);
                super.onFailOnUiThread(errCode);
            }

            @Override
            public void onSuccessOnUiThread(final SearchOrgBean searchStaffDto) {
                // A null response and an empty record list both report null, and in those cases
                // totalSearchResultCount is left as it was.
                if (searchStaffDto == null) {
                    searchManager.onModuleSearchComplete(OrganizationSearchModule.this, keyword, null);
                } else {
                    if (searchStaffDto.getRecords() == null || searchStaffDto
                            .getRecords().size() == 0) {
                        searchManager.onModuleSearchComplete(OrganizationSearchModule.this, keyword, null);
                    } else {
                        // The server total is stored only when the page holds at least one record.
                        totalSearchResultCount = searchStaffDto.getTotal();
                        final List<SearchOrgListItem> records = searchStaffDto.getRecords();
                        final List<SearchOrganizationInfo> list = new ArrayList<>();
                        SearchOrganizationInfo info;
                        // Each record becomes one result: orgId becomes the id, the short name
                        // becomes the name, and the record's total and name path are copied over.
                        for (int i = 0; i < records.size(); i++) {
                            SearchOrgListItem searchOrgItemDto = records.get(i);
                            info = new SearchOrganizationInfo();
                            info.setId(searchOrgItemDto.getOrgId());
                            info.setName(searchOrgItemDto.getOrgShortName());
                            info.setCount(searchOrgItemDto.getTotal());
                            info.setSetOrgNamePath(searchOrgItemDto.getOrgNamePath());
                            list.add(info);
                        }
                        // A second request fetches a string used to filter the page. If it fails,
                        // the unfiltered list is reported and the current page is not updated.
                        StaffManager.getInstance().fetchFiltrateStaff("1", new SimpleResultCallback<String>() {
                            @Override
                            public void onFailOnUiThread(RceErrorCode errCode) {
                                super.onFailOnUiThread(errCode);
                                searchManager.onModuleSearchComplete(OrganizationSearchModule.this, keyword, list);
                            }

                            @Override
                            public void onSuccessOnUiThread(String integer) {
                                final List<SearchOrganizationInfo> tempList = new ArrayList<>();
                                for (SearchOrganizationInfo searchOrganizationDto : list) {
                                    // An empty string keeps every organization; otherwise the one
                                    // whose id equals it is dropped. For example, ids a,b,c with
                                    // "b" give a,c.
                                    if (TextUtils.isEmpty(integer) || !searchOrganizationDto.getId().equals(integer)){
                                        tempList.add(searchOrganizationDto);
                                    }

                                }
                                // Uses the unfiltered list size: page 2, maxNumber 20 and 20
                                // records pass 60 and 2.
                                setCurrentPage(searchStaffDto.getCurrent() * maxNumber + list.size(), searchStaffDto.getCurrent());
                                searchManager.onModuleSearchComplete(OrganizationSearchModule.this, keyword, tempList);

                            }
                        });

                    }
                }
            }
        });
    }

    @Override
    public int getItemViewType(SearchOrganizationInfo searchResultInfo, int position) {
        // Position 0 maps to a result row and position 1 to the footer; every other position also
        // falls back to a result row.
        int viewType = R.layout.rce_searchx_fragment_organization_result_item;
        if (position == 0) {
            viewType = R.layout.rce_searchx_fragment_organization_result_item;
        } else if (position == 1) {
            viewType = R.layout.rce_searchx_item_footview;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, SearchOrganizationInfo resultItem, boolean isShowItemDetail) {
        // The footer holder receives only the detail flag; every other holder is bound to the
        // organization item.
        if (holder instanceof FootViewHolder) {
            ((FootViewHolder) holder).update(isShowItemDetail);
        } else {
            ((OrganizationItemViewHolder) holder).update(resultItem);
        }
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchOrganizationInfo resultItem) {
        // Pushes the member fragment for this organization into the search container under the
        // back-stack tag "org".
        backStackManager.push(R.id.searchFragmentContainer, OrganizationMemberFragment.newFragment(resultItem.getId(), true), "org");
    }

    @Override
    public String getHint(Context context) {
        return context.getString(R.string.rce_search_category_organization);
    }

    protected class OrganizationItemViewHolder extends BaseResultItemViewHolder<SearchOrganizationInfo> {
        /**
         * Id of the organization last bound here; the asynchronous path callback compares it with
         * its own item to spot a rebind.
         */
        private String id;

        protected OrganizationItemViewHolder(View view, boolean isShowItemDetail) {
            super(view, isShowItemDetail);
        }

        @Override
        public void update(final SearchOrganizationInfo resultItem) {
            this.id = resultItem.getId();
            // Both company types get the organization icon, and every other type gets the team
            // icon, each as fallback for the portrait URL.
            if (resultItem.getOrganizationType() == OrganizationType.NORMAL_COMPANY || resultItem.getOrganizationType() == OrganizationType.INDEPENDENT_COMPANY) {
                portrait.setAvatar(resultItem.getPortraitUrl(), R.drawable.rce_ic_my_organize);
            } else {
                portrait.setAvatar(resultItem.getPortraitUrl(), R.drawable.rce_ic_tab_team);
            }
            title.setTextAndStyle(resultItem.getName(), resultItem.getNameMatchStart(), resultItem.getNameMatchEnd());

            // Appends the count, formatted through a string resource, after the highlighted name.
            title.append(String.format(
                    itemView.getContext()
                            .getResources()
                            .getString(R.string.rce_search_result_item),
                    resultItem.getCount()));
            String pathString = resultItem.getSetOrgNamePath();
            // Independent companies show no path line; every other type shows one.
            if (resultItem.getOrganizationType() == OrganizationType.INDEPENDENT_COMPANY) {
                detail.setVisibility(View.GONE);
            } else {
                detail.setVisibility(View.VISIBLE);
                // A stored path is shown at once. Otherwise the text is cleared, so a recycled row
                // does not show an old path, and the department path is fetched.
                if (!TextUtils.isEmpty(pathString)) {
                    detail.setText(pathString);
                } else {
                    detail.setText("");
                    OrganizationTask.getInstance().getMemberPathAsync(resultItem.getId(), OrganizationType.DEPARTMENT, new SimpleResultCallback<List<OrganizationPathInfo>>() {

                        @Override
                        public void onSuccessOnUiThread(List<OrganizationPathInfo> organizationPathInfos) {
                            String organizationPath = OrganizationHelper.getPathString(organizationPathInfos);
                            // The holder may have been rebound to another item meanwhile
                            if (id != null && !id.equals(resultItem.getId())) {
                                return;
                            }
                            // A non-empty path is cached in pathMap and shown; an empty one hides
                            // the detail line.
                            if (!TextUtils.isEmpty(organizationPath)) {
                                pathMap.put(resultItem.getId(), organizationPath);
                                detail.setText(organizationPath);
                            } else {
                                detail.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }
    }
}
