/*
 * Builds a confirm-style dialog whose whole view is made in code when the dialog starts. The
 * constructors and newInstance factories only store strings, and the setters only store a flag,
 * colours and a listener. onStart reads them all, lays out an optional title, the message, a rule
 * and a button row, and wires each button to the listener and then to dismiss. Values set after
 * the dialog is shown take effect only the next time it starts.
 */
package cn.rongcloud.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog with an optional title and a positive and a negative button; either button
 * tells the listener and closes the dialog. disableCancel hides the negative button.
 */
public class PromptDialog extends AlertDialog {

    /**
     * Either callback runs just before dismiss(), so the dialog is still showing while it
     * executes.
     */
    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    private final Context mContext;
    private final String mTitle;
    private final String mMessage;
    private String mPositiveButton;
    private String mNegativeButton;
    private OnPromptButtonClickedListener mPromptButtonClickedListener;
    /**
     * When true, onStart leaves the negative button and its divider out of the row, so the
     * positive button takes the full width.
     */
    private boolean disableCancel;
    /**
     * 0 means unset, so makeButton uses its built-in default colour instead; a colour whose value
     * is 0 cannot be chosen through these setters.
     */
    private int positiveTxtColor = 0;
    private int negativeTxtColor = 0;

    public PromptDialog(Context context, String title, String message) {
        super(context);
        mContext = context;
        mTitle = title;
        mMessage = message;
    }

    /**
     * Passes an empty title, which onStart skips, so the dialog shows only the message and the
     * buttons.
     */
    public PromptDialog(Context context, String message) {
        this(context, "", message);
    }

    public PromptDialog(Context context, String title, String message, String positiveButton) {
        this(context, title, message);
        mPositiveButton = positiveButton;
    }

    public PromptDialog(Context context, String title, String message, String positiveButton,
                        String negativeButton) {
        this(context, title, message, positiveButton);
        mNegativeButton = negativeButton;
    }

    public static PromptDialog newInstance(Context context, String message) {
        return new PromptDialog(context, message);
    }

    public static PromptDialog newInstance(Context context, String title, String message) {
        return new PromptDialog(context, title, message);
    }

    public static PromptDialog newInstance(Context context, String title, String message,
                                           String positiveButton) {
        return new PromptDialog(context, title, message, positiveButton);
    }

    public static PromptDialog newInstance(Context context, String title, String message,
                                           String positiveButton, String negativeButton) {
        return new PromptDialog(context, title, message, positiveButton, negativeButton);
    }

    /** Hides the negative button; call before show. */
    public void disableCancel() {
        disableCancel = true;
    }

    public PromptDialog setPromptButtonClickedListener(OnPromptButtonClickedListener listener) {
        mPromptButtonClickedListener = listener;
        return this;
    }

    public void setPositiveTextColor(int color) {
        positiveTxtColor = color;
    }

    public void setNegativeTextColor(int color) {
        negativeTxtColor = color;
    }

    /**
     * Converts dp to pixels, rounding to nearest: with density 2.75, dp(8) is 8 * 2.75 + 0.5 =
     * 22.5, truncated to 22.
     */
    private int dp(int value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Runs on each show, so the layout is rebuilt from the current fields every time, and
     * setContentView at the end replaces any earlier content.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        root.setBackground(background);

        // A null or empty title adds no view, and the message then starts at the top of the
        // rounded card.
        if (!TextUtils.isEmpty(mTitle)) {
            TextView titleView = new TextView(mContext);
            titleView.setText(mTitle);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(dp(16), dp(16), dp(16), 0);
            root.addView(titleView);
        }
        TextView messageView = new TextView(mContext);
        messageView.setText(mMessage);
        messageView.setTextColor(0xFF333333);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(dp(16), dp(20), dp(16), dp(20));
        root.addView(messageView);

        View line = new View(mContext);
        line.setBackgroundColor(0xFFE5E5E5);
        // A 1-pixel, full-width rule that separates the message from the button row.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Null or empty labels fall back to the platform's localised Cancel and OK strings.
        TextView buttonCancel = makeButton(TextUtils.isEmpty(mNegativeButton)
                ? mContext.getString(android.R.string.cancel) : mNegativeButton, negativeTxtColor);
        TextView buttonOk = makeButton(TextUtils.isEmpty(mPositiveButton)
                ? mContext.getString(android.R.string.ok) : mPositiveButton, positiveTxtColor);
        // The cancel view is still built and given a listener when hidden; it is just not added,
        // so it can never be clicked.
        if (!disableCancel) {
            buttons.addView(buttonCancel, new LinearLayout.LayoutParams(0, dp(48), 1));
            View divider = new View(mContext);
            divider.setBackgroundColor(0xFFE5E5E5);
            buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Zero width with weight 1 makes the two buttons split the row equally around the 1-pixel
        // divider, or lets the OK button fill the row alone.
        buttons.addView(buttonOk, new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(buttons);

        buttonOk.setOnClickListener(v -> {
            if (mPromptButtonClickedListener != null) {
                mPromptButtonClickedListener.onPositiveButtonClicked();
            }
            dismiss();
        });
        buttonCancel.setOnClickListener(v -> {
            if (mPromptButtonClickedListener != null) {
                mPromptButtonClickedListener.onNegativeButtonClicked();
            }
            dismiss();
        });

        // The window is sized only after the content is set: its width is the screen width less
        // 40dp on each side, so 1080px at density 3 gives 1080 - 120 * 2 = 840px.
        setContentView(root);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels - dp(40) * 2;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        // A transparent window background lets the rounded white card's corners show instead of
        // the default dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Each button is a plain centred TextView; its click handling is attached in onStart, not
     * here.
     */
    private TextView makeButton(String text, int color) {
        TextView button = new TextView(mContext);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color != 0 ? color : 0xFF0099FF);
        return button;
    }
}
