/*
 * Sub-search listing the staff under one position, opened from the position search with that
 * position as its title. search stores the keyword and fetches page currentPage of up to maxNumber
 * entries through fetchByStaffTile. Each record becomes a SearchStaffInfo with name and id, the
 * server total and page state are updated, and the list goes to searchManager; a failure or a null
 * or empty response completes with null.
 */
package cn.rongcloud.picker.search;

import cn.rongcloud.searchx.SubSearchableModule;

import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.ByStaffTileBen;
import com.mivinia.shougangtong.lib.model.ByStaffTileBenItem;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;

import java.util.ArrayList;
import java.util.List;

public class CheckablePositionStaffSearchModule extends CheckableStaffSearchModule
        implements SubSearchableModule<SearchStaffInfo> {
    /**
     * Set once by the constructor and shown as the sub-search title.
     */
    private String position;

    public CheckablePositionStaffSearchModule(String position) {
        this.position = position;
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
    public int getTotalSearchResultCount(List<SearchStaffInfo> data) {
        return totalSearchResultCount;
    }

    @Override
    public void search(final String keyWord) {
        this.searchKeyWord = keyWord;
        // The page number and page length come from the inherited currentPage and maxNumber
        // fields.
        StaffManager.getInstance().fetchByStaffTile(keyWord, currentPage, maxNumber, new SimpleResultCallback<ByStaffTileBen>() {
            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                searchManager.onModuleSearchComplete(CheckablePositionStaffSearchModule.this, keyWord, null);
            }

            @Override
            public void onSuccessOnUiThread(ByStaffTileBen byStaffTileBen) {
                if (byStaffTileBen == null) {
                    searchManager.onModuleSearchComplete(CheckablePositionStaffSearchModule.this, keyWord, null);
                    return;
                } else if (byStaffTileBen.getRecords() == null || byStaffTileBen.getRecords().size() == 0) {
                    searchManager.onModuleSearchComplete(CheckablePositionStaffSearchModule.this, keyWord, null);
                    return;
                }
                totalSearchResultCount = byStaffTileBen.getTotal();
                List<SearchStaffInfo> result = new ArrayList<>();


                for (ByStaffTileBenItem dto : byStaffTileBen.getRecords()) {
                    SearchStaffInfo info = new SearchStaffInfo();
                    info.setName(dto.getStaffName());
                    info.setId(dto.getStaffId());
                    result.add(info);
                }

                // With current page 2, maxNumber 20 and 15 records, the value passed on is 2 * 20
                // + 15 = 55.
                int pageSize = byStaffTileBen.getCurrent() * maxNumber + result.size();
                setCurrentPage(pageSize, byStaffTileBen.getCurrent());

                searchManager.onModuleSearchComplete(CheckablePositionStaffSearchModule.this, keyWord, result);
            }
        });
    }

    /**
     * Set by search and returned by getSearchWord.
     */
    public String searchKeyWord;
}
