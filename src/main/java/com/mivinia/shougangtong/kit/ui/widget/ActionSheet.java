/*
 * Builds a bottom dialog in code. ActionSheetBuilder collects item labels with their click
 * listeners and options. build lays out a white column of 50dp rows, an 8dp grey gap and a cancel
 * row, then pins the window to the bottom at full width. Each build call makes a new sheet from
 * the builder's current state, so one builder can produce several sheets.
 */
package com.mivinia.shougangtong.kit.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu sheet at the bottom of the screen: one row per item and a cancel row below them.
 */
public class ActionSheet extends Dialog {

    /**
     * Private, so sheets come only from ActionSheetBuilder.build.
     */
    private ActionSheet(Context context) {
        super(context);
    }

    public static class ActionSheetBuilder {
        private final Context context;
        /**
         * Kept in step with listeners by addItem, so index i of both lists belongs to the same
         * row.
         */
        private final List<String> texts = new ArrayList<>();
        private final List<View.OnClickListener> listeners = new ArrayList<>();
        private String cancelText;
        private View.OnClickListener cancelListener;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public ActionSheetBuilder(Context context) {
            this.context = context;
        }

        public ActionSheetBuilder addItem(String text, View.OnClickListener listener) {
            texts.add(text);
            listeners.add(listener);
            return this;
        }

        public ActionSheetBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public ActionSheetBuilder setCancelListener(View.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public ActionSheetBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ActionSheetBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public ActionSheet build() {
            final ActionSheet sheet = new ActionSheet(context);
            // Must come before setContentView; the platform throws if a window feature is
            // requested after content is added.
            sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            for (int i = 0; i < texts.size(); i++) {
                // Each item row gets only its given listener, so the sheet stays open after an
                // item tap unless that listener dismisses it. A null listener leaves the row with
                // no click action.
                root.addView(row(texts.get(i), listeners.get(i)));
            }
            View divider = new View(context);
            divider.setBackgroundColor(0xFFF0F0F0);
            root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(8)));
            // Without a custom listener, the cancel row cancels the sheet. A custom listener
            // replaces that, so the sheet then stays open unless the listener closes it.
            View.OnClickListener onCancel = cancelListener != null ? cancelListener : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sheet.cancel();
                }
            };
            // With no cancel text set, the platform's own localized cancel string is used.
            root.addView(row(cancelText != null ? cancelText : context.getString(android.R.string.cancel), onCancel));
            sheet.setContentView(root);
            sheet.setCancelable(cancelable);
            sheet.setCanceledOnTouchOutside(canceledOnTouchOutside);
            Window window = sheet.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                // The transparent background drops the default dialog frame. Full width with
                // wrap-content height makes the sheet span the screen and exactly as tall as its
                // rows.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return sheet;
        }

        private TextView row(String text, View.OnClickListener listener) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view.setTextColor(Color.BLACK);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
            view.setOnClickListener(listener);
            return view;
        }

        private int dp(int value) {
            // Converts dp to pixels for this screen, truncating: 50dp at density 2.75 gives 137
            // pixels.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
