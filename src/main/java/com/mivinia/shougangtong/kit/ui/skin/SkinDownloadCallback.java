/*
 * Tracks the download of a skin file started by RemoteSkinApplyCallback. While data arrives, it
 * mirrors progress in both the info dialog and the loading dialog. On success it clears the
 * download flag, loads the file into the skin library, and saves the skin as the in-use one in the
 * local database. It then broadcasts the change and closes both dialogs. On error it clears the
 * flag, shows the message and hides the progress UI, but leaves the info dialog open so the user
 * can try again or cancel.
 */
package com.mivinia.shougangtong.kit.ui.skin;

import android.view.View;

import cn.rongcloud.widget.LoadingDialog;

import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.bean.skin.SkinInfo;
import com.mivinia.shougangtong.kit.ui.skin.db.SkinDao;
import com.mivinia.shougangtong.kit.ui.skin.db.SkinDatabaseHelper;
import com.mivinia.shougangtong.lib.model.Event;

import io.rong.eventbus.EventBus;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;

import java.util.List;

class SkinDownloadCallback extends MineOkGoStringCallBack {

    final RemoteSkinApplyCallback remoteCallback;
    private final LoadingDialog loadingDialog;

    SkinDownloadCallback(RemoteSkinApplyCallback remoteCallback, LoadingDialog loadingDialog) {
        this.remoteCallback = remoteCallback;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onSuccess(String msg, String result) {
        // Cleared first so the dialog's apply and cancel actions work again.
        remoteCallback.dialogListener.downloadingFlags[0] = false;
        // DownloadSkinLogger posts its own SkinUseEvent once the library finishes loading the
        // file.
        skin.support.SkinCompatManager.getInstance().loadSkin(remoteCallback.dialogListener.skinInfo.getName() + ".skin", new DownloadSkinLogger(SkinDownloadCallback.this), Integer.MAX_VALUE);
        remoteCallback.dialogListener.infoDialog.setProgressVisibility(View.INVISIBLE);
        // Clears the in-use mark on every stored skin of the current user, then upserts the
        // downloaded skin by id.
        List<SkinInfo> allSavedSkins = SkinDao.getAllSkins(SkinDatabaseHelper.getInstance().getWritableDatabase(), io.rong.imkit.RongIM.getInstance().getCurrentUserId());
        for (int i = 0; i < allSavedSkins.size(); i++) {
            allSavedSkins.get(i).setUsing(false);
            SkinDao.updateSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), io.rong.imkit.RongIM.getInstance().getCurrentUserId(), allSavedSkins.get(i));
        }
        if(SkinDao.isSkinExists(SkinDatabaseHelper.getInstance().getWritableDatabase(), io.rong.imkit.RongIM.getInstance().getCurrentUserId(), remoteCallback.dialogListener.skinInfo.getSkinId()))
        {
            // 保存皮肤
            SkinDao.updateSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), io.rong.imkit.RongIM.getInstance().getCurrentUserId(), remoteCallback.dialogListener.skinInfo);
        }else {
            SkinDao.insertSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), io.rong.imkit.RongIM.getInstance().getCurrentUserId(), remoteCallback.dialogListener.skinInfo);
        }
        // 切换全局资源
        EventBus.getDefault().post(new Event.SkinUseEvent(remoteCallback.dialogListener.skinInfo.getSkinId()));
        remoteCallback.dialogListener.adapter.notifyDataSetChanged();
        loadingDialog.dismiss(); // 关闭下载进度
        remoteCallback.dialogListener.infoDialog.dismiss(); // 关闭对话框

    }

    @Override
    public void onProgress(float radio) {
        super.onProgress(radio);
        remoteCallback.dialogListener.infoDialog.setProgressVisibility(View.VISIBLE);
        // radio is treated as a fraction and truncated to a whole percent, e.g. 0.456 gives 45.
        remoteCallback.dialogListener.infoDialog.setProgress((int)(radio * 100));
        loadingDialog.updateDetailLabel(String.format(remoteCallback.dialogListener.skinActivity.getString(R.string.rce_updating_txt), (int)(radio * 100.f)) + remoteCallback.dialogListener.skinActivity.getString(R.string.rce_updating_rate));
    }

    @Override
    public void onError(String error) {
        // Cleared before anything else so a failed download does not lock the dialog.
        remoteCallback.dialogListener.downloadingFlags[0] = false;
        super.onError(error);
        ToastUtils2.show(error);
        remoteCallback.dialogListener.infoDialog.setProgressVisibility(View.INVISIBLE); // 隐藏下载进度UI
        loadingDialog.dismiss();
    }
}
