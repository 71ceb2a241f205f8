/*
 * Helpers for runtime permissions: a request that only asks when something is still denied, a
 * check over grant results, a confirm dialog that cannot be cancelled, and a formatter that turns
 * permission names into a bracketed list of string-resource labels.
 */
package com.mivinia.shougangtong.kit.ui.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionUtil
{
    public static boolean requestPermissions(Activity activity, String[] permission, int requestCode)
    {
        // Returns true when nothing has to be asked: before Android 6, for an empty array, or when
        // all permissions are granted. False means a request was started, and its answer arrives
        // in the activity's onRequestPermissionsResult with this requestCode.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) return true;
        if( permission.length == 0 )
        {
            return true;
        }
        if( isAnyPermissionDenied(activity, permission) )
        {
            ActivityCompat.requestPermissions(activity, permission, requestCode);
            return false;
        }

        return true;
    }

    private static boolean isAnyPermissionDenied(Activity activity, String... permissions)
    {
        for( String permission : permissions )
        {
            if( ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断所有权限是否授予
     */
    public static boolean allGranted(int... grantResults)
    {
        for( int grantResult : grantResults )
        {
            // -1 is PackageManager.PERMISSION_DENIED; an empty array counts as all granted.
            if( grantResult == -1 ) return false;
        }
        return true;
    }

    /**
     * 显示确定权限对话框
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showConfirmDialog(Context context, String requiredString, DialogInterface.OnClickListener onClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        // Both buttons share one listener, which tells them apart by its which argument. Because
        // the dialog is not cancellable, a button press is the only way to close it.
        AlertDialog dialog = builder.setMessage(requiredString)
                .setPositiveButton("确定", onClickListener)
                .setNegativeButton("取消", onClickListener)
                .setCancelable(false).create();

        dialog.show();
    }

    /**
     * 权限列表信息
     */
    public static String buildLocalizedList(Context context, List<String> requiredList)
    {
        Set<String> permsSet = new HashSet<>();
        for( String permission : requiredList )
        {
            // Each entry's label comes from the string resource named "rc_" plus the entry,
            // formatted with 0 as its argument. The set drops duplicate labels and does not keep
            // list order.
            permsSet.add(context.getApplicationContext().getString(context.getResources().getIdentifier("rc_" + permission, "string", context.getPackageName()), 0));
        }
        String permsString = "(";
        for( String perm : permsSet )
        {
            permsString = permsString + perm + " ";
        }
        // Trimming removes the trailing space. For example, labels A and B give "(A B)" in either
        // order, and an empty list gives "()".
        permsString = permsString.trim();
        permsString = permsString + ")";
        return permsString;
    }
}
