/*
 * Posts short toasts to the main looper so callers on any thread can show them; every entry point
 * ends in show(String), and the application context is checked again when the post runs.
 */
package com.mivinia.common.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mivinia.common.application.MultiDexApp;

/**
 * Short toasts from any thread, shown on the main thread with the application context.
 */
public class ToastUtils2 {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void show(final String text) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (MultiDexApp.getContext() != null) {
                    Toast.makeText(MultiDexApp.getContext(), text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void showToast(String text) {
        show(text);
    }

    public static void showToast(int resId) {
        showRes(resId);
    }

    public static void showText(String text) {
        show(text);
    }

    public static void show(int resId) {
        showRes(resId);
    }

    public static void showRes(int resId) {
        // The id becomes text on the calling thread, and with no application context the toast is
        // dropped without being queued.
        if (MultiDexApp.getContext() != null) {
            show(MultiDexApp.getContext().getString(resId));
        }
    }
}
