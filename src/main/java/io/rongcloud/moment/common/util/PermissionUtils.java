/*
 * Runtime permission helpers. requestPermissions asks the system only for missing permissions, and
 * allGranted reads the result codes it gets back. The other two methods build a confirmation
 * prompt that names permissions through rc_<permission> string resources.
 */
package io.rongcloud.moment.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import io.rongcloud.moment.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionUtils {

  /**
   * Returns true when nothing needs asking: below API 23, for an empty array, or when all
   * permissions are granted. Otherwise it starts the request and returns false, and the outcome
   * arrives later under requestCode.
   */
  public static boolean requestPermissions(
      Activity activity, String[] permissions, int requestCode) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    }
    if (permissions.length <= 0) return true;
    boolean lack = lacksPermission(activity, permissions);
    if (lack) ActivityCompat.requestPermissions(
          activity, permissions, requestCode);
    return !lack;
  }

  public static boolean allGranted(int... grantResults) {
    // An empty array gives true; one denied code gives false.
    for (int i : grantResults) if (i == PackageManager.PERMISSION_DENIED) return false;
    return true;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static void showConfirmDialog(
      Context context,
      String message,
      DialogInterface.OnClickListener onClickListener) {
    // Both buttons share one listener, which must tell them apart by its which argument. The
    // dialog is not cancelable.
    new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
        .setMessage(message)
        .setPositiveButton(R.string.rc_moment_confirm, onClickListener)
        .setNegativeButton(R.string.rc_moment_cancel, onClickListener)
        .setCancelable(false)
        .create()
        .show();
  }

  /**
   * A HashSet drops duplicates and loses list order. For example, names A and B give "(A B)" and
   * an empty list gives "()". A permission with no string resource gets id 0, and getString then
   * throws.
   */
  public static String joinLocalizedNames(Context context, List<String> permList) {
    Set<String> localizedNames = new HashSet<>();
    // 从资源文件中获取对应的本地化字符串
    for (String permission : permList) {
      int resId =
          context
              .getResources()
              .getIdentifier(
                  "rc_" + permission,
                  "string",
                  context.getPackageName());
      String localizedName = context.getApplicationContext().getString(resId, 0);
      localizedNames.add(localizedName);
    }
    String result = "(";
    for (String name : localizedNames) {
      result += name + " ";
    }
    result = result.trim() + ")";
    return result;
  }

  // Returns true if the Activity lacks any of the given permissions.
  private static boolean lacksPermission(Activity context, String... permissions) {
    for (String permission : permissions)
      if (androidx.core.content.ContextCompat.checkSelfPermission(
              context, permission) == PackageManager.PERMISSION_DENIED) return true;
    return false;
  }
}
