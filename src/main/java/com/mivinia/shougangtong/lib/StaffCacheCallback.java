/*
 * Finishes the cache branch of StaffCacheLoader: a cached staff record goes to the loader's
 * callback, and then the server refresh starts with refreshCallback.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.HashMap;
import java.util.Map;

class StaffCacheCallback implements ResultCallback<StaffInfo> {

    final StaffCacheLoader loader;

    StaffCacheCallback(StaffCacheLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onSuccess(StaffInfo staffInfo) {
        if (loader.callback != null) {
            loader.callback.onSuccess(loader.manager.processNameWithAlias(staffInfo));
        }
        Map<String, String> params = new HashMap<>();
        // A null cache result still starts the refresh, only with empty params and so no version.
        if (staffInfo != null) {
            params.put("version", staffInfo.getVersion() + "");
        }
        loader.manager.fetchStaffInfoFromServer(loader.staffId, params, loader.refreshCallback);
    }

    @Override
    public void onFail(RceErrorCode errorCode) {
        // When the cache lookup fails, only the caller hears of the error, and no server refresh
        // is started.
        if (loader.callback != null) {
            loader.callback.onFail(errorCode);
        }
    }

}
