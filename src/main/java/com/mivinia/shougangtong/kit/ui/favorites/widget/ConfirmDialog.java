package com.mivinia.shougangtong.kit.ui.favorites.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;

/**
 * Asks before a favourite is sent to the chat that opened the list: a preview of the favourite
 * above Cancel and Send. This one previews text; the dialogs of the other kinds extend it with
 * their own preview.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmCallback {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    private final String text;
    private ConfirmCallback confirmCallback;

    protected ConfirmDialog(Context context, String text) {
        super(context);
        this.text = text;
    }

    public static ConfirmDialog newInstance(Context context, String text) {
        return new ConfirmDialog(context, text);
    }

    public static ConfirmDialog create(Context context, String text) {
        return newInstance(context, text);
    }

    public void setConfirmCallback(ConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    /**
     * The preview shown above the buttons.
     */
    protected View createContentView(Context context) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setMaxLines(5);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    protected int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setMinimumWidth(dp(280));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        root.setBackground(background);

        View content = createContentView(context);
        content.setPadding(dp(20), dp(20), dp(20), dp(16));
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(button(context, R.string.rce_cancel, Color.DKGRAY, false), new LinearLayout.LayoutParams(0, dp(48), 1));
        buttons.addView(button(context, R.string.rce_send, Color.rgb(0x0d, 0x9a, 0xf0), true), new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(buttons);

        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private TextView button(Context context, int textRes, int color, final boolean positive) {
        TextView button = new TextView(context);
        button.setText(textRes);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmCallback != null) {
                    if (positive) {
                        confirmCallback.onPositiveButtonClicked();
                    } else {
                        confirmCallback.onNegativeButtonClicked();
                    }
                }
            }
        });
        return button;
    }
}
