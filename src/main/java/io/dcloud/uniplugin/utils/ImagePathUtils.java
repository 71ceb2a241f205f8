package io.dcloud.uniplugin.utils;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.d1;

public class ImagePathUtils {

    /**
     * 判断路径 并给出图片的路径
     */
    public static String parseImagePath(Context context, String imagePath) {
        if(!d1.a((CharSequence) imagePath)) {
            if(imagePath.contains("sd://")) {
                imagePath = imagePath.replace("sd://", "");
            }
            if(imagePath.contains(".png")) {
                imagePath = imagePath.replace(".png", ".jpg");
            }
            return context.getExternalFilesDir("cwgx").getPath() + "/" + imagePath;
        } else {
            ToastUtils.d("路径错误！");
            return "";
        }
    }

}
