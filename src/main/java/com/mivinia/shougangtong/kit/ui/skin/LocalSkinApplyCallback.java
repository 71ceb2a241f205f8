/*
 * Runs after the server accepts the switch back to the built-in local skin. It resets the skin
 * library to its default theme, broadcasts the change, clears the in-use mark stored for the
 * current user's skins, and updates the activity's in-memory state so the grid shows the local
 * skin as in use.
 */
package com.mivinia.shougangtong.kit.ui.skin;

import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.bean.skin.SkinInfo;
import com.mivinia.shougangtong.kit.ui.skin.db.SkinDao;
import com.mivinia.shougangtong.kit.ui.skin.db.SkinDatabaseHelper;
import com.mivinia.shougangtong.lib.model.Event;

import io.rong.eventbus.EventBus;
import io.rong.imkit.utils.net.MineOkGoStringCallBack;

import java.util.List;

class LocalSkinApplyCallback extends MineOkGoStringCallBack {

    private final DialogActionListener dialogListener;

    LocalSkinApplyCallback(DialogActionListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onSuccess(String msg, String result) {
        skin.support.SkinCompatManager.getInstance().restoreDefaultTheme(); // 皮肤复位，确保当前拥有正确的资源
        EventBus.getDefault().post(new Event.SkinUseEvent(dialogListener.skinInfo.getSkinId())); // 切换全局资源
        List<SkinInfo> allSavedSkins = SkinDao.getAllSkins(SkinDatabaseHelper.getInstance().getWritableDatabase(), io.rong.imkit.RongIM.getInstance().getCurrentUserId());
        // Each stored row for the current user is rewritten with using set to false; nothing here
        // inserts a row for the local skin.
        for (int i = 0; i < allSavedSkins.size(); i++) {
            allSavedSkins.get(i).setUsing(false);
            SkinDao.updateSkin(SkinDatabaseHelper.getInstance().getWritableDatabase(), io.rong.imkit.RongIM.getInstance().getCurrentUserId(), allSavedSkins.get(i));
        }
        // The in-use mark is cleared on the listed skins first, and only then is the tapped item
        // marked.
        dialogListener.skinActivity.resetUsingState();
        dialogListener.skinActivity.currentSkin = dialogListener.skinActivity.createLocalSkin();
        dialogListener.skinInfo.setUsing(true);
        dialogListener.adapter.notifyDataSetChanged(); // 当前页面展示的改为默认皮肤

        dialogListener.infoDialog.dismiss(); // 关闭 dialog
    }

    @Override
    public void onError(String error) {
        super.onError(error);
        ToastUtils2.show(error);
    }
}
