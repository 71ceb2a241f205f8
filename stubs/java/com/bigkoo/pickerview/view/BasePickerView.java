package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Part of the stand-in for Android-PickerView (not served): a bottom panel in a dialog with a cancel /
 * confirm bar above a row of wheels (NumberPickers).
 */
abstract class BasePickerView {

    protected final Context context;
    protected final Dialog dialog;
    protected final LinearLayout container;
    protected final LinearLayout wheels;
    private final View.OnClickListener cancelListener;
    protected View clickedView;

    BasePickerView(Context context, View.OnClickListener cancelListener) {
        this.context = context;
        this.cancelListener = cancelListener;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = button(context.getString(android.R.string.cancel));
        TextView confirm = button(context.getString(android.R.string.ok));
        View gap = new View(context);
        bar.addView(cancel);
        bar.addView(gap, new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(confirm);
        container.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout root = new FrameLayout(context);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // This stub always shows the panel in a Dialog; Android-PickerView does so only in dialog
        // mode and otherwise adds it to the activity's decor view.
        dialog = new Dialog(context);
        dialog.setContentView(root);

        cancel.setOnClickListener(v -> {
            if (this.cancelListener != null) this.cancelListener.onClick(v);
            dismiss();
        });
        confirm.setOnClickListener(v -> {
            onConfirm(clickedView != null ? clickedView : v);
            dismiss();
        });
    }

    private TextView button(String text) {
        TextView b = new TextView(context);
        b.setText(text);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        b.setPadding(pad, pad, pad, pad);
        return b;
    }

    protected NumberPicker addWheel() {
        // Wheels here are platform NumberPickers, not the library's own WheelView.
        NumberPicker picker = new NumberPicker(context);
        picker.setWrapSelectorWheel(false);
        wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    protected abstract void onConfirm(View v);

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
