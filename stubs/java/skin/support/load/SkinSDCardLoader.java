package skin.support.load;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;

import skin.support.content.res.SkinCompatResources;

/**
 * Stand-in for skin-support's loader of skin files kept on storage (not served): subclasses say where a skin
 * file lies (getSkinPath) and under which type they are registered (getType); the skin file is an apk of resources.
 */
public abstract class SkinSDCardLoader {

    protected abstract String getSkinPath(Context context, String skinName);

    public abstract int getType();

    /** Loads the skin file into SkinCompatResources; returns null on success, else the reason. */
    public String load(Context context, String skinName) throws Exception {
        String path = getSkinPath(context, skinName);
        if (path == null || !new File(path).isFile()) return "skin file not found: " + path;
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null) return "not a skin package: " + path;
        AssetManager assets = AssetManager.class.newInstance();
        Object cookie = AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, path);
        if (cookie instanceof Integer && (Integer) cookie == 0) return "cannot open skin: " + path;
        Resources own = context.getResources();
        SkinCompatResources.setSkin(new Resources(assets, own.getDisplayMetrics(), own.getConfiguration()), info.packageName);
        return null;
    }
}
