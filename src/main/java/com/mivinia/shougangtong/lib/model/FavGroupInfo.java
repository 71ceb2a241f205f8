/*
 * Mutable bean for one favorite group, combining identity, display data, a GroupInfo.GroupType,
 * counters and timestamps. Each field is reached through a getter and a setter with no checks.
 */
package com.mivinia.shougangtong.lib.model;

public class FavGroupInfo {

    private String id;
    private String name;
    private GroupInfo.GroupType type;
    /**
     * count and version are ints defaulting to 0, while type stays null until setType is called.
     */
    private int count;
    private int version;
    private String portrait_url;
    private long create_dt;
    private long update_dt;

    public int getCount() {
        return count;
    }

    /**
     * The getters use camel case (getCreateDt, getUpdateDt), while the timestamp setters keep the
     * snake-case field names.
     */
    public long getCreateDt() {
        return create_dt;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portrait_url;
    }

    public GroupInfo.GroupType getType() {
        return type;
    }

    public long getUpdateDt() {
        return update_dt;
    }

    public int getVersion() {
        return version;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreate_dt(long create_dt) {
        this.create_dt = create_dt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPortraitUrl(String portrait_url) {
        this.portrait_url = portrait_url;
    }

    public void setType(GroupInfo.GroupType type) {
        this.type = type;
    }

    public void setUpdate_dt(long update_dt) {
        this.update_dt = update_dt;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
