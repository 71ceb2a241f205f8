package io.dcloud.feature.sdk;

import android.content.Context;
import android.util.Log;

import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the uni-app mini-program SDK (not served). It keeps the init settings, unpacks a wgt package
 * (a zip) into the app's run folder and answers whether an app is unpacked; there is no mini-program runtime,
 * so opening one is only logged.
 */
public final class DCUniMPSDK {

    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();
    private Context context;
    private DCSDKInitConfig config;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, DCSDKInitConfig config, Interface.IDCUniMPPreInitCallback callback) {
        this.context = context.getApplicationContext();
        this.config = config;
        if (callback != null) callback.onInitFinished(true);
    }

    private File runDir(String appId) {
        return new File(new File(context.getFilesDir(), "unimp"), appId + File.separator + "www");
    }

    public boolean isExistsApp(String appId) {
        return context != null && runDir(appId).isDirectory();
    }

    /** Unpacks the wgt into the app's run folder; the callback gets 1 on success, else -1 and the reason. */
    public void releaseWgtToRunPath(String appId, UniMPReleaseConfiguration configuration, IUniMPReleaseCallBack callback) {
        if (context == null) {
            callback.onCallBack(-1, "sdk not initialized");
            return;
        }
        File dir = runDir(appId);
        try (InputStream in = new FileInputStream(configuration.wgtPath); ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath())) throw new IOException("bad entry " + entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zip.read(buf)) != -1) os.write(buf, 0, n);
                }
            }
            callback.onCallBack(1, dir.getAbsolutePath());
        } catch (IOException e) {
            callback.onCallBack(-1, e.getMessage());
        }
    }

    /** There is no mini-program runtime here: the request is logged. */
    public void openUniMP(Context context, String appId, UniMPOpenConfiguration configuration) {
        Log.w("DCUniMP", "no mini-program runtime; cannot open " + appId + (configuration != null && configuration.path != null ? " at " + configuration.path : ""));
    }
}
