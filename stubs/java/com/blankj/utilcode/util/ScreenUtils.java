package com.blankj.utilcode.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/** Stand-in for AndroidUtilCode's ScreenUtils (members the app calls). */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) UtilsApp.get().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) return UtilsApp.get().getResources().getDisplayMetrics().widthPixels;
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point.x;
    }
}
