/*
 * Maps paths from the uni-app side onto the app's external "cwgx" files directory and broadcasts a
 * result within the app. A null or empty path shows a short toast and yields an empty string.
 */
package io.dcloud.uniplugin.utils;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.StringUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;

public class HBuilderUtils {

    public static String getHBuilderPath(Context context, String filePath) {
        if(!StringUtils.isEmpty((CharSequence) filePath)) {
            // No separator is inserted, so filePath must start with "/", e.g. "/a.jpg" gives
            // .../cwgx/a.jpg.
            return context.getExternalFilesDir("cwgx").getPath() + filePath;
        } else {
            ToastUtils.showShort("路径错误！");
            return "";
        }
    }

    public static String parseHBuilderPath(Context context, String filePath) {
        if(!StringUtils.isEmpty((CharSequence) filePath)) {
            if(filePath.contains("sd://")) {
                filePath = filePath.replace("sd://", "");
            }
            if(filePath.contains(".png")) {
                filePath = filePath.replace(".png", ".jpg");
            }
            return context.getExternalFilesDir("cwgx") + "/" + filePath;
        } else {
            ToastUtils.showShort("路径错误！");
            return "";
        }
    }

    @UniJSMethod(uiThread = false)
    public static void sendPathData(Context mContext, String filePath, JSONObject jsonObject) {
        // Setting the package limits the broadcast to receivers in this app. "path" comes from the
        // JSON "data" field, "type" from filePath, and "code" from the JSON "code" integer.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.mivinia.sgai.photo");
        intent.putExtra("path", jsonObject.getString("data"));
        intent.putExtra("type", filePath);
        intent.putExtra("code", jsonObject.getIntValue("code"));
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
