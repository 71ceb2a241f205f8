package com.mivinia.shougangtong.kit.ui.messagecenter;

import com.blankj.utilcode.util.ToastUtils;

import io.rong.imkit.utils.net.MineOkGoStringCallBack;

/**
 * Server reply for the single-message delete started from the long-press menu.
 */
class DeleteCallback extends MineOkGoStringCallBack {
    final ItemMenuListener menuListener;

    DeleteCallback(ItemMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onError(String e) {
        super.onError(e);
        ToastUtils.showShort(e);
    }

    @Override
    public void onSuccess(String result, String msg) {
        // Removes by the position captured at long-press time, so the list must not change before
        // the reply arrives.
        menuListener.longClickListener.activity.messageList.remove(menuListener.position);
        menuListener.adapter.notifyItemRemoved(menuListener.position);
        ToastUtils.showShort("消息已删除");
    }
}
