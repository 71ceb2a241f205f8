/*
 * Models one menu item that can hold child items, and serialises that tree to org.json objects.
 * encode writes id, name, url and type, then recurses into the children, so nested menus produce
 * nested "children" arrays. PublicServiceMenuInfo calls it on each top-level item.
 */
package com.mivinia.shougangtong.lib.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mivinia.shougangtong.lib.log.LogHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicServiceMenuItemInfo {
    /**
     * Used only as the log tag when encoding fails.
     */
    protected final String TAG = PublicServiceMenuItemInfo.class.getSimpleName();
    private String id;
    private String name;
    private String url;
    private int type;

    /**
     * Gson fills this from the "children" key, which is the same key encode writes back.
     */
    @SerializedName("children")
    private List<PublicServiceMenuItemInfo> subMenuItems;

    public PublicServiceMenuItemInfo() {
    }

    /**
     * Null or empty strings are written as "", so the id, name and url keys are always present.
     * The children key appears only when there is at least one child.
     */
    public JSONObject encode() {

        JSONObject menuJsonObj = new JSONObject();
        try {

            menuJsonObj.put("id", TextUtils.isEmpty(id) ? "" : id);
            menuJsonObj.put("name", TextUtils.isEmpty(name) ? "" : name);
            menuJsonObj.put("url", TextUtils.isEmpty(url) ? "" : url);
            menuJsonObj.put("type", type);

            // 子菜单列表
            if (subMenuItems == null || subMenuItems.size() <= 0)
                return menuJsonObj;

            // Children are appended in list order, each as the result of its own encode call, so
            // the output nesting follows the item tree.
            JSONArray jObjArr = new JSONArray();
            for (PublicServiceMenuItemInfo item : subMenuItems) {
                jObjArr.put(item.encode());
            }
            menuJsonObj.put("children", jObjArr);
        } catch (JSONException e) {
            // After the log line the partly filled object is still returned, so the caller gets
            // whatever keys were put before the failure.
            LogHelper.logError(TAG, "JSONException while encode");
        }

        return menuJsonObj;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<PublicServiceMenuItemInfo> getSubMenuItems() {
        return subMenuItems;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubMenuItems(List<PublicServiceMenuItemInfo> subMenuItems) {
        this.subMenuItems = subMenuItems;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
