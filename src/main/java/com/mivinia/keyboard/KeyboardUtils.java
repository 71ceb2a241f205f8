/*
 * Static, stateless helpers that decide whether a view or a touch point belongs to a set of input
 * views, and that close the soft keyboard.
 */
package com.mivinia.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    /**
     * True only when v is an EditText and is the very same object as one of views; null or empty
     * views give false.
     */
    public static boolean isEditTextInViews(View v, View... views) {
        if (v instanceof EditText) {
            if (views != null && views.length > 0) {
                for (View view_ : views) {
                    if (v == view_) return true;
                }
            }
        }
        return false;
    }

    /**
     * 触摸点是否在一组 view区域内
     *
     * @param views 一组view
     * @param event 屏幕触摸事件
     */
    public static boolean isTouchInViews(View[] views, MotionEvent event) {
        if (null == views || views.length == 0) return false;
        int[] location = new int[2];
        for (View view : views) {
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            // The bounds are strict, so edge pixels count as outside: for left 100 and width 50, x
            // from 101 to 149 is inside while 100 and 150 are not.
            if (event.getX() > left && event.getX() < left + view.getWidth()
                    && event.getY() > top && event.getY() < top + view.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏系统软键盘
     */
    public static void hideKeyboard(Activity activity, View view) {
        // A null activity or view makes this a no-op.
        if (activity == null || view == null) return;
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
