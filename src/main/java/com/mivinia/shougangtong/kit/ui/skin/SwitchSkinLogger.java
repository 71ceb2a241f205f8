/*
 * Listens to the skin library loading a skin that is already on disk. It logs start and failure,
 * and on success posts a SkinUseEvent with the applied skin's id so SkinManageActivity restyles
 * and rebuilds its list.
 */
package com.mivinia.shougangtong.kit.ui.skin;

import android.util.Log;

import com.mivinia.shougangtong.lib.model.Event;

import io.rong.eventbus.EventBus;

class SwitchSkinLogger implements skin.support.SkinCompatManager.SkinLoaderListener {

    final RemoteSkinApplyCallback remoteCallback;

    SwitchSkinLogger(RemoteSkinApplyCallback remoteCallback) {
        this.remoteCallback = remoteCallback;
    }

    @Override
    public void onFailed(String error) {
        Log.e("onFailed", error);
    }

    @Override
    public void onStart() {
        Log.e("onStart", "onStart");
    }

    @Override
    public void onSuccess() {
        EventBus.getDefault().post(new Event.SkinUseEvent(remoteCallback.dialogListener.skinInfo.getSkinId()));
        Log.e("onSuccess", "onSuccess");
    }
}
