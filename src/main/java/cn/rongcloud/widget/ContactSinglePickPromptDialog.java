/*
 * Wraps a framework AlertDialog whose two buttons forward to one optional listener, set after
 * newInstance returns. A null UserInfo shows an empty message. The listener field is read at click
 * time, so it can be set any time before the tap. AlertDialog closes itself after either button,
 * once the listener has run.
 */
package cn.rongcloud.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import io.rong.imlib.model.UserInfo;

/**
 * Asks to confirm the contact picked in a single pick: shows the contact's name; the buttons go
 * to the OnPromptButtonClickedListener, which closes the dialog itself.
 */
public class ContactSinglePickPromptDialog extends AlertDialog {

    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    private OnPromptButtonClickedListener listener;

    /**
     * Private so that instances come from newInstance. The listener is still null at this point
     * and is set only through setPromptButtonClickedListener.
     */
    private ContactSinglePickPromptDialog(Context context, UserInfo userInfo) {
        super(context);
        setMessage(userInfo != null ? userInfo.getName() : "");
        // The labels are the platform's OK and Cancel strings, so they follow the device language.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok),
                (dialog, which) -> {
                    // With no listener set, a tap only closes the dialog.
                    if (listener != null) {
                        listener.onPositiveButtonClicked();
                    }
                });
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (dialog, which) -> {
                    if (listener != null) {
                        listener.onNegativeButtonClicked();
                    }
                });
    }

    public static ContactSinglePickPromptDialog newInstance(Context context, UserInfo userInfo) {
        return new ContactSinglePickPromptDialog(context, userInfo);
    }

    public void setPromptButtonClickedListener(OnPromptButtonClickedListener listener) {
        this.listener = listener;
    }
}
