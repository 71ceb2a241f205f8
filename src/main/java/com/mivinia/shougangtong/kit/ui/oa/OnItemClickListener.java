/*
 * Callback the app adapters use to report a tapped item, its position and an action code.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import com.mivinia.shougangtong.lib.model.internal.WordAllItem;

public interface OnItemClickListener {
    //点击
    public static int ACTION_CLICK = 1;
    //编辑状态点击
    public static int ACTION_EDIT = 2;

    void onItemClick(int action, WordAllItem item, int position);
}
