/*
 * Runs after the current skin is refetched during a remote apply; it re-marks the tapped skin as
 * in use and redraws the grid that owns it.
 */
package com.mivinia.shougangtong.kit.ui.skin;

import io.rong.imkit.utils.net.MineOkGoStringCallBack;

class SkinUseDoneCallback extends MineOkGoStringCallBack {
    final RemoteSkinApplyCallback remoteCallback;

    SkinUseDoneCallback(RemoteSkinApplyCallback remoteCallback) {
        this.remoteCallback = remoteCallback;
    }

    @Override
    public void onSuccess(String msg, String result) {
        remoteCallback.dialogListener.skinInfo.setUsing(true);
        remoteCallback.dialogListener.adapter.notifyDataSetChanged();
    }
}
