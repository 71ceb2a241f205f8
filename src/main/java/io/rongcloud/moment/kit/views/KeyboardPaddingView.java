/*
 * Draws nothing and passes every size change on to a listener, so another view can react when this
 * one is resized.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class KeyboardPaddingView extends View {
    private OnSizeChangeListener sizeChangeListener;

    public KeyboardPaddingView(Context context) {
        this(context, null);
    }

    public KeyboardPaddingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardPaddingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener must be set before the first layout, whose size change reports oldw and
        // oldh as 0.
        sizeChangeListener.onSizeChange(w, h, oldw, oldh);
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    public interface OnSizeChangeListener {
        void onSizeChange(int w, int h, int oldw, int oldh);
    }
}
