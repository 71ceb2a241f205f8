/*
 * Both skin fields change together under the class lock; each lookup reads skinResources once into
 * a local, and a name or type the skin lacks falls back to the app's resource.
 */
package skin.support.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for skin-support's SkinCompatResources (not served): a colour or drawable comes from the loaded
 * skin when it holds a resource of the same type and name, else from the app's own resources.
 */
public class SkinCompatResources {

    private static Resources skinResources;
    private static String skinPackage;

    public static synchronized void setSkin(Resources resources, String packageName) {
        skinResources = resources;
        skinPackage = packageName;
    }

    public static synchronized void reset() {
        skinResources = null;
        skinPackage = null;
    }

    public static int getColor(Context context, int resId) {
        Resources skin = skinResources;
        int id = skinId(context, resId, skin);
        if (id != 0) {
            try {
                return skin.getColor(id, null);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        Resources skin = skinResources;
        int id = skinId(context, resId, skin);
        if (id != 0) {
            try {
                return skin.getDrawable(id, null);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return ContextCompat.getDrawable(context, resId);
    }

    private static int skinId(Context context, int resId, Resources skin) {
        if (skin == null) return 0;
        try {
            Resources own = context.getResources();
            return skin.getIdentifier(own.getResourceEntryName(resId), own.getResourceTypeName(resId), skinPackage);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }
}
