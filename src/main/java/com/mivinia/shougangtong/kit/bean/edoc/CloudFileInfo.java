/*
 * Multi-type list item that always reports item type 0 to its adapter.
 */
package com.mivinia.shougangtong.kit.bean.edoc;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class CloudFileInfo implements MultiItemEntity {
    @Override
    public int getItemType() {
        return 0;
    }
}
