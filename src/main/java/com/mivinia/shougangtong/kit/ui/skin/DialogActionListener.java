/*
 * Reacts to the buttons of one skin's info dialog. A local skin is applied through
 * SkinApi.deleteUserSkin with LocalSkinApplyCallback, and a remote one through SkinApi.addUserSkin
 * with RemoteSkinApplyCallback. Applying a remote skin and closing the dialog are both refused
 * with a toast while a download is running.
 */
package com.mivinia.shougangtong.kit.ui.skin;

import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.bean.skin.SkinInfo;

class DialogActionListener implements SkinInfoDialog.OnSkinDialogListener {
    final SkinManageActivity skinActivity;
    /**
     * Shared one-element flag: RemoteSkinApplyCallback sets element 0 true before a download, and
     * SkinDownloadCallback clears it on success or error.
     */
    final boolean[] downloadingFlags;
    final SkinInfoDialog infoDialog;
    final SkinInfo skinInfo;
    final com.chad.library.adapter.base.BaseQuickAdapter adapter;

    DialogActionListener(SkinManageActivity skinActivity, boolean[] downloadingFlags, SkinInfoDialog infoDialog, SkinInfo skinInfo, com.chad.library.adapter.base.BaseQuickAdapter adapter) {
        this.skinActivity = skinActivity;
        this.downloadingFlags = downloadingFlags;
        this.infoDialog = infoDialog;
        this.skinInfo = skinInfo;
        this.adapter = adapter;
    }

    @Override
    public void onUseSkin() {
        if(skinInfo.isLocalSkin())
        {
            SkinApi.deleteUserSkin(skinActivity, skinActivity.currentSkin, new LocalSkinApplyCallback(DialogActionListener.this));
        }else {
            if(downloadingFlags[0])
            {
                ToastUtils2.show("皮肤正在下载，请稍后...");
            }else {
                SkinApi.addUserSkin(skinActivity, skinInfo, new RemoteSkinApplyCallback(DialogActionListener.this));
            }
        }
    }

    @Override
    public void onCancel() {
        if (downloadingFlags[0]) {
            ToastUtils2.show("皮肤正在下载，请稍后...");
        } else {
            infoDialog.dismiss();
        }
    }
}
