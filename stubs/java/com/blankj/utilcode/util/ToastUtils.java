package com.blankj.utilcode.util;

import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/** Stand-in for AndroidUtilCode's ToastUtils (members the app calls): toasts on the main thread. */
public final class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private int gravity = -1, xOffset, yOffset;
    private Integer bgColor, textColor;
    private int textSizeSp = -1;
    private boolean longDuration;

    public static void showShort(CharSequence text) {
        make().show(text);
    }

    public static ToastUtils make() {
        return new ToastUtils();
    }

    public ToastUtils setGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        return this;
    }

    public ToastUtils setBgColor(int color) {
        this.bgColor = color;
        return this;
    }

    public ToastUtils setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public ToastUtils setTextSize(int sp) {
        this.textSizeSp = sp;
        return this;
    }

    public ToastUtils setDurationIsLong(boolean isLong) {
        this.longDuration = isLong;
        return this;
    }

    public void show(final CharSequence text) {
        Runnable r = () -> {
            Toast toast;
            if (bgColor == null && textColor == null && textSizeSp < 0) {
                toast = Toast.makeText(UtilsApp.get(), text == null ? "null" : text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            } else {
                TextView view = new TextView(UtilsApp.get());
                view.setText(text == null ? "null" : text);
                view.setGravity(Gravity.CENTER);
                int pad = SizeUtils.dp2px(12);
                view.setPadding(pad, pad / 2, pad, pad / 2);
                if (textColor != null) view.setTextColor(textColor);
                if (textSizeSp > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                if (bgColor != null) {
                    GradientDrawable bg = new GradientDrawable();
                    bg.setColor(bgColor);
                    bg.setCornerRadius(SizeUtils.dp2px(8));
                    view.setBackground(bg);
                }
                toast = new Toast(UtilsApp.get());
                toast.setView(view);
                toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            }
            if (gravity != -1) toast.setGravity(gravity, xOffset, yOffset);
            // This stub never cancels the toast it showed before, so toasts queue up;
            // AndroidUtilCode's ToastUtils cancels its last toast before showing a new one.
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else MAIN.post(r);
    }
}
