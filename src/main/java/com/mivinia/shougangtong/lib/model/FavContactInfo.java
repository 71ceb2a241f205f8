/*
 * Holds one favorite contact as a mutable bean of string identifiers and names plus two
 * timestamps. Each field has a plain getter and setter and no validation.
 */
package com.mivinia.shougangtong.lib.model;

public class FavContactInfo {

    private String id;
    private String name;
    private String alias;
    private String depart_id;
    /**
     * Both timestamps are primitive longs, so an unset value reads as 0 rather than null.
     */
    private long create_dt;
    private long update_dt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDepart_id() {
        return depart_id;
    }

    public void setDepart_id(String depart_id) {
        this.depart_id = depart_id;
    }

    public long getCreate_dt() {
        return create_dt;
    }

    public void setCreate_dt(long create_dt) {
        this.create_dt = create_dt;
    }

    public long getUpdate_dt() {
        return update_dt;
    }

    public void setUpdate_dt(long update_dt) {
        this.update_dt = update_dt;
    }
}
