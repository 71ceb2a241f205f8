/*
 * Shows two AlertDialog variants built from custom layouts: a two-button prompt whose left button
 * only closes it, and a single-button notice. Both return without showing anything when content is
 * null or the context is not an Activity that is still running. Both dismiss the dialog before
 * calling the optional ConfirmListener, so the listener runs with the dialog already closed.
 */
package io.rongcloud.moment.kit.views.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.rongcloud.moment.R;

public class MessageDialog {

    /**
     * 显示提示弹窗
     */
    public void showDialog(final Context context, String content, String leftText, String rightText, boolean canCancel, final ConfirmListener listener) {
        if (content == null) {
            return;
        }
        // Requires an Activity that is not finishing; any other context makes the call a silent
        // no-op.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        View layout = LayoutInflater.from(context).inflate(R.layout.rcm_moment_layout_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show() must come before setContentView. The AlertDialog installs its own content when it
        // is first shown, which would replace a layout set earlier.
        dialog.show();
        dialog.getWindow().setContentView(layout);
        // canCancel controls both the back key and touches outside the dialog.
        dialog.setCancelable(canCancel);
        dialog.setCanceledOnTouchOutside(canCancel);
        TextView tvContent = layout.findViewById(R.id.tv_dialog_content);
        TextView tvCancel = layout.findViewById(R.id.tv_cancel);
        TextView tvConfirm = layout.findViewById(R.id.tv_ok);
        tvContent.setText(content);
        tvCancel.setText(leftText);
        tvConfirm.setText(rightText);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button only dismisses, so cancelling produces no callback.
                dialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    /**
     * 显示提示弹窗
     */
    public void showConfirmDialog(final Context context, String content, String confirmText, boolean canCancel, final ConfirmListener listener) {
        // Same guards and ordering as showDialog, but with a single confirm button.
        if (content == null) {
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        View layout = LayoutInflater.from(context).inflate(R.layout.rcm_moment_layout_confirm_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.setCancelable(canCancel);
        dialog.setCanceledOnTouchOutside(canCancel);
        TextView tvContent = layout.findViewById(R.id.tv_content);
        TextView tvConfirm = layout.findViewById(R.id.btn_confirm);
        tvContent.setText(content);
        tvConfirm.setText(confirmText);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
