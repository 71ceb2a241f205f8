/*
 * Carries the PublicServiceInfo entries read from the JSON "apps" array together with an update_dt
 * value, through plain accessors.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;
import com.mivinia.shougangtong.lib.model.PublicServiceInfo;

import java.util.List;

public class InternalPublicServiceSubscriptionsList {
  @SerializedName("apps") private List<PublicServiceInfo> publicServiceInfoList;

  /**
   * With no SerializedName, Gson matches the JSON key by this exact field name, update_dt.
   */
  private long update_dt;

  public List<PublicServiceInfo> getPublicServiceInfoList() {
    return publicServiceInfoList;
  }

  public long getUpdateDt() {
    return update_dt;
  }

  public void setPublicServiceInfoList(List<PublicServiceInfo> publicServiceInfoList) {
    this.publicServiceInfoList = publicServiceInfoList;
  }

  public void setUpdateDt(long update_dt) {
    this.update_dt = update_dt;
  }
}
