package com.blankj.utilcode.util;

import android.app.Application;

/** Part of the stand-in for AndroidUtilCode (not used from Maven): finds the running Application. */
final class UtilsApp {

    private UtilsApp() {
    }

    static Application get() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
