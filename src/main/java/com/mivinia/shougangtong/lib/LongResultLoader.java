/*
 * First step of that sync. When a version number arrives on the main thread through
 * SimpleResultCallback, it is stored in the manager's starContactVersion and used to fetch staff
 * aliases, and LongResultCallback finishes the chain.
 */
package com.mivinia.shougangtong.lib;

class LongResultLoader extends SimpleResultCallback<Long> {

    final StaffManager manager;
    final ITask.TaskCallback taskCallback;

    LongResultLoader(StaffManager manager, ITask.TaskCallback taskCallback) {
        this.manager = manager;
        this.taskCallback = taskCallback;
    }

    @Override
    public void onSuccessOnUiThread(Long aLong) {
        // Stored before the fetch because LongResultCallback later reads the version back from the
        // manager when it reports.
        manager.starContactVersion = aLong;
        manager.fetchStaffAliasesFromServer(manager.starContactVersion, new LongResultCallback(LongResultLoader.this));
    }
}
