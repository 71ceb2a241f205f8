/*
 * Holds one app release record: size, creation time, download address, forced-upgrade flag,
 * platform, release notes, and version code and name, each a plain field with a getter and setter
 * and no checks. It is Serializable with a fixed serialVersionUID, so a whole instance can be
 * written out and read back. Getter and setter names mix snake_case and camelCase (for example
 * getApp_size next to getDownloadUrl), so callers must use the exact names shown.
 */
package com.mivinia.shougangtong.lib.model;

import java.io.Serializable;

public class AppVersionInfo implements Serializable {
    /**
     * Serialized instances stay compatible across builds only while this value is unchanged;
     * changing it makes previously written objects fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -7416834140332756515L;
    private String app_size;
    private String create_dt;
    private String download_url;
    /**
     * Kept as an int, not a boolean; the getter is getForceUpgrade but the setter is
     * setForce_upgrade.
     */
    private int force_upgrade; // 强制更新
    private String platform;
    private String release_note;
    private String release_note_type;
    private int version_code;
    private String version_name;

    public String getApp_size() {
        return this.app_size;
    }

    public String getCreateDt() {
        return this.create_dt;
    }

    public String getDownloadUrl() {
        return this.download_url;
    }

    public int getForceUpgrade() {
        return this.force_upgrade;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getReleaseNote() {
        return this.release_note;
    }

    public String getReleaseNoteType() {
        return this.release_note_type;
    }

    public int getVersionCode() {
        return this.version_code;
    }

    public String getVersionName() {
        return this.version_name;
    }

    public void setApp_size(String v) {
        this.app_size = v;
    }

    public void setCreateDt(String v) {
        this.create_dt = v;
    }

    public void setDownloadUrl(String v) {
        this.download_url = v;
    }

    public void setForce_upgrade(int v) {
        this.force_upgrade = v;
    }

    public void setPlatform(String v) {
        this.platform = v;
    }

    public void setReleaseNote(String v) {
        this.release_note = v;
    }

    public void setReleaseNoteType(String v) {
        this.release_note_type = v;
    }

    public void setVersionCode(int v) {
        this.version_code = v;
    }

    public void setVersionName(String v) {
        this.version_name = v;
    }
}
