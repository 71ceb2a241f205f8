package com.mivinia.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts with the application context of the first activity that initialises it.
 */
public class ToastUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void show(String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
