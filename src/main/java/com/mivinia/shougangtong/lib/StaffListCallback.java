/*
 * Second step of StaffListLoader. It appends the staff fetched from the server for ids missing
 * from the database to the rows already found, and passes the combined list, sorted by the
 * manager, to the loader's callback. On failure only the error code is passed on, and the database
 * rows are discarded.
 */
package com.mivinia.shougangtong.lib;

import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.List;

class StaffListCallback implements ResultCallback<List<StaffInfo>> {

    final StaffListLoader loader;
    final List results;

    StaffListCallback(StaffListLoader loader, List results) {
        this.loader = loader;
        this.results = results;
    }

    @Override
    public void onSuccess(List<StaffInfo> infos) {
        // Adds to the same list that the loader's database read produced.
        results.addAll(infos);
        if (loader.callback != null) {
            loader.callback.onSuccess(loader.manager.sortStaffInfos(results));
        }
    }

    @Override
    public void onFail(RceErrorCode errorCode) {
        if (loader.callback != null) {
            loader.callback.onFail(errorCode);
        }
    }

}
