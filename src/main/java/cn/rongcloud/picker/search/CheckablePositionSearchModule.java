/*
 * Supplies the position category of a checkable picker search and lets a tapped position row check
 * or uncheck all of its staff. search stores the keyword and calls getData, which asks
 * StaffManager.searchContacts for matching titles and turns each title into a SearchStaffInfo
 * carrying name, position and count. filterStaff then fetches an exclusion list of ids, drops
 * matching entries, converts the rest to SearchPositionInfo and reports them to searchManager.
 * Paging and result state (pageOffset, pageSize, currentPage, totalSearchResultCount,
 * searchKeyWord, searchManager) is inherited from SimpleSearchModule, and resetOffset clears it.
 * onItemClick opens a sub-search listing the staff of one position.
 */
package cn.rongcloud.picker.search;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.picker.PickManager;
import cn.rongcloud.picker.organization.CheckStatus;
import cn.rongcloud.searchx.BackStackManager;
import cn.rongcloud.searchx.modules.SimpleSearchModule;
import cn.rongcloud.searchx.viewHolder.BaseResultItemViewHolder;
import cn.rongcloud.searchx.viewHolder.FootViewHolder;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.SearchPositionInfo;
import com.mivinia.shougangtong.lib.model.SearchStaffDto;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.StaffTitleSearchDTOList;
import com.mivinia.shougangtong.lib.utils.AccessChecker;

import java.util.ArrayList;
import java.util.List;

public class CheckablePositionSearchModule extends SimpleSearchModule<SearchPositionInfo> {
    private static final String TAG = "CheckablePositionSearchModule";

    @Override
    public String getCategoryName(Context context) {
        return context.getResources().getString(R.string.rce_search_position_category);
    }

