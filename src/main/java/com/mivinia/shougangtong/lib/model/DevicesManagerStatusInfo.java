package com.mivinia.shougangtong.lib.model;

import java.util.List;

/**
 * The multi-client settings of this account as name/value pairs, e.g. pc_lock_screen = "true".
 */
public class DevicesManagerStatusInfo {

    public static class DataBean {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }
}
