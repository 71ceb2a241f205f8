/*
 * Carries the parameters for one update query: appId, subappId, appCode, platformType, and the
 * current resource version code and name. equals and hashCode use only appId, platformType and
 * subappId. Two parameter sets that differ only in appCode or resource version therefore compare
 * equal and land in the same hash bucket.
 */
package com.mivinia.shougangtong.lib.model.internal;

public class UpdateProgramParams {

  private String appId;
  private String subappId;

  private String appCode;

  /**
   * This is an int, while UpdateProgramInfo stores its versionCode as a long.
   */
  private int resourceVersionCode;

  private String resourceVersionName;

  private String platformType;

  // Equality is by appId, platformType and subappId, against exact UpdateProgramParams instances
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || UpdateProgramParams.class != o.getClass()) return false;

    UpdateProgramParams params = (UpdateProgramParams) o;

    // Each field check handles null: two nulls match, but a null against a value does not.
    if (appId != null ? !appId.equals(params.appId) : params.appId != null) return false;
    if (platformType != null ? !platformType.equals(params.platformType)
        : params.platformType != null) {
      return false;
    }
    return subappId != null ? subappId.equals(params.subappId) : params.subappId == null;
  }

  @Override public int hashCode() {
    int result = appId != null ? appId.hashCode() : 0;
    // Combines the three equality fields with the usual multiply-by-31 step. For example, when all
    // three are null the result stays 0, because each step computes 31 * 0 + 0.
    result = 31 * result + (platformType != null ? platformType.hashCode() : 0);
    result = 31 * result + (subappId != null ? subappId.hashCode() : 0);
    return result;
  }

  public String getAppCode() {
    return appCode;
  }

  public String getAppId() {
    return appId;
  }

  public String getPlatformType() {
    return platformType;
  }

  public int getResourceVersionCode() {
    return resourceVersionCode;
  }

  public String getResourceVersionName() {
    return resourceVersionName;
  }

  public String getSubappId() {
    return subappId;
  }

  public void setAppCode(String appCode) {
    this.appCode = appCode;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setPlatformType(String platformType) {
    this.platformType = platformType;
  }

  public void setResourceVersionCode(int resourceVersionCode) {
    this.resourceVersionCode = resourceVersionCode;
  }

  public void setResourceVersionName(String resourceVersionName) {
    this.resourceVersionName = resourceVersionName;
  }

  public void setSubappId(String subappId) {
    this.subappId = subappId;
  }
}
