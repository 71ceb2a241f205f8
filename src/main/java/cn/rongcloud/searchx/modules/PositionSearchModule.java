/*
 * Searches job titles and lists each title with the number of staff who hold it. search sends the
 * keyword to StaffManager.searchContacts and turns every title entry in the reply into a
 * SearchStaffInfo. Each one takes the title as its name and the staff number as its count. The
 * list then goes to searchManager.onModuleSearchComplete, which gets null instead on failure or on
 * a reply without a title section. Clicking a title builds a PositionStaffSearchModule for that
 * title and opens it as a sub-search, so the staff list comes from that module. The paging fields
 * come from SimpleSearchModule, and resetOffset clears them.
 */
package cn.rongcloud.searchx.modules;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.OrganizationHelper;
import cn.rongcloud.contact.R;
import cn.rongcloud.searchx.BackStackManager;
import cn.rongcloud.searchx.viewHolder.BaseResultItemViewHolder;
import cn.rongcloud.searchx.viewHolder.FootViewHolder;

import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.OrganizationPathInfo;
import com.mivinia.shougangtong.lib.model.SearchStaffDto;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;
import com.mivinia.shougangtong.lib.model.StaffTitleSearchDTOList;

import java.util.ArrayList;
import java.util.List;

public class PositionSearchModule extends SimpleSearchModule<SearchStaffInfo> {

    private static final String TAG = "PositionSearchModule";

