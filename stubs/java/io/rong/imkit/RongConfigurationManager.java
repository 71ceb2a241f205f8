// Stand-in for the IM UI kit's RongConfigurationManager: applies the app's chosen locale to contexts
// and keeps the file size limit.
package io.rong.imkit;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import io.rong.imkit.utilities.LangUtils;

public class RongConfigurationManager {
    private static final RongConfigurationManager INSTANCE = new RongConfigurationManager();
    private final Locale systemLocale = Locale.getDefault();
    private long fileMaxSize;

    public static RongConfigurationManager getInstance() { return INSTANCE; }

    public Context getConfigurationContext(Context base) {
        LangUtils.RCLocale locale = getAppLocale(base);
        if (locale == LangUtils.RCLocale.LOCALE_AUTO) return base;
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale.toLocale());
        return base.createConfigurationContext(config);
    }

    public LangUtils.RCLocale getAppLocale(Context context) {
        return LangUtils.RCLocale.valueOfLocale(context.getSharedPreferences("rc_locale", Context.MODE_PRIVATE)
                .getString("app_locale", LangUtils.RCLocale.LOCALE_AUTO.value()));
    }

    public void switchLocale(LangUtils.RCLocale locale, Context context) {
        context.getSharedPreferences("rc_locale", Context.MODE_PRIVATE).edit().putString("app_locale", locale.value()).apply();
        Locale l = locale.toLocale();
        // The chosen locale alone: a list that still holds the device's locale lets resources pick that one.
        android.os.LocaleList.setDefault(new android.os.LocaleList(l));
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(l);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public Locale getSystemLocale() { return systemLocale; }

    public void setFileMaxSize(Context context, long size) { this.fileMaxSize = size; }

    public long getFileMaxSize() { return fileMaxSize; }
}
