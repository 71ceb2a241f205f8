/*
 * A customizable alert dialog that builds its whole content view itself each time onStart runs,
 * from a layout resource. Constructors and setters only store title, message, button labels,
 * colors, layout and listener in fields, which onStart reads, so configuration must be done before
 * show() to take effect on that showing. Both buttons report to the optional listener and then
 * dismiss the dialog. The window is sized to the screen width minus a fixed margin on each side,
 * with content-height and a transparent background.
 */
package io.rong.imkit.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.R;

/**
 * 创建一个能定制化的Dialog 必须设置 信息
 */
public class PromptDialog extends AlertDialog {

    private Context mContext;
    private String mMessage;
    private String mTitle;
    private String mPositiveButton;
    private String mNegativeButton;
    private OnPromptButtonClickedListener mPromptButtonClickedListener;
    /**
     * Only ever set to true here, so once disabled the cancel button stays hidden on every later
     * showing of this instance.
     */
    private boolean disableCancel;

    /**
     * Zero means "keep the layout's own color", so a color value of exactly 0 cannot be applied
     * through the setters.
     */
    private int positiveTxtColor = 0;
    private int negativeTxtColor = 0;
    /**
     * A replacement layout must contain every view id onStart looks up, since each lookup result
     * is used without a null check.
     */
    private int mLayoutResId = R.layout.rce_prompt_dialog_popup;

    public PromptDialog(Context mContext, String mTitle, String mMessage) {
        super(mContext);
        this.mContext = mContext;
        this.mTitle = mTitle;
        this.mMessage = mMessage;
    }

    public PromptDialog(Context mContext, String mMessage) {
        // An empty title leaves the title views at the layout's default visibility, because
        // onStart shows them only for a non-empty title.
        this(mContext, "", mMessage);
    }

    public PromptDialog(Context mContext, String mTitle, String mMessage, String mPositiveButton) {
        this(mContext, mTitle, mMessage);
        this.mPositiveButton = mPositiveButton;
    }

    public PromptDialog(Context mContext, String mTitle, String mMessage, String mPositiveButton, String mNegativeButton) {
        this(mContext, mTitle, mMessage, mPositiveButton);
        this.mNegativeButton = mNegativeButton;
    }

    /**
     * 可以disableCancel后再次使用
     *
     * @param manager
     * @param message
     * @return
     */
    public static PromptDialog newInstance(Context manager, String message) {
        return new PromptDialog(manager, message);
    }

    public static PromptDialog newInstance(Context manager, String title, String message) {
        return new PromptDialog(manager, title, message);
    }

    public static PromptDialog newInstance(Context manager, String title, String message, String positiveButton) {
        return new PromptDialog(manager, title, message, positiveButton);
    }

    public static PromptDialog newInstance(Context manager, String title, String message, String positiveButton, String negativeButton) {
        return new PromptDialog(manager, title, message, positiveButton, negativeButton);
    }

    /**
     * 键值 取消键隐藏
     */
    public void disableCancel() {
        disableCancel = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated fresh on every onStart, so each showing gets new views and click listeners
        // built from the current field values.
        View view = mLayoutInflater.inflate(mLayoutResId, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.popup_dialog_title);
        RelativeLayout titleRL = (RelativeLayout)view.findViewById(R.id.rl_popup_dialog_title);
        TextView messageTextView = (TextView) view.findViewById(R.id.popup_dialog_message);
        TextView buttonOK = (TextView) view.findViewById(R.id.popup_dialog_button_ok);
        TextView buttonCancel = (TextView) view.findViewById(R.id.popup_dialog_button_cancel);
        View dialogDivider = view.findViewById(R.id.dialog_divider);

        // Hides the divider together with the cancel button so no separator is left beside the
        // lone OK button.
        if (disableCancel) {
            buttonCancel.setVisibility(View.GONE);
            dialogDivider.setVisibility(View.GONE);
        }
        if(positiveTxtColor!=0){
            buttonOK.setTextColor(positiveTxtColor);
        }
        if(negativeTxtColor!=0){
            buttonCancel.setTextColor(negativeTxtColor);
        }
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPromptButtonClickedListener != null) {
                    mPromptButtonClickedListener.onPositiveButtonClicked();
                }
                // The listener runs first, while the dialog is still showing, and the dialog is
                // dismissed whether or not a listener is set.
                dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPromptButtonClickedListener != null) {
                    mPromptButtonClickedListener.onNegativeButtonClicked();
                }
                dismiss();
            }
        });

        // Visibility is only ever switched to VISIBLE here; with an empty title the layout's
        // default visibility decides.
        if (!TextUtils.isEmpty(mTitle)) {
            titleTextView.setText(mTitle);
            titleTextView.setVisibility(View.VISIBLE);
            titleRL.setVisibility(View.VISIBLE);
        }
        // Empty or null labels keep whatever text the layout defines for the button.
        if (!TextUtils.isEmpty(mPositiveButton)) {
            buttonOK.setText(mPositiveButton);
        }

        if (!TextUtils.isEmpty(mNegativeButton)) {
            buttonCancel.setText(mNegativeButton);
        }
        messageTextView.setText(mMessage);
        // The layout params are changed only after setContentView, once the content view is in
        // place.
        setContentView(view);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = gePopupWidth();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        // Clearing the background and then making it transparent leaves only the inflated layout's
        // own background visible.
        getWindow().setBackgroundDrawable(null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private int gePopupWidth() {
        // getDimension returns pixels as a float, truncated here; e.g. a 40dp margin at density
        // 2.0 gives 80px, so a 1080px screen yields 1080 - 2*80 = 920px.
        int mColumnCount = (int) mContext.getResources().getDimension(R.dimen.dp_40);//左右间距
        return this.getScreenWidth() - (mColumnCount * 2);
    }

    /**
     * 获取屏幕宽度
     *
     * @return 屏幕宽度
     */
    private int getScreenWidth() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Width in pixels of the default display, matching the pixel margin subtracted by the
        // caller.
        return display.getWidth();
    }


    /**
     * Receives exactly one call per button click, before the dialog dismisses itself.
     */
    public interface OnPromptButtonClickedListener {

        public void onPositiveButtonClicked();

        public void onNegativeButtonClicked();

    }

    /**
     * Returns this for chaining; onStart reads the stored id, so it must be called before the
     * dialog is shown.
     */
    public PromptDialog setLayoutRes(int layoutResId) {
        this.mLayoutResId = layoutResId;
        return this;
    }

    /**
     * 设置按钮状态监听
     *
     * @param promptButtonClickedListener
     * @return
     */
    public PromptDialog setPromptButtonClickedListener(OnPromptButtonClickedListener promptButtonClickedListener) {
        this.mPromptButtonClickedListener = promptButtonClickedListener;

        return this;
    }

    /**
     * 设置确定字体颜色
     *
     * @param positiveTxtColor
     */
    public void setPositiveTextColor(int positiveTxtColor) {
        // Expects a resolved color value, not a resource id, because it is passed straight to
        // setTextColor.
        this.positiveTxtColor = positiveTxtColor;
    }

    /**
     * 设置取消字体颜色
     * @param negativeTxtColor
     */
    public void setNegativeTextColor(int negativeTxtColor) {
        this.negativeTxtColor = negativeTxtColor;
    }
}