    /**
     * Moves the offset forward by one page, so with pageSize 50 the offsets run 0, 50, 100.
     */
    @Override
    public void changeOffset() {
        pageOffset += pageSize;
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_position_category);
    }

    @Override
    public String getHint(Context context) {
        return context.getString(R.string.rce_search_category_position);
    }

    /**
     * Adds one row for the footer: a null list gives 0 rows and an empty list gives 1, the footer
     * alone.
     */
    @Override
    public int getItemCount(List<SearchStaffInfo> list) {
        return list == null ? 0 : list.size() + 1;
    }

    /**
     * The returned value is a layout resource id, which SimpleSearchModule inflates directly.
     * Position 1 maps to the footer layout, and every other position, 0 included, maps to the
     * title row layout.
     */
    @Override
    public int getItemViewType(SearchStaffInfo item, int position) {
        int type = R.layout.rce_searchx_fragment_position_result_item;
        if (position == 0) {
            type = R.layout.rce_searchx_fragment_position_result_item;
        } else if (position == 1) {
            type = R.layout.rce_searchx_item_footview;
        }
        return type;
    }

    @Override
    public int getPageOffset() {
        return pageOffset;
    }

    /**
     * Orders this module against other modules; 900 sits below the 1000 that StaffSearchModule
     * returns.
     */
    @Override
    public int getPriority() {
        return 900;
    }

    @Override
    public String getSearchWord() {
        return searchKeyWord;
    }

    /**
     * Ignores the list and returns the server total stored by the last successful reply.
     */
    @Override
    public int getTotalSearchResultCount(List<SearchStaffInfo> list) {
        return totalSearchResultCount;
    }

    /**
     * Chooses the update by holder type, so onCreateViewHolder must have built one of these two
     * holder types.
     */
    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder, SearchStaffInfo item, boolean loadMore) {
        if (holder instanceof FootViewHolder) {
            ((FootViewHolder) holder).update(loadMore);
        } else {
            ((PositionItemViewHolder) holder).update(item);
        }
    }

    /**
     * Returns null for any layout id other than the two that getItemViewType produces.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            View view, int type, List<SearchStaffInfo> parent) {
        RecyclerView.ViewHolder holder = null;
        if (type == R.layout.rce_searchx_fragment_position_result_item) {
            holder = new PositionItemViewHolder(view, false);
        } else if (type == R.layout.rce_searchx_item_footview) {
            holder = new FootViewHolder(view, parent);
        }
        return holder;
    }

    /**
     * The sub-module gets this module's click listener, so a staff pick inside it reaches the same
     * listener. onInit must run before startSubSearch because the sub-module's search callbacks
     * report through the searchManager that onInit sets.
     */
    @Override
    public void onItemClick(
            Context context, BackStackManager backStackManager, SearchStaffInfo item) {
        PositionStaffSearchModule searchableModule =
                new PositionStaffSearchModule(context, item.getName());
        searchableModule.setOnSearchResultItemClickListener(getOnSearchResultItemClickListener());
        searchableModule.onInit(searchManager, context);
        searchManager.startSubSearch(this, searchableModule, item.getName());
    }

    /**
     * Returns to offset 0 and page 1 and clears the total; cancelSearch in the base class also
     * calls this.
     */
    @Override
    public void resetOffset() {
        pageOffset = 0;
        currentPage = 1;
        totalSearchResultCount = 0;
    }

    @Override
    public void search(String keyword) {
        getData(keyword);
    }

    private void getData(final String keyword) {
        Log.e(PositionSearchModule.class.getSimpleName(), "PositionSearchModule");

        // The second argument is fixed, so the keyword is the only input that changes between
        // calls.
        StaffManager.getInstance().searchContacts(keyword, "01", new SimpleResultCallback<SearchStaffDto>() {

            @Override
            public void onFailOnUiThread(RceErrorCode code) {
                // On failure the module still reports completion, with a null list.
                super.onFailOnUiThread(code);
                searchManager.onModuleSearchComplete(PositionSearchModule.this, keyword, null);
            }

            @Override
            public void onSuccessOnUiThread(SearchStaffDto searchStaffDto) {
                if (searchStaffDto == null) {
                    searchManager.onModuleSearchComplete(PositionSearchModule.this, keyword, null);
                    return;
                }

                // A reply without a title section is handled like one with no results.
                if (searchStaffDto.getSearchStaffTitleDTO() == null) {
                    searchManager.onModuleSearchComplete(PositionSearchModule.this, keyword, null);
                    return;
                }

                // The total is the server's title count, which can be larger than the number of
                // entries in this reply.
                totalSearchResultCount = searchStaffDto.getSearchStaffTitleDTO().getStaffTitleTotal();
                List<StaffTitleSearchDTOList> items = searchStaffDto.getSearchStaffTitleDTO().getStaffTitleSearchDTOList();
                List<SearchStaffInfo> infos = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    StaffTitleSearchDTOList item = items.get(i);
                    // Only name and count are set here; match positions and organization path are
                    // left as SearchStaffInfo leaves them.
                    SearchStaffInfo info = new SearchStaffInfo();
                    info.setName(item.getStaffTitle());
                    info.setCount(item.getStaffSearchTitleNum());
                    infos.add(info);
                }
                searchManager.onModuleSearchComplete(PositionSearchModule.this, keyword, infos);

            }
        });
    }

    /**
     * Row for one title: the name with its match highlighted, the staff count, a fixed category
     * icon and an optional organization path.
     */
    protected class PositionItemViewHolder extends BaseResultItemViewHolder<SearchStaffInfo> {

        public PositionItemViewHolder(View itemView, boolean isSearchResultItem) {
            super(itemView, true);
        }

        @Override
        public void update(SearchStaffInfo item) {
            title.setTextAndStyle(
                    item.getName(), item.getNameMatchStart(), item.getNameMatchEnd());
            // Appends the count after the title through the rce_search_result_item format string.
            title.append(
                    String.format(itemView.getContext().getResources().getString(R.string.rce_search_result_item), item.getCount()));
            portrait.setImageResource(R.drawable.rce_search_category_position);

            String detailText = "";
            List<OrganizationPathInfo> organizationPath = item.getOrganizationPathInfoList();
            // The detail line shows only when the path list is non-empty and yields non-empty
            // text. Otherwise it is hidden, so a recycled row does not keep an old path.
            if (organizationPath != null && !organizationPath.isEmpty()) {
                detailText = OrganizationHelper.getOrganizationPathString(organizationPath);
            }
            if (TextUtils.isEmpty(detailText)) {
                detail.setVisibility(View.GONE);
            } else {
                detail.setText(detailText);
                detail.setVisibility(View.VISIBLE);
            }
        }
    }
}
