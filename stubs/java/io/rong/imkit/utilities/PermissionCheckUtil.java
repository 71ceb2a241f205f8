// Stand-in for the IM UI kit's PermissionCheckUtil: checks and requests runtime permissions.
package io.rong.imkit.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionCheckUtil {
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 100;

    public static boolean checkPermissions(Context context, String[] permissions) {
        if (permissions == null) return true;
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static boolean requestPermissions(Activity activity, String[] permissions) {
        return requestPermissions(activity, permissions, REQUEST_CODE_ASK_PERMISSIONS);
    }

    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = notGranted(activity, permissions);
        if (missing.isEmpty()) return true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    public static boolean requestPermissions(Fragment fragment, String[] permissions) {
        return requestPermissions(fragment, permissions, REQUEST_CODE_ASK_PERMISSIONS);
    }

    public static boolean requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        List<String> missing = notGranted(fragment.getContext(), permissions);
        if (missing.isEmpty()) return true;
        fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
        return false;
    }

    private static List<String> notGranted(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        return missing;
    }

    /** Readable names of the permissions that were not granted, joined by a comma. */
    public static String getNotGrantedPermissionMsg(Context context, String[] permissions, int[] grantResults) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) continue;
            String name = permissions[i];
            try {
                CharSequence label = context.getPackageManager().getPermissionInfo(name, 0).loadLabel(context.getPackageManager());
                if (label != null) name = label.toString();
            } catch (Exception ignored) {
                name = name.substring(name.lastIndexOf('.') + 1);
            }
            if (sb.indexOf(name) < 0) { if (sb.length() > 0) sb.append(", "); sb.append(name); }
        }
        return sb.toString();
    }

    public static void showRequestPermissionFailedAlter(Context context, String content) {
        new AlertDialog.Builder(context).setMessage(content).setPositiveButton(android.R.string.ok, null).show();
    }

    public static boolean canDrawOverlays(Context context, boolean needOpenPermissionSetting) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        boolean can = Settings.canDrawOverlays(context);
        if (!can && needOpenPermissionSetting) {
            android.content.Intent intent = new android.content.Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    android.net.Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            try { context.startActivity(intent); } catch (Exception ignored) { }
        }
        return can;
    }
}
