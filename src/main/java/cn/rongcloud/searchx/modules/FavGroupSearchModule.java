/*
 * Searches groups by calling searchGroupsWithMode with its flag set to true and passes the
 * SearchGroupInfo list from the success callback to searchManager under this module. Row display,
 * paging and clicks come from GroupSearchModule.
 */
package cn.rongcloud.searchx.modules;

import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.model.SearchGroupInfo;
import com.mivinia.shougangtong.lib.SimpleResultCallback;

import java.util.List;

/**
 * 群聊搜索
 */
public class FavGroupSearchModule extends GroupSearchModule {
    /**
     * 执行搜索
     *
     * @param searchWord     搜索词
     */
    @Override
    public void search(final String searchWord) {
        GroupTask.getInstance().searchGroupsWithMode(searchWord, true, new SimpleResultCallback<List<SearchGroupInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchGroupInfo> searchGroupInfoList) {
                searchManager.onModuleSearchComplete(FavGroupSearchModule.this, searchWord, searchGroupInfoList);
            }
        });
    }
}
