/*
 * Carries one menu configuration as read by Gson: app_id fills id and menu_content fills the item
 * list, beside two enable flags and an update time. getMenuContent turns the item list back into
 * JSON text by asking each PublicServiceMenuItemInfo to encode itself.
 */
package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;

public class PublicServiceMenuInfo {
    @SerializedName("app_id")
    private String id;
    @SerializedName("menu_content")
    private List<PublicServiceMenuItemInfo> menu;
    private boolean menu_enabled;
    private boolean input_enabled;
    private long update_dt;

    public PublicServiceMenuInfo() {
    }

    public String getId() {
        return id;
    }

    public List<PublicServiceMenuItemInfo> getMenu() {
        return menu;
    }

    /**
     * Returns null, not "[]", when the list is missing or empty. Otherwise it returns a JSON array
     * string with one encoded object per item in list order, so two items give "[{...},{...}]".
     */
    public String getMenuContent() {
        if (menu == null || menu.size() <= 0)
            return null;

        JSONArray jObjArr = new JSONArray();
        for (PublicServiceMenuItemInfo item : menu) {
            jObjArr.put(item.encode());
        }

        return jObjArr.toString();
    }

    public long getUpdateDt() {
        return update_dt;
    }

    public boolean isInputEnable() {
        return input_enabled;
    }

    public boolean isMenuEnable() {
        return menu_enabled;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInputEnable(boolean inputEnable) {
        this.input_enabled = inputEnable;
    }

    public void setMenu(List<PublicServiceMenuItemInfo> menu) {
        this.menu = menu;
    }

    public void setMenuEnable(boolean menuEnable) {
        this.menu_enabled = menuEnable;
    }

    public void setUpdateDt(long updateDt) {
        this.update_dt = updateDt;
    }
}
