/*
 * Describes one staff search hit: its id, name, portrait URL and organization name path, stored as
 * given with plain getters and setters. There are no Gson annotations, so the JSON keys must match
 * these field names exactly.
 */
package com.mivinia.shougangtong.lib.model.internal;

public class SearchStaff {

  String orgNamePath;
  String portraitUrl;
  String staffId;
  String staffName;

  public String getOrgNamePath() {
    return orgNamePath;
  }

  public String getPortraitUrl() {
    return portraitUrl;
  }

  public String getStaffId() {
    return staffId;
  }

  public String getStaffName() {
    return staffName;
  }

  public void setOrgNamePath(String orgNamePath) {
    this.orgNamePath = orgNamePath;
  }

  public void setPortraitUrl(String portraitUrl) {
    this.portraitUrl = portraitUrl;
  }

  public void setStaffId(String staffId) {
    this.staffId = staffId;
  }

  public void setStaffName(String staffName) {
    this.staffName = staffName;
  }
}
