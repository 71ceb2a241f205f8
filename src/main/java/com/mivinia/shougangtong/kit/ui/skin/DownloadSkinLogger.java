/*
 * Listens to the skin library loading a freshly downloaded skin. It logs start and failure, and on
 * success posts a SkinUseEvent with the downloaded skin's id, reached through the
 * SkinDownloadCallback, RemoteSkinApplyCallback and DialogActionListener chain.
 */
package com.mivinia.shougangtong.kit.ui.skin;

import android.util.Log;

import com.mivinia.shougangtong.lib.model.Event;

import io.rong.eventbus.EventBus;

class DownloadSkinLogger implements skin.support.SkinCompatManager.SkinLoaderListener {
    final SkinDownloadCallback downloadCallback;
    DownloadSkinLogger(SkinDownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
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
        EventBus.getDefault().post(new Event.SkinUseEvent(downloadCallback.remoteCallback.dialogListener.skinInfo.getSkinId()));
        Log.e("onSuccess", "onSuccess");
    }
}
