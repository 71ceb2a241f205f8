/*
 * Describes one permission entry with a name, a description, an int icon value and a checked flag,
 * all given to the constructor and changeable through setters.
 */
package com.mivinia.shougangtong.kit.bean;

public class PermissionBean {
    /**
     * These fields have package access, so classes in this package can change them without going
     * through the setters.
     */
    String permissionName;
    String permissionDesc;
    int permissionIcon;
    boolean checked;

    /**
     * This is the only constructor, so every instance starts with all four values supplied.
     */
    public PermissionBean(String permissionName, String permissionDesc, int permissionIcon, boolean checked) {
        this.permissionName = permissionName;
        this.permissionDesc = permissionDesc;
        this.permissionIcon = permissionIcon;
        this.checked = checked;
    }

    public String getPermissionDesc() {
        return permissionDesc;
    }

    public int getPermissionIcon() {
        return permissionIcon;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPermissionDesc(String permissionDesc) {
        this.permissionDesc = permissionDesc;
    }

    public void setPermissionIcon(int permissionIcon) {
        this.permissionIcon = permissionIcon;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }
}
