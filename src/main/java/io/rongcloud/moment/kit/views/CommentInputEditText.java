/*
 * An EditText that lets a listener intercept the Back key before the input method handles it, so a
 * surrounding panel can respond first.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CommentInputEditText extends EditText {
    public interface OnBackPressedListener{
        boolean onBackPressed();
    }
    private OnBackPressedListener onBackPressedListener;
    public CommentInputEditText(Context context) {
        super(context);
    }

    public CommentInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of Back is routed; the listener's return value decides whether the event
        // counts as handled, and without a listener the default handling applies.
        if (keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP){
            return onBackPressedListener != null ? onBackPressedListener.onBackPressed() : super.onKeyPreIme(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }
    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }
}
