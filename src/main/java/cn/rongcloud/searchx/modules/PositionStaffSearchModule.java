/*
 * Lists the staff who hold one job title, as the sub-search opened from a title row. It reuses the
 * rows, paging fields and click handling of StaffSearchModule. Its search is a paged
 * StaffManager.fetchByStaffTile call that sends currentPage and maxNumber, converts the records to
 * SearchStaffInfo and reports them to searchManager.
 */
package cn.rongcloud.searchx.modules;

import android.content.Context;

import cn.rongcloud.searchx.SubSearchableModule;

import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.ByStaffTileBen;
import com.mivinia.shougangtong.lib.model.ByStaffTileBenItem;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;

import java.util.ArrayList;
import java.util.List;

public class PositionStaffSearchModule extends StaffSearchModule implements SubSearchableModule<SearchStaffInfo> {

    /**
     * Title given at construction; getTitle returns it unchanged.
     */
    private String position;

    /**
     * Hides the inherited field of the same name; search in this class writes this one and
     * getSearchWord reads it.
     */
    public String searchKeyWord;

    public PositionStaffSearchModule(Context context, String title) {

        position = title;
    }

    @Override
    public String getSearchWord() {
        return searchKeyWord;
    }

    @Override
    public String getTitle() {
        return position;
    }

    @Override
    public int getTotalSearchResultCount(List<SearchStaffInfo> list) {
        return totalSearchResultCount;
    }


    @Override
    public void search(final String keyword) {
        searchKeyWord = keyword;
        // currentPage starts at 1, and setCurrentPage advances it after each non-empty reply, so
        // repeated calls fetch the following pages.
        StaffManager.getInstance().fetchByStaffTile(keyword, currentPage, maxNumber, new SimpleResultCallback<ByStaffTileBen>() {
            @Override
            public void onSuccessOnUiThread(ByStaffTileBen byStaffTileBen) {
                if (byStaffTileBen == null) {
                    searchManager.onModuleSearchComplete(PositionStaffSearchModule.this, keyword, null);
                    return;
                }

                // Null or empty records report null and leave the total and the page unchanged.
                if (byStaffTileBen.getRecords() == null || byStaffTileBen.getRecords().size() == 0) {
                    searchManager.onModuleSearchComplete(PositionStaffSearchModule.this, keyword, null);
                    return;
                }

                totalSearchResultCount = byStaffTileBen.getTotal();
                List<ByStaffTileBenItem> dataList = byStaffTileBen.getRecords();
                List<SearchStaffInfo> list = new ArrayList<>();

                for (ByStaffTileBenItem item : dataList) {
                    SearchStaffInfo searchStaffInfo = new SearchStaffInfo();
                    searchStaffInfo.setId(item.getStaffId());
                    searchStaffInfo.setName(item.getStaffName());
                    // Every row carries the overall total, not a figure for that row.
                    searchStaffInfo.setCount(byStaffTileBen.getTotal());
                    searchStaffInfo.setOrgNamePath(item.getOrgNamePath());
                    searchStaffInfo.setPortraitUrl(item.getPortraitUrl());

                    list.add(searchStaffInfo);
                }
                // Example: current 2, maxNumber 50 and 20 rows give currentAmount (2-1)*50+20 = 70.
                // currentPage goes up by one.
                setCurrentPage((byStaffTileBen.getCurrent() - 1) * maxNumber + list.size(), byStaffTileBen.getCurrent());
                searchManager.onModuleSearchComplete(PositionStaffSearchModule.this, keyword, list);

            }
        });
    }
}
