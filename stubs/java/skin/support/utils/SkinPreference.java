package skin.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for skin-support's skin preference (not served): remembers the name of the skin in use. */
public class SkinPreference {

    private static final SkinPreference INSTANCE = new SkinPreference();
    private SharedPreferences prefs;

    public static void init(Context context) {
        INSTANCE.prefs = context.getSharedPreferences("skin-preference", Context.MODE_PRIVATE);
    }

    public static SkinPreference getInstance() {
        return INSTANCE;
    }

    /** The name of the skin in use, "" for the app's own. */
    public String getSkinName() {
        return prefs == null ? "" : prefs.getString("skin-name", "");
    }

    public void setSkinName(String skinName) {
        if (prefs != null) prefs.edit().putString("skin-name", skinName).apply();
    }
}
