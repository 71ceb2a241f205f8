/*
 * Builds an AlertDialog with a message and two buttons. When null is passed for a label, it falls
 * back to the platform's OK or Cancel string, and the shorter constructors pass null for the
 * labels they lack. The positive listener is read at click time, so it can be set after
 * construction; with none set, the positive button just closes the dialog.
 */
package cn.rongcloud.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirmation dialog: a message, a positive button that calls the OnPositiveClickListener and a
 * negative button that only closes it. Button labels default to OK / Cancel.
 */
public class GeneralDialog extends AlertDialog {

    public interface OnPositiveClickListener {
        void onPositiveClick();
    }

    private OnPositiveClickListener positiveClickListener;

    public GeneralDialog(Context context, String content) {
        this(context, content, null, null);
    }

    public GeneralDialog(Context context, String content, String positiveText) {
        this(context, content, positiveText, null);
    }

    /**
     * Example: new GeneralDialog(context, message, "Delete") shows a Delete button and the
     * platform's Cancel button.
     */
    public GeneralDialog(Context context, String content, String positiveText, String negativeText) {
        super(context);
        setMessage(content);
        setButton(DialogInterface.BUTTON_POSITIVE,
                positiveText != null ? positiveText : context.getString(android.R.string.ok),
                (dialog, which) -> {
                    // Runs inside the click handler; AlertDialog then closes the dialog, so the
                    // listener does not need to dismiss it.
                    if (positiveClickListener != null) {
                        positiveClickListener.onPositiveClick();
                    }
                });
        setButton(DialogInterface.BUTTON_NEGATIVE,
                negativeText != null ? negativeText : context.getString(android.R.string.cancel),
                (dialog, which) -> dismiss());
    }

    public void setPositiveClickListener(OnPositiveClickListener listener) {
        positiveClickListener = listener;
    }
}