    @Override
    public String getHint(Context context) {
        return context.getString(R.string.rce_search_category_position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View parent, int type, List<SearchPositionInfo> list) {

        // The type comes from getItemViewType; a type other than the row or footer layout yields a
        // null holder.
        if (type == R.layout.rce_searchx_fragment_position_result_item_checkable) {
            return new PositionCheckableItemViewHolder(parent, false);
        } else if (type == R.layout.rce_searchx_item_footview) {
            return new FootViewHolder(parent, list);
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(SearchPositionInfo searchPositionInfo, int position) {
        int itemViewType = R.layout.rce_searchx_fragment_position_result_item_checkable;
        // Only position 1 maps to the footer layout; every other position uses the checkable row
        // layout.
        if (position == 1) {
            itemViewType = R.layout.rce_searchx_item_footview;
        }
        return itemViewType;
    }

    @Override
    public int getItemCount(List<SearchPositionInfo> list) {
        if (list == null) {
            return 0;
        }
        // One slot is added beyond the list for the footer, so 5 results give 6 items, while a
        // null list gives 0.
        return list.size() + 1;
    }

    @Override
    public int getTotalSearchResultCount(List<SearchPositionInfo> list) {
        // Returns the server total stored by getData, not the size of the list passed in.
        return totalSearchResultCount;
    }

    @Override
    public int getPageOffset() {
        return pageOffset;
    }

    @Override
    public void changeOffset() {
        // Each call advances by one page; with a page size of 20 the offset goes 0, 20, 40.
        pageOffset += pageSize;
    }

    @Override
    public void resetOffset() {
        // Clears paging and the stored total together so a new search starts from the first page.
        this.pageOffset = 0;
        this.currentPage = 1;
        this.totalSearchResultCount = 0;
    }

    @Override
    public int getPriority() {
        return 900;
    }

    @Override
    public String getSearchWord() {
        return searchKeyWord;
    }

    @Override
    public void search(final String keyWord) {
        // Stored before the asynchronous fetch so getSearchWord reports the keyword while results
        // are still pending.
        searchKeyWord = keyWord;

        getData(keyWord);
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchPositionInfo item) {
        CheckableStaffSearchModule checkablePositionStaffSearchModule
                = new CheckablePositionStaffSearchModule(item.getPosition());
        // The sub-module gets this module's searchManager and the context before being handed to
        // startSubSearch along with the position.
        checkablePositionStaffSearchModule.onInit(searchManager, context);
        searchManager.startSubSearch(this, checkablePositionStaffSearchModule, item.getPosition());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, SearchPositionInfo item, boolean last) {
        // Any holder that is not a footer is cast to the row holder, matching the two types
        // onCreateViewHolder creates.
        if (holder instanceof FootViewHolder) {
            ((FootViewHolder) holder).update(last);
        } else {
            ((PositionCheckableItemViewHolder)holder).update(item);
        }
    }

    // Adds to filteredData every entry of data whose id is not in filtrate_staff.
    private void setList(
            List<String> filtrate_staff, List<SearchStaffInfo> data,
            List<SearchStaffInfo> filteredData
    ) {
        for (int i = 0; i < data.size(); i++) {
            boolean flag = false;
            for (int j = 0; j < filtrate_staff.size(); j++) {
                // A single match is enough to exclude the entry; duplicates in filtrate_staff
                // change nothing.
                if (filtrate_staff.get(j).equals(data.get(i).getId())) {
                    flag = true;
                }
            }
            if (!flag) {
                filteredData.add(data.get(i));
            }
        }
    }

    /**
     * Binds one position row and, on a tap of the row, checks or unchecks every staff member of
     * that position.
     */
    protected class PositionCheckableItemViewHolder extends BaseResultItemViewHolder<SearchPositionInfo>
            implements View.OnClickListener {
        private TextView next;

        /**
         * Last status computed by onClick; it is null until the first tap, and null counts as not
         * checked.
         */
        private CheckStatus checkStatus;
        private ImageView checkbox;

        public PositionCheckableItemViewHolder(View itemView, boolean isSearchUi) {
            super(itemView, isSearchUi);

            next = itemView.findViewById(R.id.nextLevelTextView);
            checkbox = itemView.findViewById(R.id.check_iv);

            setItemView(next);

            // A tap anywhere on the row goes to onClick below.
            itemView.setOnClickListener(this);
        }

        private void updateCheckBox(CheckStatus checkStatus) {
            // Set default config
            title.setAlpha(1f);
            // Alphas are reset first so a row previously shown as DISABLED regains full opacity
            // for any other status.
            detail.setAlpha(1f);

            checkbox.setImageAlpha(255);
            switch (checkStatus) {
                case CHECKED:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_full);
                    break;
                case UN_CHECKABLE:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                    break;
                case PART_CHECKED:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_part);
                    break;
                case UN_CHECKED:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_none);
                    break;
                case DISABLED:
                    // DISABLED keeps the empty box but draws it at 128 of 255 alpha and fades
                    // title and detail to half.
                    checkbox.setImageAlpha(128);
                    title.setAlpha(0.5f);
                    detail.setAlpha(0.5f);
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_none);
                    break;
                case PART_UNCHECKABLE:
                    checkbox.setImageResource(R.drawable.rce_ic_checkbox_part_gray);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // For checkable
            SearchPositionInfo searchPositionInfo = (SearchPositionInfo) v.getTag();
            ArrayList<SearchStaffInfo> searchStaffInfos = searchPositionInfo.getSearchStaffInfos();
            // The direction is fixed at tap time: any status except CHECKED, including null, means
            // check. It is held in an array so the callback can read it.
            final boolean[] tocheck = {checkStatus != CheckStatus.CHECKED};
            // Fetches the staff of the tapped position; only the success path updates the picker
            // and the checkbox.
            StaffManager.getInstance().searchStaffByPosition(searchPositionInfo.getPosition(), new SimpleResultCallback<List<SearchStaffInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<SearchStaffInfo> list) {
                    ArrayList<String> ids = new ArrayList<>();
                    for (SearchStaffInfo item : list) {
                        ids.add(item.getId());
                    }
                    for (String id : ids) {
                        // Every fetched id gets the same check flag.
                        PickManager.getInstance().checkStaff(id, tocheck[0]);
                    }

                    StaffInfo currentStaff = AppSession.getInstance().getCurrentStaff();
                    int disableCount = 0;
                    // Inaccessible staff are counted only when a current staff exists and is not
                    // an executive, and they are counted from the tapped item's own staff list,
                    // not the fetched one.
                    if (currentStaff != null && !currentStaff.isExecutive()) {
                        for (SearchStaffInfo item : searchStaffInfos) {
                            if (!AccessChecker.canAccess(item.getId(), item.isExecutive())) {
                                disableCount++;
                            }
                        }
                    }

                    // With 3 ids and 3 inaccessible staff the row becomes DISABLED; when nothing
                    // is counted, only an empty fetched list (0 == 0) leads here.
                    if (disableCount == ids.size()) {
                        checkStatus = CheckStatus.DISABLED;
                    } else {
                        // Otherwise the status is derived by PickManager from the checks just
                        // applied to these ids.
                        checkStatus = PickManager.getInstance().getTempMemberCheckStatus(ids);
                    }
                    updateCheckBox(checkStatus);
                }
            });
        }

        @Override
        public void update(SearchPositionInfo data) {
            StringBuilder nextText = new StringBuilder(data.getPosition());
            // The title reads as the position followed by the formatted staff count, and the match
            // range marks the matched part.
            nextText.append(String.format(itemView.getContext().getResources().getString(R.string.rce_search_result_item), data.getStaffCount()));
            title.setTextAndStyle(nextText.toString(), data.getPositionMatchStart(), data.getPositionMatchEnd());
            portrait.setImageResource(R.drawable.rce_search_category_position);

            // Read back by onClick to find the position to act on.
            itemView.setTag(data);
        }
    }

    /**
     * Completes the search either way: on success excluded ids are removed, and on failure the
     * unfiltered data is reported so results still appear.
     */
    private void filterStaff(final String keyWord, final List<SearchStaffInfo> baseData) {
        StaffManager.getInstance().fetchFiltrateStaff("2", new SimpleResultCallback<List<String>>() {
            @Override
            public void onSuccessOnUiThread(List<String> list) {
                List<SearchStaffInfo> data = new ArrayList<>();
                setList(list, baseData, data);
                List<SearchPositionInfo> searchPositionInfos = StaffManager.getInstance().convertToPositionInfos(keyWord, data);
                searchManager.onModuleSearchComplete(CheckablePositionSearchModule.this, keyWord, searchPositionInfos);
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                List<SearchPositionInfo> searchPositionInfos = StaffManager.getInstance().convertToPositionInfos(keyWord, baseData);
                searchManager.onModuleSearchComplete(CheckablePositionSearchModule.this, keyWord, searchPositionInfos);
            }
        });

    }

    /**
     * Completion is reported by filterStaff on success and directly here on every empty or failed
     * path.
     */
    private void getData(final String keyWord) {
        // A failure, a null response or one without a title part completes with no results.
        StaffManager.getInstance().searchContacts(keyWord, "01", new SimpleResultCallback<SearchStaffDto>() {
            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                searchManager.onModuleSearchComplete(CheckablePositionSearchModule.this, keyWord, null);
            }

            @Override
            public void onSuccessOnUiThread(SearchStaffDto searchStaffDto) {
                if (searchStaffDto == null) {
                    searchManager.onModuleSearchComplete(CheckablePositionSearchModule.this, keyWord, null);
                    return;
                }
                if (searchStaffDto.getSearchStaffTitleDTO() == null) {
                    searchManager.onModuleSearchComplete(CheckablePositionSearchModule.this, keyWord, null);
                    return;
                }
                // Kept for getTotalSearchResultCount, which does not use the list size.
                totalSearchResultCount = searchStaffDto.getSearchStaffTitleDTO().getStaffTitleTotal();

                List<StaffTitleSearchDTOList> staffSearchDTOList = searchStaffDto.getSearchStaffTitleDTO().getStaffTitleSearchDTOList();
                List<SearchStaffInfo> staff = new ArrayList<>();
                for (int i = 0; i < staffSearchDTOList.size(); i++) {
                    StaffTitleSearchDTOList item = staffSearchDTOList.get(i);
                    // Only title and count are copied; the title is also the position the entries
                    // are grouped by. No id is set on these entries.
                    SearchStaffInfo searchStaffInfo = new SearchStaffInfo();
                    searchStaffInfo.setName(item.getStaffTitle());
                    searchStaffInfo.setPosition(item.getStaffTitle());
                    searchStaffInfo.setCount(item.getStaffSearchTitleNum());
                    staff.add(searchStaffInfo);
                }

                // No completion is sent here; filterStaff reports it after its own fetch.
                filterStaff(keyWord, staff);
            }
        });
    }
}
