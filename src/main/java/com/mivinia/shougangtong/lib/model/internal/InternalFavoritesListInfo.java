/*
 * Holds the favourite entries Gson reads from fav_contents, together with a version number. Only
 * the annotation ties favoritesList to that key, and the list is null when the key is missing.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;
import com.mivinia.shougangtong.lib.model.FavoritesInfo;

import java.util.List;

/**
 * 收藏信息列表
 */

public class InternalFavoritesListInfo {

    @SerializedName("fav_contents")
    private List<FavoritesInfo> favoritesList;
    private int version;

    public List<FavoritesInfo> getFavoritesList() {
        return favoritesList;
    }

    public int getVersion() {
        return version;
    }

    public void setFavoritesList(List<FavoritesInfo> favoritesList) {
        this.favoritesList = favoritesList;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
