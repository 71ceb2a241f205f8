/*
 * Holds configuration values that Gson fills from JSON. The SerializedName annotations map the
 * keys ignore_users, invisiable_to and stranger_visible_count onto differently named fields, and
 * the other fields use their own names. Keys missing from the JSON leave Java defaults: null
 * lists, 0 and false. The getters return the stored lists themselves, so edits made through them
 * change this object.
 */
package io.rongcloud.moment.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigInfo {
    private String cover;
    @SerializedName("ignore_users")
    private List<String> ignoredUsers;
    /**
     * Serialization follows the annotation value, not the field name, so renaming invisibleUsers
     * keeps the same JSON key.
     */
    @SerializedName("invisiable_to")
    private List<String> invisibleUsers;
    @SerializedName("stranger_visible_count")
    private int visibleCountToStranger;
    private long version;
    private boolean reminder;
    private int visible;


    public String getCover() {
        return cover;
    }

    public List<String> getIgnoredUsers() {
        return ignoredUsers;
    }

    public List<String> getInvisibleUsers() {
        return invisibleUsers;
    }

    public long getVersion() {
        return version;
    }

    public int getVisible() {
        return visible;
    }

    public int getVisibleCountToStranger() {
        return visibleCountToStranger;
    }

    public boolean isReminder() {
        return reminder;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setIgnoredUsers(List<String> ignoredUsers) {
        this.ignoredUsers = ignoredUsers;
    }

    public void setInvisibleUsers(List<String> invisibleUsers) {
        this.invisibleUsers = invisibleUsers;
    }

    public void setReminder(boolean reminder) {
        this.reminder = reminder;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public void setVisibleCountToStranger(int visibleCountToStranger) {
        this.visibleCountToStranger = visibleCountToStranger;
    }
}
