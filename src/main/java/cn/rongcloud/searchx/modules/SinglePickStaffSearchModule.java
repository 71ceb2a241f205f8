package cn.rongcloud.searchx.modules;

import android.content.Context;

import cn.rongcloud.searchx.BackStackManager;

import com.mivinia.shougangtong.lib.model.SearchStaffInfo;

/**
 * Staff search for picking one person: a tapped result goes to the result click listener only
 * and opens no detail page; greyed rows can't be picked.
 */
public class SinglePickStaffSearchModule extends StaffSearchModule {

    @Override
    public boolean enableItemClick(SearchStaffInfo item) {
        return !isHalfGrey();
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchStaffInfo item) {
        if (onSearchResultItemClickListener != null) {
            onSearchResultItemClickListener.onResultItemClick(item);
        }
    }
}
