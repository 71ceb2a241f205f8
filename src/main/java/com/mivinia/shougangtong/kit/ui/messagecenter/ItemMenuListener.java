/*
 * Acts on the long-press menu choice for the row at position. Index 0 deletes that one message
 * through MessageCenterApi with a DeleteCallback, and index 1 switches the activity into edit mode
 * with only that row selected. It reaches the list, adapter and toolbar views through the activity
 * held by longClickListener.
 */
package com.mivinia.shougangtong.kit.ui.messagecenter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mivinia.shougangtong.kit.bean.MessageCenterAppMessageBean;

import io.rong.imkit.utilities.PopupList;

import java.util.ArrayList;
import java.util.List;

class ItemMenuListener implements PopupList.PopupListListener {
    final ItemLongClickListener longClickListener;
    /**
     * Row index captured at long-press time and used as is when a menu entry is chosen.
     */
    final int position;
    final BaseQuickAdapter adapter;

    ItemMenuListener(ItemLongClickListener longClickListener, int position, BaseQuickAdapter adapter) {
        this.longClickListener = longClickListener;
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
        return true;
    }

    @Override
    public void onPopupListDismiss() {

    }

    @Override
    public void onPopupListClick(View contextView, int contextPosition, int index) {
        if (index == 0) {//删除
            List<String> ids = new ArrayList<>();
            ids.add(longClickListener.activity.messageList.get(position).getMsgId());
            MessageCenterApi.deleteMessages(longClickListener.activity, ids, new DeleteCallback(this));
        } else if (index == 1) {//多选
            // All row flags are cleared first, so selections left from an earlier edit session do
            // not carry over.
            for (MessageCenterAppMessageBean messageCenterAppMessageBean : longClickListener.activity.messageList) {
                messageCenterAppMessageBean.setSelected(false);
            }
            longClickListener.activity.messageList.get(position).setSelected(true);
            longClickListener.activity.deleteView.setSelected(true);
            longClickListener.activity.messageAdapter.notifyDataSetChanged();
            // setEditMode(true) leaves selectAllIcon alone, so its state is set below, after the
            // mode switch.
            longClickListener.activity.setEditMode(true);
            // Select-all is lit only when every loaded row is selected. After the reset above,
            // that happens only when the list holds this single row.
            for (MessageCenterAppMessageBean messageCenterAppMessageBean : longClickListener.activity.messageList) {
                if (!messageCenterAppMessageBean.isSelected()) {
                    longClickListener.activity.selectAllIcon.setSelected(false);
                    return;
                }
            }
            longClickListener.activity.selectAllIcon.setSelected(true);
        }
    }
}
