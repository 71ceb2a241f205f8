package skin.support;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import skin.support.content.res.SkinCompatResources;
import skin.support.load.SkinSDCardLoader;
import skin.support.utils.SkinPreference;

/**
 * Stand-in for skin-support's SkinCompatManager (not served): keeps the skin loaders by type, loads a
 * skin file in the background through the loader of the asked type and tells the listener on the main thread.
 */
public class SkinCompatManager {

    public interface SkinLoaderListener {
        void onStart();

        void onSuccess();

        void onFailed(String errMsg);
    }

    private static volatile SkinCompatManager instance;
    private final SparseArray<SkinSDCardLoader> loaders = new SparseArray<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;

    /** Sets the manager up for the application. */
    public static SkinCompatManager withoutActivity(Application application) {
        getInstance().context = application.getApplicationContext();
        SkinPreference.init(application);
        return instance;
    }

    public static SkinCompatManager getInstance() {
        if (instance == null) {
            synchronized (SkinCompatManager.class) {
                if (instance == null) instance = new SkinCompatManager();
            }
        }
        return instance;
    }

    /** Adds a skin loader under its type. */
    public SkinCompatManager addStrategy(SkinSDCardLoader loader) {
        loaders.put(loader.getType(), loader);
        return this;
    }

    /** Loads the skin named skinName through the loader of the given type. */
    public void loadSkin(final String skinName, final SkinLoaderListener listener, final int type) {
        if (listener != null) listener.onStart();
        final SkinSDCardLoader loader = loaders.get(type);
        if (context == null || loader == null) {
            if (listener != null) listener.onFailed(context == null ? "skin manager not initialized" : "no loader of type " + type);
            return;
        }
        new Thread(() -> {
            String error;
            try {
                error = loader.load(context, skinName);
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
            }
            if (error == null) SkinPreference.getInstance().setSkinName(skinName);
            final String err = error;
            main.post(() -> {
                if (listener == null) return;
                if (err == null) listener.onSuccess();
                else listener.onFailed(err);
            });
        }, "skin-load").start();
    }

    /** Drops the loaded skin: colours and drawables come from the app's own resources again. */
    public void restoreDefaultTheme() {
        SkinCompatResources.reset();
        SkinPreference.getInstance().setSkinName("");
    }
}
