/*
 * Holds the list of Android release entries that Gson reads from the android key. Each entry is an
 * AndroidBean with a create time, download address, upgrade flag, platform, release notes, and
 * version code and name. The entry fields use snake_case names, which Gson matches to JSON keys
 * exactly as written, while the getters and setters expose camelCase names. Renaming a field would
 * therefore change the JSON key it reads.
 */
package com.mivinia.shougangtong.lib.model.internal;

import java.io.Serializable;
import java.util.List;

/**
 * 历史版本信息类
 */

public class HistoryVersionInfo {

    /**
     * 安卓
     */
    private List<AndroidBean> android;

    public List<AndroidBean> getAndroid() {
        return android;
    }

    public void setAndroid(List<AndroidBean> android) {
        this.android = android;
    }

    /**
     * Only the entry type implements Serializable, so single entries can pass through Java
     * serialization while the outer list holder cannot.
     */
    public static class AndroidBean implements Serializable {

        /**
         * A fixed serial version lets entries serialized earlier still deserialize after
         * compatible changes to this class; changing the number makes those stored entries
         * unreadable.
         */
        private static final long serialVersionUID = 9091278135309290100L;
        /**
         * 创建时间
         */
        private long create_dt;
        /**
         * 下载地址
         */
        private String download_url;
        /**
         * 是否强制升级
         */
        private int force_upgrade;
        /**
         * 平台
         */
        private String platform;
        /**
         * 升级说明
         */
        private String release_note;
        /**
         * 升级说明类型
         */
        private String release_note_type;
        /**
         * 版本号
         */
        private int version_code;
        /**
         * 版本名
         */
        private String version_name;

        public long getCreateDt() {
            return create_dt;
        }

        public String getDownloadUrl() {
            return download_url;
        }

        /**
         * Kept as the raw int from force_upgrade; the meaning of each value is decided by callers,
         * not here.
         */
        public int getForceUpgrade() {
            return force_upgrade;
        }

        public String getPlatform() {
            return platform;
        }

        public String getReleaseNote() {
            return release_note;
        }

        public String getReleaseNoteType() {
            return release_note_type;
        }

        public int getVersionCode() {
            return version_code;
        }

        public String getVersionName() {
            return version_name;
        }

        public void setCreateDt(long create_dt) {
            this.create_dt = create_dt;
        }

        public void setDownloadUrl(String download_url) {
            this.download_url = download_url;
        }

        public void setForceUpgrade(int force_upgrade) {
            this.force_upgrade = force_upgrade;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setReleaseNote(String release_note) {
            this.release_note = release_note;
        }

        public void setReleaseNoteType(String release_note_type) {
            this.release_note_type = release_note_type;
        }

        public void setVersionCode(int version_code) {
            this.version_code = version_code;
        }

        public void setVersionName(String version_name) {
            this.version_name = version_name;
        }
    }
}
