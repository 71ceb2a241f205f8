/*
 * Wraps a plain Dialog that shows a spinning SpinView and an optional text label over a
 * transparent window that dims the screen behind it. Callers get an instance from create(), chain
 * setMessage and setCancelable, then call show(). The inner LoadingWindow reads both settings in
 * onCreate, which Dialog runs on the first show, so changes made after that are not applied.
 */
package io.rongcloud.moment.kit.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.views.SpinView;

public class LoadingDialog {

    private String message;
    private LoadingWindow dialog;
    private boolean cancelable;

    private LoadingDialog(Context context) {
        dialog = new LoadingWindow(context);
    }

    /**
     * Skips dialog.show() when the dialog is already visible, so repeated calls return the same
     * instance without showing it twice.
     */
    public LoadingDialog show() {
        if (!isShowing()) {
            dialog.show();
        }
        return this;
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public LoadingDialog setMessage(String msg) {
        this.message = msg;
        return this;
    }

    public LoadingDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Does nothing when the dialog is not visible.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private class LoadingWindow extends Dialog {

        /**
         * @param context A context.
         */
        LoadingWindow(Context context) {
            super(context);
        }

        /**
         * setting up dialog content.
         */
        private void setupViews() {
            // The rcm_moment_loading_dialog layout must contain rcm_container as a FrameLayout and
            // rcm_details_label as a TextView. The label is made visible only when a message was
            // set.
            FrameLayout container = (FrameLayout) findViewById(R.id.rcm_container);
            SpinView view = new SpinView(getContext());
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (message != null) {
                TextView txt = (TextView) findViewById(R.id.rcm_details_label);
                txt.setVisibility(View.VISIBLE);
                txt.setText(message);
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.rcm_moment_loading_dialog);
            Window window = getWindow();
            // A fully transparent window background means only the layout's own content is drawn,
            // while FLAG_DIM_BEHIND still darkens the screen beneath.
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Outside touches never close it. The back key closes it only if LoadingDialog.setCancelable(true)
            // was called.
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(cancelable);
            // Runs after setContentView because findViewById needs the inflated layout.
            setupViews();
        }
    }

}
