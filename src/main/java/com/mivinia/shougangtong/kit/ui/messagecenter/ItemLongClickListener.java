/*
 * Opens a two-entry popup menu (delete, multi-select) above a long-pressed message row, but only
 * while the activity is not in edit mode. The choice is handled by an ItemMenuListener carrying
 * the row position and the adapter.
 */
package com.mivinia.shougangtong.kit.ui.messagecenter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.rong.imkit.utilities.PopupList;
import io.rong.imkit.utils.SizeUtils;

import java.util.ArrayList;
import java.util.List;

class ItemLongClickListener implements BaseQuickAdapter.OnItemLongClickListener {
    final AppMessageListActivity activity;

    ItemLongClickListener(AppMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        if (!activity.editMode) {
            int x, y;
            final int[] point = new int[2];
            // Screen coordinates place the popup at the row's horizontal centre and 10dp above its
            // top edge.
            view.getLocationOnScreen(point);
            x = point[0];
            y = point[1];
            List<String> menu = new ArrayList<>();
            menu.add("删除");
            menu.add("多选");
            PopupList popupList = new PopupList(view.getContext());
            popupList.setTextPadding(SizeUtils.dp2px(view.getContext(), 10), SizeUtils.dp2px(view.getContext(), 8),
                    SizeUtils.dp2px(view.getContext(), 10), SizeUtils.dp2px(view.getContext(), 8));
            popupList.setTextSize(SizeUtils.dp2px(view.getContext(), 14));
            popupList.setDividerHeight(-1);
            popupList.showPopupListWindow(view,
                    position,
                    x + view.getWidth() / 2,
                    y - SizeUtils.dp2px(view.getContext(), 10), menu, new ItemMenuListener(this, position, adapter));
            // Consuming the long press keeps it from being handled further; in edit mode false is
            // returned and nothing is shown.
            return true;
        }
        return false;
    }
}
