/*
 * Pairs a search module with one favorites entry, as two public fields set by the constructor and
 * left open to change.
 */
package com.mivinia.shougangtong.kit.ui.favorites;

import cn.rongcloud.searchx.SearchableModule;

public class FavoritesSearchEntry {
    public SearchableModule module;
    public UIFavoritesInfo info;

    public FavoritesSearchEntry(SearchableModule module, UIFavoritesInfo info) {
        this.module = module;
        this.info = info;
    }
}
