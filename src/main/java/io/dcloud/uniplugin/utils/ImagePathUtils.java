package io.dcloud.uniplugin.utils;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.StringUtils;

public class ImagePathUtils {

    /**
     * 判断路径 并给出图片的路径
     */
    public static String parseImagePath(Context context, String imagePath) {
        if(!StringUtils.isEmpty((CharSequence) imagePath)) {
            if(imagePath.contains("sd://")) {
                imagePath = imagePath.replace("sd://", "");
            }
            if(imagePath.contains(".png")) {
                imagePath = imagePath.replace(".png", ".jpg");
            }
            // A separator is added here, so "img/x.jpg" yields .../cwgx/img/x.jpg.
            return context.getExternalFilesDir("cwgx").getPath() + "/" + imagePath;
        } else {
            ToastUtils.showShort("路径错误！");
            return "";
        }
    }

}
