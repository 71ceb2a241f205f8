/*
 * Couples a favorites entry with an integer index, and setters can replace both. The index field
 * carries @Keep, so code shrinking does not remove or rename it.
 */
package com.mivinia.shougangtong.kit.ui.favorites;

import androidx.annotation.Keep;

public class IndexedFavorite {
    @Keep
    private int index;

    private UIFavoritesInfo info;

    public IndexedFavorite(int index, UIFavoritesInfo info) {
        this.index = index;
        this.info = info;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public UIFavoritesInfo getInfo() {
        return info;
    }

    public void setInfo(UIFavoritesInfo info) {
        this.info = info;
    }
}
