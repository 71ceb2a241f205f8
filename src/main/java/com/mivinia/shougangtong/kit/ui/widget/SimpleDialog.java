/*
 * Builder gathers texts, icon, colour resources and listeners; build() hands that builder to a new
 * fragment, and onCreateDialog turns it into a platform AlertDialog. The buttons are added with
 * null listeners, and the real handlers are bound in the OnShowListener once the buttons exist.
 * Each button runs its String-overload listener first, else its resource-overload listener, else a
 * plain dismiss. The builder is held only in a field and not in the arguments bundle, so a
 * fragment recreated by the system has no builder.
 */
package com.mivinia.shougangtong.kit.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * Alert shown as a dialog fragment: optional icon, title and message with up to two buttons.
 * A button click does not close the dialog by itself; its listener decides (most call dismiss()).
 */
public class SimpleDialog extends DialogFragment {

    /**
     * Listener type taken by the String overloads of setPositiveButton and setNegativeButton.
     */
    public interface OnClickListener {
        void onClick(SimpleDialog dialog);
    }

    /**
     * Listener type taken by the resource-id overloads; kept in separate Builder fields from the
     * String-overload listeners.
     */
    public interface OnDialogButtonClickListener {
        void onButtonClick(SimpleDialog dialog);
    }

    /**
     * Set only by Builder.build() and not saved in instance state.
     */
    private Builder builder;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (builder == null) {
            // Recreated by the system without its builder: nothing to show.
            dismissAllowingStateLoss();
            // Returns the base class's empty Dialog so the method still meets its non-null
            // contract while the dismiss takes effect.
            return super.onCreateDialog(savedInstanceState);
        }
        final Context context = builder.context;
        // The alert is themed from the host activity, while the button colours are looked up
        // through the builder's context.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        // 0, the field's default, means no icon was set.
        if (builder.iconRes != 0) {
            alert.setIcon(builder.iconRes);
        }
        if (builder.title != null) {
            alert.setTitle(builder.title);
        }
        if (builder.message != null) {
            alert.setMessage(builder.message);
        }
        // A null listener here only creates the button; its click handling is replaced in onShow.
        if (builder.positiveText != null) {
            alert.setPositiveButton(builder.positiveText, null);
        }
        if (builder.negativeText != null) {
            alert.setNegativeButton(builder.negativeText, null);
        }
        final AlertDialog dialog = alert.create();
        // Only tapping outside follows this flag here; cancelling with back is set on the fragment
        // by build().
        dialog.setCanceledOnTouchOutside(builder.cancelable);
        // AlertDialog.getButton returns the buttons only once the dialog's views exist, which is
        // why binding waits until the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                bindButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE), builder.positiveColor,
                        builder.positiveListener, builder.positiveButtonListener);
                bindButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), builder.negativeColor,
                        builder.negativeListener, builder.negativeButtonListener);
            }

            // A null button means that button was never given text.
            private void bindButton(Button button, int colorRes, final OnClickListener listener,
                                    final OnDialogButtonClickListener buttonListener) {
                if (button == null) {
                    return;
                }
                if (colorRes != 0) {
                    button.setTextColor(ContextCompat.getColor(context, colorRes));
                }
                // Setting the button's own listener replaces AlertDialog's handler, which would
                // otherwise close the dialog on every click. If both listener kinds were set for
                // one button, e.g. setPositiveButton("OK", a) and then setPositiveButton(res, b),
                // only a runs.
                button.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onClick(SimpleDialog.this);
                    } else if (buttonListener != null) {
                        buttonListener.onButtonClick(SimpleDialog.this);
                    } else {
                        dismiss();
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Holds the context used to resolve string and colour resources; each build() creates a new
     * fragment that shares this same builder object.
     */
    public static class Builder {
        private final Context context;
        private int iconRes;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private OnDialogButtonClickListener positiveButtonListener;
        private OnDialogButtonClickListener negativeButtonListener;
        private int positiveColor;
        private int negativeColor;
        /**
         * Defaults to true: back and outside taps close the dialog unless setCancelable(false) is
         * called.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The string is resolved at call time through the builder's context.
         */
        public Builder setContent(int messageRes) {
            this.message = context.getString(messageRes);
            return this;
        }

        /**
         * The two overloads write separate fields, so the button text is whichever call came last
         * while both listeners stay stored.
         */
        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textRes, OnDialogButtonClickListener listener) {
            this.positiveText = context.getString(textRes);
            this.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textRes, OnDialogButtonClickListener listener) {
            this.negativeText = context.getString(textRes);
            this.negativeButtonListener = listener;
            return this;
        }

        /**
         * Takes a colour resource id, resolved when the dialog is shown; 0 keeps the theme's
         * button colour.
         */
        public Builder setPositiveButtonColor(int colorRes) {
            this.positiveColor = colorRes;
            return this;
        }

        public Builder setNegativeButtonColor(int colorRes) {
            this.negativeColor = colorRes;
            return this;
        }

        /**
         * Same as setPositiveButtonColor; both names write the same field.
         */
        public Builder setPositiveButtonTextColor(int colorRes) {
            return setPositiveButtonColor(colorRes);
        }

        public Builder setNegativeButtonTextColor(int colorRes) {
            return setNegativeButtonColor(colorRes);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The fragment's cancelable flag controls cancelling with back; onCreateDialog reads the
         * same builder flag for outside taps.
         */
        public SimpleDialog build() {
            SimpleDialog dialog = new SimpleDialog();
            dialog.builder = this;
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
