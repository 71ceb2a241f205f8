// Stand-in for the IM UI kit's LoadingDialog: a progress dialog with a detail label.
package io.rong.imkit.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog {
    private final Dialog dialog;
    private final TextView label;

    private LoadingDialog(Context context) {
        dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        label = new TextView(context);
        label.setVisibility(TextView.GONE);
        layout.addView(label);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
    }

    public static LoadingDialog create(Context context) { return new LoadingDialog(context); }

    public LoadingDialog setDetailLabel(String text) {
        label.setText(text);
        label.setVisibility(text == null ? TextView.GONE : TextView.VISIBLE);
        return this;
    }

    public void updateDetailLabel(String text) { setDetailLabel(text); }

    public LoadingDialog setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public LoadingDialog show() {
        if (!dialog.isShowing()) dialog.show();
        return this;
    }

    public boolean isShowing() { return dialog.isShowing(); }

    public void dismiss() { if (dialog.isShowing()) dialog.dismiss(); }
}
