/*
 * Binds rows of an app-management list. One mode value fixed at construction decides which of four
 * action labels each row shows. Item contents are not read, so every row in one adapter looks the
 * same.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.model.internal.WordAllItem;

import java.util.List;

public class AppManageAdapter extends BaseQuickAdapter<WordAllItem, BaseViewHolder> {

    /**
     * Set once per adapter and never changed afterwards. Only 0, 1 and 2 are handled; for any
     * other value no setGone call is made, so a row keeps whatever visibility it was inflated or
     * recycled with.
     */
    private int mode;

    public AppManageAdapter(int layoutResId, @Nullable List<WordAllItem> data, int mode) {
        super(layoutResId, data);
        this.mode = mode;
    }

    @Override
    protected void convert(BaseViewHolder helper, WordAllItem item) {
        // Each mode passes true to setGone for a different set of labels and false for the rest:
        // mode 0 only uninstall, mode 1 open and uninstall, mode 2 only update.
        if (mode == 0) {
            helper.setGone(R.id.tv_oa_app_manage_open, false);
            helper.setGone(R.id.tv_oa_app_manage_uninstall, true);
            helper.setGone(R.id.tv_oa_app_manage_install, false);
            helper.setGone(R.id.tv_oa_app_manage_update, false);
        } else if (mode == 1) {
            helper.setGone(R.id.tv_oa_app_manage_open, true);
            helper.setGone(R.id.tv_oa_app_manage_uninstall, true);
            helper.setGone(R.id.tv_oa_app_manage_install, false);
            helper.setGone(R.id.tv_oa_app_manage_update, false);
        } else if (mode == 2) {
            helper.setGone(R.id.tv_oa_app_manage_open, false);
            helper.setGone(R.id.tv_oa_app_manage_uninstall, false);
            helper.setGone(R.id.tv_oa_app_manage_install, false);
            helper.setGone(R.id.tv_oa_app_manage_update, true);
        }
    }
}
