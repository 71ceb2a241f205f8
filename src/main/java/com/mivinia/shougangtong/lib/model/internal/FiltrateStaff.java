/*
 * Pairs an organization string with a list of user strings; both are stored and returned by
 * reference, with no copying or validation.
 */
package com.mivinia.shougangtong.lib.model.internal;

import java.util.List;

public class FiltrateStaff {
    String org;
    List<String> userList;

    public String getOrg() {
        return org;
    }

    public List<String> getUserList() {
        return userList;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public void setUserList(List<String> userList) {
        this.userList = userList;
    }
}
