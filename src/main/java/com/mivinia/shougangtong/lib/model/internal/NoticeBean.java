/*
 * Plain holder for a notice's id, app id, title, jump link and creation time. It has no Gson
 * annotations, so any JSON mapping uses the field names as written.
 */
package com.mivinia.shougangtong.lib.model.internal;

public class NoticeBean {
  String id;
  String appId;
  String title;
  String jumpLink;
  long createTime;

  /**
   * Leaves every field at its default, meaning null strings and a createTime of 0, so the object
   * can be filled through the setters.
   */
  public NoticeBean() {
  }

  public String getAppId() {
    return appId;
  }

  public long getCreateTime() {
    return createTime;
  }

  public String getId() {
    return id;
  }

  public String getJumpLink() {
    return jumpLink;
  }

  public String getTitle() {
    return title;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setJumpLink(String jumpLink) {
    this.jumpLink = jumpLink;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Fills all five fields in one call, in the order id, appId, title, jumpLink, createTime.
   */
  public NoticeBean(String id,String appId,String title,String jumpLink,long createTime) {

    this.id=id;
    this.appId=appId;
    this.title=title;
    this.jumpLink=jumpLink;
    this.createTime=createTime;
  }
}
