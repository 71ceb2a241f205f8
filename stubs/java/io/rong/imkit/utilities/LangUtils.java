// Stand-in for the IM UI kit's LangUtils: the app language chosen (stored in preferences) or the system's.
package io.rong.imkit.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class LangUtils {
    static final String PREFS = "rc_locale";
    static final String KEY = "app_locale";

    public enum RCLocale {
        LOCALE_CHINA("zh"), LOCALE_US("en"), LOCALE_AUTO("auto");

        private final String value;
        RCLocale(String value) { this.value = value; }
        public String value() { return value; }

        public Locale toLocale() {
            if (this == LOCALE_CHINA) return Locale.CHINA;
            if (this == LOCALE_US) return Locale.US;
            return Locale.getDefault();
        }

        public static RCLocale valueOfLocale(String value) {
            for (RCLocale l : values()) if (l.value.equals(value)) return l;
            return LOCALE_AUTO;
        }
    }

    static RCLocale getAppLocale(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return RCLocale.valueOfLocale(sp.getString(KEY, RCLocale.LOCALE_AUTO.value()));
    }

    /** The language in use: the app's choice, or the system's when it is set to follow it. */
    public static RCLocale getCurrentLanguage(Context context) {
        RCLocale app = getAppLocale(context);
        if (app != RCLocale.LOCALE_AUTO) return app;
        return "zh".equals(Locale.getDefault().getLanguage()) ? RCLocale.LOCALE_CHINA : RCLocale.LOCALE_US;
    }
}
