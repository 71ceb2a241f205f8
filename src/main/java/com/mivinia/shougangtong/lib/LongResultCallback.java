/*
 * Final step of the sync that LongResultLoader starts. Whether the alias fetch succeeds or fails,
 * it reports to the dispatcher's onSyncResult with the loader's task callback and manager, plus
 * the version stored on that manager.
 */
package com.mivinia.shougangtong.lib;

class LongResultCallback implements ResultCallback<Boolean> {
    final LongResultLoader loader;

    LongResultCallback(LongResultLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
        loader.manager.getTaskDispatcher()
                .onSyncResult(loader.taskCallback, loader.manager, loader.manager.starContactVersion, RceErrorCode.SUCCESS);
    }

    @Override
    public void onFail(RceErrorCode failCode) {
        loader.manager.getTaskDispatcher()
                .onSyncResult(loader.taskCallback, loader.manager, loader.manager.starContactVersion, failCode);
    }
}
