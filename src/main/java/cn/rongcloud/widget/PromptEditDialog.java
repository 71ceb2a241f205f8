/*
 * Shows a dialog with an optional title, a text input whose hint is the message, and a confirm and
 * a cancel button, and hands the trimmed input to a listener. Constructors and setters only store
 * values in fields. onStart reads those fields to inflate and wire the layout, so every setting
 * must be made before the dialog is shown. When a listener is set, the confirm button refuses
 * empty input with a toast; in every other case both buttons dismiss the dialog. The window is
 * sized to the screen width less a margin and set up so the soft keyboard opens for the input.
 */
package cn.rongcloud.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.contact.R;

public class PromptEditDialog extends AlertDialog {


    /**
     * Callback for the two buttons; onPositiveButtonClicked receives the trimmed, non-empty input
     * text.
     */
    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked(String message);

        void onNegativeButtonClicked();
    }


    private Context mContext;
    private OnPromptButtonClickedListener mPromptButtonClickedListener;
    private String mMessage;
    private String mTitle;
    private String mPositiveButton;
    private String mNegativeButton;
    /**
     * When true, onStart hides the cancel button and its divider, leaving only the confirm button.
     */
    private boolean disableCancel;

    /**
     * Zero means no override and onStart keeps the layout's color, so a color value of exactly 0
     * cannot be applied through these setters.
     */
    private int positiveTxtColor = 0;
    private int negativeTxtColor = 0;

    /**
     * Layout inflated in onStart; a replacement from setLayoutRes must contain the same view ids,
     * since onStart uses each found view without a null check.
     */
    private int mLayoutResId = R.layout.rce_prompt_edit_dialog_popup;

    /**
     * Chains through the four-argument constructor, which chains to the three-argument one, then
     * stores the cancel label.
     */
    public PromptEditDialog(Context context, String title, String message, String positiveButton, String mNegativeButton) {
        this(context, title, message, positiveButton);
        this.mNegativeButton = mNegativeButton;
    }

    /**
     * The popup width is the screen width minus the dimension on both sides; for example, a 1080
     * px screen and a 60 px dimension give 1080 - 120 = 960 px.
     */
    private int gePopupWidth() {
        int padding = (int)this.mContext.getResources().getDimension(R.dimen.rce_dimen_size_40);
        int width = this.getScreenWidth() - padding * 2;

        return width;
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public static PromptEditDialog newInstance(Context context, String message) {
        return new PromptEditDialog(context, message);
    }

    public static PromptEditDialog newInstance(Context context, String title, String message) {
        return new PromptEditDialog(context, title, message);
    }

    public static PromptEditDialog newInstance(Context context, String title, String message, String positiveButton) {
        return new PromptEditDialog(context, title, message, positiveButton);
    }

    public static PromptEditDialog newInstance(Context context, String title, String message, String positiveButton, String negativeButton) {
        return new PromptEditDialog(context, title, message, positiveButton, negativeButton);
    }

    public PromptEditDialog(Context context, String title, String message) {
        super(context);
        mContext = context;
        mTitle = title;
        mMessage = message;
    }

    /**
     * Passes an empty title, so onStart leaves the title row at the visibility the layout gives
     * it.
     */
    public PromptEditDialog(Context context, String message) {
        this(context, "", message);
    }

    public PromptEditDialog(Context context, String title, String message, String positiveButton) {
        this(context, title, message);
        mPositiveButton = positiveButton;
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public PromptEditDialog setPromptButtonClickedListener(OnPromptButtonClickedListener listener) {
        mPromptButtonClickedListener = listener;
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        //通过LayoutInflater来加载一个xml的布局文件作为一个View对象
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the size comes from the window attributes set at the end of
        // this method.
        View view = inflater.inflate(mLayoutResId, null);

        TextView txtViewTitle = (TextView) view.findViewById(R.id.popup_dialog_title);
        RelativeLayout rlPopupTitle = (RelativeLayout) view.findViewById(R.id.rl_popup_dialog_title);
        EditText txtViewMessage = (EditText) view.findViewById(R.id.popup_dialog_message_input);
        final TextView button1 = (TextView) view.findViewById(R.id.popup_dialog_button_ok);
        final TextView button2 = (TextView) view.findViewById(R.id.popup_dialog_button_cancel);
        View divider = view.findViewById(R.id.dialog_divider);
        if (disableCancel) {
            button2.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        if (positiveTxtColor != 0) {
            button1.setTextColor(positiveTxtColor);
        }
        if (negativeTxtColor != 0) {
            button2.setTextColor(negativeTxtColor);
        }
        // With a listener, empty or whitespace-only input shows a toast and returns before
        // dismiss, which keeps the dialog open. Without a listener, the dialog dismisses with no
        // check.
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mPromptButtonClickedListener != null) {
                    String groupName = txtViewMessage.getText().toString().trim();
                    if (TextUtils.isEmpty(groupName)){
                        Toast.makeText(mContext, "请输入邀请联系人入群目的", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mPromptButtonClickedListener.onPositiveButtonClicked(groupName);
                }
                dismiss();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mPromptButtonClickedListener != null) {
                    mPromptButtonClickedListener.onNegativeButtonClicked();
                }
                dismiss();
            }
        });
        // The title row is shown only for a non-empty title.
        if (!TextUtils.isEmpty(mTitle)) {
            txtViewTitle.setText(mTitle);
            txtViewTitle.setVisibility(View.VISIBLE);
            rlPopupTitle.setVisibility(View.VISIBLE);
        }
        // Empty labels keep the layout's default button texts.
        if (!TextUtils.isEmpty(mPositiveButton)) {
            button1.setText(mPositiveButton);
        }
        if (!TextUtils.isEmpty(mNegativeButton)) {
            button2.setText(mNegativeButton);
        }
        // The message becomes the input's hint, not its text, so the input starts empty.
        txtViewMessage.setHint(mMessage);
        txtViewMessage.requestFocus();
        setContentView(view);
        // The width is fixed from gePopupWidth and the height wraps the content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = gePopupWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        // A transparent window background means only the inflated layout's own background is
        // drawn.
        getWindow().setBackgroundDrawable(null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //清除这些标志，使输入框可以弹出软键盘
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Together with requestFocus on the input above, asks for the keyboard to show once the
        // window has input focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Must be called before show; returns this for chaining.
     */
    public PromptEditDialog setLayoutRes(int layoutResId) {
        mLayoutResId = layoutResId;
        return this;
    }

    /**
     * This and the two color setters only store values read in onStart, so call them before the
     * dialog is shown.
     */
    public void disableCancel() {
        this.disableCancel = true;
    }

    public void setNegativeTextColor(int color) {
        this.negativeTxtColor = color;
    }

    public void setPositiveTextColor(int color) {
        this.positiveTxtColor = color;
    }

}
