/*
 * Holds a presence result: a list of per-target entries and an integer duration. Each entry
 * carries a target id, a type, a value string, a title and two long timestamps. Both the outer
 * object and its entries are plain holders, filled and read through accessors with no checks or
 * derivation between fields.
 */
package com.mivinia.shougangtong.lib.model;

import java.util.List;

public class PresenceInfo {
    private List<DatasEntity> datas;
    private int duration;

    public List<DatasEntity> getDatas() {
        return datas;
    }

    public int getDuration() {
        return duration;
    }

    public void setDatas(List<DatasEntity> datas) {
        this.datas = datas;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * One entry per target. Its fields are only stored and returned, never computed from one
     * another.
     */
    public static class DatasEntity {
        private String targetId;
        private int type;
        private String value;
        private long updateDt;
        private String title;
        /**
         * The field keeps its underscore name while its accessors use camel case (getLastLoginDt,
         * setLastLoginDt), so anything that maps by field name sees last_login_dt.
         */
        private long last_login_dt;
        private int getType() {
            return type;
        }

        private void setType(int type) {
            this.type = type;
        }
        public long getLastLoginDt() {
            return last_login_dt;
        }
        public String getTargetId() {
            return targetId;
        }

        public String getTitle() {
            return title;
        }

        public long getUpdateDt() {
            return updateDt;
        }

        public String getValue() {
            return value;
        }

        public void setLastLoginDt(long last_login_dt) {
            this.last_login_dt = last_login_dt;
        }
        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUpdateDt(long updateDt) {
            this.updateDt = updateDt;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
