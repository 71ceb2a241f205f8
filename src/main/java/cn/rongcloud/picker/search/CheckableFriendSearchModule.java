/*
 * Searches staff by keyword one page at a time and hands the results to the shared search manager
 * as a checkable contact category. search starts one paged request. Its UI-thread callback turns
 * each returned staff record into a SearchStaffInfo, stores the overall total, advances the page
 * state and reports the list. On failure or an empty page it reports null instead. The view-holder
 * and bind methods then draw each item as a checkable staff row, plus a footer row that is told
 * whether more pages follow.
 */
package cn.rongcloud.picker.search;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.searchx.viewHolder.FootViewHolder;

import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SearchTask;
import com.mivinia.shougangtong.lib.UiResultCallback;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;
import com.mivinia.shougangtong.lib.model.internal.SearchStaff;
import com.mivinia.shougangtong.lib.model.internal.SearchStaffBean;

import java.util.ArrayList;
import java.util.List;

public class CheckableFriendSearchModule extends CheckableStaffSearchModule {


    /**
     * 获取Staff结果
     */
    private void getData(String keyWord){
        // The page index and page size come from inherited state, so the page set by an earlier
        // setCurrentPage decides which slice this call fetches.
        SearchTask.getInstance().searchStaff(keyWord,currentPage,maxNumber, new UiResultCallback<SearchStaffBean>() {
            @Override
            public void onFailOnUiThread(RceErrorCode code) {
                super.onFailOnUiThread(code);
                // Failure reports null rather than an empty list, the same as a missing or empty
                // response below, so the manager gets exactly one completion per search call.
                searchManager.onModuleSearchComplete(CheckableFriendSearchModule.this,keyWord,null);
            }

            @Override
            public void onSuccessOnUiThread(SearchStaffBean basePagerData) {
                if(basePagerData == null){
                    searchManager.onModuleSearchComplete(CheckableFriendSearchModule.this,keyWord,null);
                    return;
                }
                List<SearchStaff> records = basePagerData.getRecords();
                if(records == null || records.size() == 0){
                    searchManager.onModuleSearchComplete(CheckableFriendSearchModule.this,keyWord,null);
                    return;
                }
                // The total is the server's count for the whole search, not for this page, and
                // getTotalSearchResultCount returns it as stored.
                totalSearchResultCount = basePagerData.getTotal();
                List<SearchStaffInfo> searchStaffInfos = new ArrayList<>();
                for (int i = 0; i < records.size(); i++) {
                    SearchStaff staff = records.get(i);
                    SearchStaffInfo staffInfo = new SearchStaffInfo();
                    staffInfo.setId(staff.getStaffId());
                    staffInfo.setName(staff.getStaffName());
                    // Every item on the page carries the same overall total as its count.
                    staffInfo.setCount(basePagerData.getTotal());
                    staffInfo.setPortraitUrl(staff.getPortraitUrl());
                    searchStaffInfos.add(staffInfo);
                }

                // For example, 20 records on page 2 with maxNumber 20 gives 20 + 2*20 = 60 as the
                // first argument.
                CheckableFriendSearchModule.this.setCurrentPage(searchStaffInfos.size()+(basePagerData.getCurrent()*maxNumber),basePagerData.getCurrent());
                searchManager.onModuleSearchComplete(CheckableFriendSearchModule.this,keyWord,searchStaffInfos);
            }
        });
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getResources().getString(R.string.rce_contact_my_friends);
    }

    @Override
    public int getTotalSearchResultCount(List dataSource) {
        return totalSearchResultCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView, int Type, List bindData) {
        // Layouts other than the checkable row and the footer get no holder.
        if (Type == R.layout.rce_searchx_fragment_base_checkable_result_item) {
            return new CheckableStaffItemViewHolder(itemView);
        }
        if (Type == R.layout.rce_searchx_item_footview) {
            return new FootViewHolder(itemView,bindData);
        }
        return null;
    }

    @Override
    public void search(String searchWord) {
        getData(searchWord);
    }

    protected class CheckableFriendViewHolder extends CheckableStaffItemViewHolder{


        public CheckableFriendViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        protected void updateDetail(SearchStaffInfo resultItem) {

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, SearchStaffInfo resultItem, boolean hasNext) {
        if(holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            footViewHolder.update(hasNext);
        }else {
            CheckableStaffItemViewHolder viewHolder = (CheckableStaffItemViewHolder) holder;
            viewHolder.update(resultItem);
        }
    }
}
