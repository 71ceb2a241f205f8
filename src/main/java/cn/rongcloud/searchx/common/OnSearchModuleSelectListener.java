package cn.rongcloud.searchx.common;

import android.view.View;

import cn.rongcloud.searchx.SearchableModule;

/**
 * Told when a module is picked on the search portal, to search only in it.
 */
public interface OnSearchModuleSelectListener {
    void onSearchModuleSelected(View view, SearchableModule module);
}
