/*
 * Turns a click on a position result into a sub-search for the staff in that position, run by a
 * SecretPositionStaffSearchModule under the same searchManager.
 */
package cn.rongcloud.searchx;

import android.content.Context;

import cn.rongcloud.searchx.modules.PositionSearchModule;

import com.mivinia.shougangtong.lib.model.SearchStaffInfo;

public class SecretPositionSearchModule extends PositionSearchModule {

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchStaffInfo item) {
        SecretPositionStaffSearchModule secretPositionStaffSearchModule = new SecretPositionStaffSearchModule(context,
                item.getPosition());

        // The sub-module is given this module's result click listener, and onInit runs before
        // startSubSearch receives it.
        secretPositionStaffSearchModule.setOnSearchResultItemClickListener(getOnSearchResultItemClickListener());
        secretPositionStaffSearchModule.onInit(this.searchManager, context);
        this.searchManager.startSubSearch(this, secretPositionStaffSearchModule, item.getPosition());
    }
}
