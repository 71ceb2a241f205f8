/*
 * Completes a single-message delete started from the long-press menu. The row is captured when the
 * callback is built, and on success it is removed from the activity's messageList and the adapter
 * is told which index went.
 */
package com.mivinia.shougangtong.kit.ui.messagecenter;

import com.blankj.utilcode.util.ToastUtils;

import io.rong.imkit.utils.net.MineOkGoStringCallBack;

class DeleteCallback extends MineOkGoStringCallBack {
    final ItemMenuListener menuListener;
    private final Object deletedItem;

    DeleteCallback(ItemMenuListener menuListener) {
        this.menuListener = menuListener;
        // Taken at construction, before the request is sent, using the position recorded at
        // long-press time.
        this.deletedItem = menuListener.longClickListener.activity.messageList.get(menuListener.position);
    }

    @Override
    public void onError(String e) {
        super.onError(e);
        ToastUtils.showShort(e);
    }

    @Override
    public void onSuccess(String result, String msg) {
        // Removes the message captured when the request started, looked up by its current position.
        int index = menuListener.longClickListener.activity.messageList.indexOf(deletedItem);
        // If the row is no longer in the list, for example after a refresh replaced it, the list
        // and adapter are left untouched.
        if (index >= 0) {
            menuListener.longClickListener.activity.messageList.remove(index);
            menuListener.adapter.notifyItemRemoved(index);
        }
        ToastUtils.showShort("消息已删除");
    }
}
