package cn.rongcloud.contact;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "cn.rongcloud.contact";
  public static final boolean OPEN_SUBSCRIBE_GROUP_LOGIN_STATUS = false;
  /**
   * @deprecated For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "cn.rongcloud.contact";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "4.1.3";
  public static final String XXZX_TARGET_ID = "gwCO6FQPRkovtkV4Mkb4Js";
}
