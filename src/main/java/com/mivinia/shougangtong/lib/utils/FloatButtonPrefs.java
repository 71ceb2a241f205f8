/*
 * Persists a floating button's state in SharedPreferences: its screen position, several show/hide
 * flags and an info string. The file named by PREFS_NAME holds the position, the show flags and
 * the info string, while the file named by FLOAT_BTN_POSITION_PREFS holds only the two
 * temporary-hide flags. Every accessor reopens its file in MODE_MULTI_PROCESS, so the platform
 * reloads it and sees values written by another process. Every setter uses commit(), so the value
 * is on disk before the setter returns.
 */
package com.mivinia.shougangtong.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

public class FloatButtonPrefs {

    private static String PREFS_NAME = "ywfwFloatSp";
    public static final String FLOAT_BTN_POSITION_PREFS = "floatBtnPosition";

    /**
     * Writes the coordinates as floats under "currentX" and "currentY" in two separate commits,
     * and writes nothing when context is null.
     */
    public static void savePosition(Context context,float currentX,float currentY){
        if (context==null) return;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        sp.edit().putFloat("currentX",currentX).commit();
        sp.edit().putFloat("currentY",currentY).commit();
    }

    /**
     * Returns {x, y} truncated to ints, or null when context is null. With no saved position, x
     * defaults to the screen width, which is its right edge. The default y is two thirds of the
     * height, divided first: 1000 pixels gives 333 * 2 = 666.
     */
    public static int[] getPosition(Context context){
        if (context==null) return null;
        int[] position = new int[2];
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels;

        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        position[0] = (int)sp.getFloat("currentX",screenWidth);
        position[1] = (int)sp.getFloat("currentY",screenHeight/3*2);

        return position;
    }

    /**
     * This method and every one below it dereference context without a null check, so context must
     * be non-null.
     */
    public static void setShowFloatBtn(Context context, boolean show) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        sp.edit().putBoolean("showYunWeiFloatBtn", show).commit();
    }

    /**
     * An unwritten flag reads as true here, while the two setting flags below read as false.
     */
    public static boolean isShowFloatBtn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("showYunWeiFloatBtn", true);
    }

    public static boolean isShowFloatBtnSetting(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("showYunWeiFloatBtnSetting", false);
    }

    public static boolean isShowFloatBtnSettingFromServer(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("showYunWeiFloatBtnSettingFromServer", false);
    }

    public static String getYunWeiAppInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        return sp.getString("yunWeiAppInfo", "");
    }

    /**
     * Reads from the FLOAT_BTN_POSITION_PREFS file, which setTempNotShow also writes, not from the
     * PREFS_NAME file.
     */
    public static boolean isTempNotShow(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FLOAT_BTN_POSITION_PREFS, Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("tempNotShow", false);
    }

    /**
     * 本地设置是否显示云维悬浮按钮
     * @param context
     * @param set true-显示  false-不显示
     */
    public static void setShowFloatBtnSetting(Context context,boolean set){
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        sp.edit().putBoolean("showYunWeiFloatBtnSetting", set).commit();
    }

    /**
     * 保存服务器下发的是否显示云维悬浮按钮
     * @param context
     * @param set true-显示  false-不显示
     */
    public static void setShowFloatBtnSettingFromServer(Context context,boolean set){
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        sp.edit().putBoolean("showYunWeiFloatBtnSettingFromServer", set).commit();
    }

    public static void setYunWeiAppInfo(Context context,String yunWeiAppInfo){
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        sp.edit().putString("yunWeiAppInfo", yunWeiAppInfo).commit();
    }

    /**
     * 进入云维后暂时不显示悬浮窗
     * @param context
     * @param notShow true-不显示  false-显示
     */
    public static void setEnterYWTempNotShow(Context context,boolean notShow) {
        // Uses its own key, separate from "tempNotShow", so the two temporary flags change
        // independently.
        SharedPreferences sp = context.getSharedPreferences(FLOAT_BTN_POSITION_PREFS, Context.MODE_MULTI_PROCESS);
        sp.edit().putBoolean("enterYWTempNotShow", notShow).commit();
    }

    public static boolean isEnterYWTempNotShow(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FLOAT_BTN_POSITION_PREFS, Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("enterYWTempNotShow", false);
    }

    /**
     * 暂时不显示悬浮窗
     * @param context
     * @param notShow true-不显示   false-显示
     */
    public static void setTempNotShow(Context context,boolean notShow) {
        SharedPreferences sp = context.getSharedPreferences(FLOAT_BTN_POSITION_PREFS, Context.MODE_MULTI_PROCESS);
        sp.edit().putBoolean("tempNotShow", notShow).commit();
    }
}
