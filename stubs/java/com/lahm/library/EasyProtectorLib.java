package com.lahm.library;

import android.os.Build;
import android.os.Debug;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for EasyProtectorLib (not served): the two device checks the app makes, done for real from the
 * build properties, the kernel property and the files an emulator or a hooking framework leaves.
 */
public final class EasyProtectorLib {

    private EasyProtectorLib() {
    }

    /** Whether a hooking framework (Xposed / Substrate) is loaded or a debugger is attached. */
    public static boolean b() {
        if (Debug.isDebuggerConnected()) return true;
        for (String cls : new String[]{"de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS$2"}) {
            try {
                Class.forName(cls, false, ClassLoader.getSystemClassLoader());
                return true;
            } catch (ClassNotFoundException | LinkageError ignored) {
            }
        }
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            String c = e.getClassName();
            if (c.startsWith("de.robv.android.xposed") || c.startsWith("com.saurik.substrate")) return true;
        }
        return false;
    }

    /** Whether the device looks like an emulator. */
    public static boolean c() {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String hardware = lower(Build.HARDWARE);
        String product = lower(Build.PRODUCT);
        if (fingerprint.startsWith("generic") || fingerprint.contains("vbox") || fingerprint.contains("emulator")) return true;
        if (model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for")) return true;
        if (lower(Build.MANUFACTURER).contains("genymotion")) return true;
        if (hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.contains("vbox86")) return true;
        if (product.equals("sdk") || product.equals("google_sdk") || product.startsWith("sdk_") || product.contains("emulator")) return true;
        if ("1".equals(systemProperty("ro.kernel.qemu"))) return true;
        for (String path : new String[]{"/dev/qemu_pipe", "/dev/socket/qemud", "/system/lib/libc_malloc_debug_qemu.so", "/system/bin/qemu-props"}) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    private static String systemProperty(String key) {
        try {
            Object v = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return v == null ? "" : v.toString();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "";
        }
    }
}
