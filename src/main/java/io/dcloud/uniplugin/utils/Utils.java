package io.dcloud.uniplugin.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** Small UI helpers of the plugin. */
public class Utils {

    /** Shows a spinning progress dialog with the message; the caller dismisses it. */
    public static ProgressDialog showDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
