/*
 * Pairs a setting type with its content and optional extra data, all kept as strings. Either fill
 * all three at once through the full constructor, or start from the empty one and use the setters;
 * any field left unset stays null.
 */
package com.mivinia.shougangtong.lib.model;

/**
 * 设置的model
 */

public class SettingModel {

    /**
     * 设置的类型
     */
    String settingType;
    /**
     * 设置项的内容
     */
    String value;
    /**
     * 附加的数据
     */
    String extra;

    public SettingModel(String settingType, String value, String extra) {
        this.settingType = settingType;
        this.value = value;
        this.extra = extra;
    }

    /**
     * Leaves settingType, value and extra null.
     */
    public SettingModel() {
    }

    public String getExtra() {
        return extra;
    }

    public String getSettingType() {
        return settingType;
    }

    public String getValue() {
        return value;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSettingType(String settingType) {
        this.settingType = settingType;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
