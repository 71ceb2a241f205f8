package skin.support.g;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for skin-support's skin preference (not served): remembers the name of the skin in use. */
public class e {

    private static final e INSTANCE = new e();
    private SharedPreferences prefs;

    public static void init(Context context) {
        INSTANCE.prefs = context.getSharedPreferences("skin-preference", Context.MODE_PRIVATE);
    }

    public static e e() {
        return INSTANCE;
    }

    /** The name of the skin in use, "" for the app's own. */
    public String b() {
        return prefs == null ? "" : prefs.getString("skin-name", "");
    }

    public void a(String skinName) {
        if (prefs != null) prefs.edit().putString("skin-name", skinName).apply();
    }
}
