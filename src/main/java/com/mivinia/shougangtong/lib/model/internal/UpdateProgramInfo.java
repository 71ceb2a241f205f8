/*
 * Holds the version and download details for a resource package: download URL, file name, size in
 * bytes, MD5 string, platform type, upload type, and a version code and name. UpdateProgramBean
 * nests it as resourceVersionInfo. Every field is stored and returned as given.
 */
package com.mivinia.shougangtong.lib.model.internal;

public class UpdateProgramInfo {
  private String downloadUrl;

  private String fileName;

  /**
   * This is a long, so sizes above the int limit of 2147483647 bytes still fit.
   */
  private long fileSizeInByte;

  /**
   * Stored as given, and nothing in this class computes or compares the checksum.
   */
  private String md5;

  private String platformType;

  private String uploadType;

  private long versionCode;

  private String versionName;

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public String getFileName() {
    return fileName;
  }

  public long getFileSizeInByte() {
    return fileSizeInByte;
  }

  public String getMd5() {
    return md5;
  }

  public String getPlatformType() {
    return platformType;
  }

  public String getUploadType() {
    return uploadType;
  }

  public long getVersionCode() {
    return versionCode;
  }

  public String getVersionName() {
    return versionName;
  }

  public void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setFileSizeInByte(long fileSizeInByte) {
    this.fileSizeInByte = fileSizeInByte;
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }

  public void setPlatformType(String platformType) {
    this.platformType = platformType;
  }

  public void setUploadType(String uploadType) {
    this.uploadType = uploadType;
  }

  public void setVersionCode(long versionCode) {
    this.versionCode = versionCode;
  }

  public void setVersionName(String versionName) {
    this.versionName = versionName;
  }
}
