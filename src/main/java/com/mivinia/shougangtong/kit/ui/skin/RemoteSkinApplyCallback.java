/*
 * Runs after the server has recorded a remote skin as the user's choice. It marks the tapped skin
 * as in use and refreshes currentSkin. If the skin is not on disk, it starts a download and hands
 * the rest to SkinDownloadCallback. Otherwise it saves the in-use state locally and loads the skin
 * at once.
 */
package com.mivinia.shougangtong.kit.ui.skin;

import android.view.View;

import cn.rongcloud.widget.LoadingDialog;

import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.bean.skin.SkinInfo;
import com.mivinia.shougangtong.kit.ui.skin.db.SkinDao;
import com.mivinia.shougangtong.kit.ui.skin.db.SkinDatabaseHelper;

import io.rong.imkit.utils.net.MineOkGoStringCallBack;

import java.util.List;

class RemoteSkinApplyCallback extends MineOkGoStringCallBack {
    final DialogActionListener dialogListener;

    RemoteSkinApplyCallback(DialogActionListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onSuccess(String msg, String result) {
        dialogListener.skinActivity.resetUsingState();
        dialogListener.skinInfo.setUsing(true);
        // Re-fetches currentSkin; SkinUseDoneCallback then marks the tapped skin again and redraws
        // its grid.
        dialogListener.skinActivity.loadCurrentSkin(new SkinUseDoneCallback(RemoteSkinApplyCallback.this));
        String fileName = dialogListener.skinInfo.getName();
        if (!SkinFileUtils.isSkinDownloaded(fileName)) {
            // Set before the download starts, so DialogActionListener refuses apply and cancel
            // until SkinDownloadCallback clears it.
            dialogListener.downloadingFlags[0] = true;
            // The loading label starts at 0 percent and the dialog cannot be cancelled;
            // SkinDownloadCallback updates its label and dismisses it.
            LoadingDialog ld = LoadingDialog.create(dialogListener.skinActivity)
                    .setCancellable(false)
                    .setDetailLabel(String.format(dialogListener.skinActivity.getString(R.string.rce_updating_txt), 0) + dialogListener.skinActivity.getString(R.string.rce_updating_rate));
            dialogListener.infoDialog.setProgressVisibility(View.VISIBLE);
            SkinApi.downloadSkin(dialogListener.skinActivity, dialogListener.skinInfo, new SkinDownloadCallback(RemoteSkinApplyCallback.this, ld));
        } else {
            // File already present: the in-use mark is cleared on every stored skin of the current
            // user before the tapped one is saved, so the tapped skin is the one stored as in use.
            List<SkinInfo> allSavedSkins = SkinDao.getAllSkins(SkinDatabaseHelper.getInstance().getWritableDatabase(), io.rong.imkit.RongIM.getInstance().getCurrentUserId());
            for (int i = 0; i < allSavedSkins.size(); i++) {
                allSavedSkins.get(i).setUsing(false);
                SkinDao.updateSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), io.rong.imkit.RongIM.getInstance().getCurrentUserId(), allSavedSkins.get(i));
            }
            dialogListener.skinInfo.setUsing(true);
            // Upsert keyed by skin id: update the row when it exists, otherwise insert it.
            if(SkinDao.isSkinExists(SkinDatabaseHelper.getInstance().getWritableDatabase(), io.rong.imkit.RongIM.getInstance().getCurrentUserId(), dialogListener.skinInfo.getSkinId()))
            {
                // 保存皮肤
                SkinDao.updateSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), io.rong.imkit.RongIM.getInstance().getCurrentUserId(), dialogListener.skinInfo);
            }else {
                SkinDao.insertSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), io.rong.imkit.RongIM.getInstance().getCurrentUserId(), dialogListener.skinInfo);
            }
            // The file loaded is the skin's name with .skin appended; SwitchSkinLogger posts the
            // SkinUseEvent once loading succeeds.
            skin.support.SkinCompatManager.getInstance().loadSkin(dialogListener.skinInfo.getName() + ".skin", new SwitchSkinLogger(RemoteSkinApplyCallback.this), Integer.MAX_VALUE); // 应用皮肤
            dialogListener.infoDialog.dismiss();
        }
    }

    @Override
    public void onError(String error) {
        super.onError(error);
        ToastUtils2.show(error);
    }
}
