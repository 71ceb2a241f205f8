/*
 * Holds the crop request code and the default crop output size, 720 wide by 1280 high.
 */
package io.dcloud.uniplugin.utils;

public class MyConstant {
    ///// 请求码
    public static final int RC_CROP = 1001;

    ///// 裁切图片大小
    public static int DEFAULT_PHOTO_OUTPUT_X = 720;
    public static int DEFAULT_PHOTO_OUTPUT_Y = 1280;

}
