/*
 * Describes one application returned by an update check: its appId, name and entry, whether its
 * resources need updating, and a nested UpdateProgramInfo read from "resourceVersionInfo". equals
 * and hashCode both use only appId. In a hash set, two beans with the same appId therefore count
 * as one even when their versions or other fields differ.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;

public class UpdateProgramBean {

  private String appId;

  private String appName;

  private String entry;

  private boolean needUpdateResource;

  @SerializedName("resourceVersionInfo") private UpdateProgramInfo resourceVersionInfo;

  // Equality is by appId only, and only against exact UpdateProgramBean instances
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || UpdateProgramBean.class != o.getClass()) return false;
    UpdateProgramBean that = (UpdateProgramBean) o;
    // The comparison handles null, so two beans that both have a null appId are equal.
    return appId != null ? appId.equals(that.appId) : that.appId == null;
  }

  @Override public int hashCode() {
    // A null appId hashes to 0, which matches equals treating two null ids as equal.
    return appId != null ? appId.hashCode() : 0;
  }

  public String getAppId() {
    return appId;
  }

  public String getAppName() {
    return appName;
  }

  public String getEntry() {
    return entry;
  }

  public boolean getNeedUpdateResource() {
    return needUpdateResource;
  }

  public UpdateProgramInfo getResourceVersionInfo() {
    return resourceVersionInfo;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public void setEntry(String entry) {
    this.entry = entry;
  }

  public void setNeedUpdateResource(boolean needUpdateResource) {
    this.needUpdateResource = needUpdateResource;
  }

  public void setResourceVersionInfo(UpdateProgramInfo resourceVersionInfo) {
    this.resourceVersionInfo = resourceVersionInfo;
  }

}
