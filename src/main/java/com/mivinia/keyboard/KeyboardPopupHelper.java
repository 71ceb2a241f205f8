/*
 * Shows a custom keyboard in a non-focusable popup at the bottom of the window, in place of the
 * system soft keyboard, for bound EditTexts. bindWithMode turns off each field's soft input and
 * adds a touch listener whose finger-up calls showFor. showFor hides the system keyboard, attaches
 * the field to the keyboard view and shows the popup. If the field would sit under the keyboard,
 * it also gives the anchor view a negative top margin. hide dismisses the popup, and the dismiss
 * listener puts the margin back to zero; the shift flag, bound field and dismissed flag carry
 * state between these calls.
 */
package com.mivinia.keyboard;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;

/**
 * Helper class wrapping keyboard popup logic for EditTexts.
 */
public class KeyboardPopupHelper {
    private Activity activity;
    private PopupWindow popupWindow;
    private MyKeyboardView keyboardView;
    private View anchorView; // anchor for showAtLocation, shifted up when the keyboard covers the input
    /**
     * Keyboard height in pixels used by showFor's cover check; it is set once from 260dp, not
     * taken from the popup's real size.
     */
    private int keyboardHeight;
    /**
     * Pixels of extra room kept between the field and the keyboard top; it starts as twice 44dp
     * (264 px at density 3) and setToolbarOffset can replace it.
     */
    private int toolbarOffset;
    private int screenHeight;
    /**
     * True while showFor has changed the anchor's top margin, so the dismiss listener knows a
     * reset is needed.
     */
    private boolean layoutShifted = false;
    private boolean keyboardDismissed; // to force rebind on next show if user hid keyboard

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Resets the anchor's top margin to zero only when showFor shifted it, posting the
            // change to the UI thread.
            if (layoutShifted) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layoutShifted = false;
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) anchorView.getLayoutParams();
                        params.topMargin = 0;
                        anchorView.setLayoutParams(params);
                    }
                });
            }
        }
    };

    public KeyboardPopupHelper(Activity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
        LinearLayout keyView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.include_keyboardview, null);
        RelativeLayout topRL = keyView.findViewById(R.id.keyboard_top_rl);
        keyboardView = keyView.findViewById(R.id.keyboard_view);

        // The false focusable flag keeps input focus on the EditText rather than moving it to the
        // popup window.
        popupWindow = new PopupWindow(keyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        toolbarOffset = dpToPx(44);
        keyboardHeight = dpToPx(260);
        toolbarOffset = toolbarOffset * 2;

        // Full display height in pixels, read once here; showFor measures the keyboard's top edge
        // from it.
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        keyView.findViewById(R.id.iv_top_hide_keyboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * Bind OnTouchListener for given EditTexts to hide keyboard when touched.
     */
    public void bindHideOnTouch(EditText... editTexts) {
        // Each field gets a listener that dismisses the custom keyboard on finger-up; a view holds
        // one touch listener, so this replaces one set by bindWithMode and the reverse.
        for (EditText et : editTexts) {
            et.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        hide();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Same as bindWithMode with mode 1.
     */
    public void bind(EditText... editTexts) {
        bindWithMode(1, editTexts);
    }

    public void bindWithMode(int mode, EditText... editTexts) {
        for (EditText et : editTexts) {
            disableSoftInput(et);
            et.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acting on ACTION_UP shows the keyboard once per tap; returning false leaves
                    // focus and cursor handling to the EditText itself.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showFor(mode, et);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Hide keyboard
     */
    public boolean hide() {
        // Returns true only when a showing popup was dismissed; setting keyboardDismissed makes
        // the next showFor attach the field again even if it is the same one.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            keyboardDismissed = true;
            return true;
        }
        return false;
    }

    public MyKeyboardView getKeyboardView() {
        return keyboardView;
    }

    private static void disableSoftInput(EditText et) {
        try {
            Class<EditText> cls = EditText.class;
            // Calls setShowSoftInputOnFocus(false) by reflection; any failure is printed and
            // ignored, so the system keyboard can still open on focus for that field.
            Method m = cls.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
            m.setAccessible(true);
            m.invoke(et, false);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFor(final int mode, final EditText editText) {
        // The system keyboard is hidden first so it and the popup are not open at the same time.
        KeyboardUtils.hideKeyboard(activity, editText);

        EditText bound = keyboardView.getEditText();
        // Attaches again when a different field was touched, or when the keyboard was hidden since
        // the last attach.
        if (bound != editText || keyboardDismissed) {
            keyboardView.attach(editText, popupWindow, mode);
        }

        if (popupWindow != null && !popupWindow.isShowing()) {
            // Shown at the bottom of the anchor's window, and only if not already showing, so
            // repeated taps do not reopen it.
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }

        // aboveHeight is the lowest screen y that the keyboard does not cover.
        int aboveHeight = screenHeight - keyboardHeight;
        int[] posEt = new int[2];
        editText.getLocationOnScreen(posEt);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) anchorView.getLayoutParams();
        // Example: screen 2000, keyboard 780, offset 264, margin 0, field at y 1100: 1364 > 1220,
        // so the margin becomes -(1100 - 0 - 1220 + 264) = -144. The current margin is subtracted
        // because the field's screen y already includes any earlier shift; tapped again at y 956
        // with margin -144, the result stays -144.
        if (posEt[1] + toolbarOffset > aboveHeight) {
            int offset = 0 - (posEt[1] - params.topMargin - aboveHeight + toolbarOffset);
            params.topMargin = offset;
            anchorView.setLayoutParams(params);
            layoutShifted = true;
        }
    }

    /**
     * Rounds to the nearest pixel: 44dp at density 3 gives 132.
     */
    private int dpToPx(float dp) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Replaces the doubled default outright; showFor uses the value as given in its shift check.
     */
    public void setToolbarOffset(int offset) {
        this.toolbarOffset = offset;
    }
}
