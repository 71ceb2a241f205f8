/*
 * Single-pick staff search that greys rows the current user may not access, the current user's own
 * row, and any row with no staff info bound. Its search issues two independent asynchronous
 * requests. One stores the total match count; the other fetches one page at the current pageSize
 * and pageOffset and hands it to the search manager.
 */
package cn.rongcloud.searchx;

import cn.rongcloud.searchx.modules.SinglePickStaffSearchModule;

import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.SearchStaffInfo;
import com.mivinia.shougangtong.lib.utils.AccessChecker;

import java.util.List;

public class SecretSingleStaffSearchModule extends SinglePickStaffSearchModule {

    @Override
    protected boolean isHalfGrey() {
        if (searchStaffInfo == null) {
            // Unlike SecretPositionStaffSearchModule, missing staff info counts as grey here.
            return true;
        }
        String selfId = AppSession.getInstance().getCurrentUser().getUserId();
        return !AccessChecker.canAccess(searchStaffInfo.getId(), searchStaffInfo.isExecutive())
                || selfId.equals(searchStaffInfo.getId());
    }

    @Override
    public void search(final String keyword) {
        // 搜索总数
        StaffManager.getInstance().searchStaffCountAsync(
                keyword,
                new ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer count) {
                        totalSearchResultCount = count;
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                    }
                });
        // 搜索结果
        StaffManager.getInstance().searchStaffPaged(
                keyword,
                pageSize,
                pageOffset,
                new SimpleResultCallback<List<SearchStaffInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<SearchStaffInfo> userList) {
                        // Reports the page to the search manager together with the keyword this
                        // search started with.
                        searchManager.onModuleSearchComplete(SecretSingleStaffSearchModule.this, keyword, userList);
                    }
                });
    }
}
