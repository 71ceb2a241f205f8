package com.mivinia.common.application;

import android.app.Application;
import android.content.Context;

/**
 * Base application: keeps the application context for code that has none at hand.
 */
public class MultiDexApp extends Application {
    private static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
