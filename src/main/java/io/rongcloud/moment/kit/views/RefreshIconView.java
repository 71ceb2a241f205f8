/*
 * Rotates a refresh icon about its own center. setCurrentY sets the angle directly, in degrees,
 * while the icon is dragged. startRotation begins a loop that repeats itself and adds 15 degrees
 * every 10 ms until stopRotation removes it.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class RefreshIconView extends ImageView {

    private int currentY;
    private int rotationAngle;

    public RefreshIconView(Context context) {
        super(context);
        init();
    }

    private void init() {
    }

    Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            setPivotX(getWidth() / 2);
            setPivotY(getHeight() / 2);
            setRotation(rotationAngle = rotationAngle + 15); // 每次转动15度
            // Each run reposts itself, so the spin only ends when stopRotation or startRotation
            // removes the pending callback.
            postDelayed(rotateRunnable, 10);
        }
    };

    public void stopRotation() {
        removeCallbacks(rotateRunnable);
    }

    public void setCurrentY(int currentY) {
        this.currentY = currentY;
        setPivotX(getWidth() / 2);
        setPivotY(getHeight() / 2);
        setRotation(currentY);
    }
    
    public void startRotation() {
        // Removing the callback first prevents a second loop from running alongside an existing
        // one, which would double the speed. The angle is then reset to zero.
        removeCallbacks(rotateRunnable);
        rotationAngle = 0;
        post(rotateRunnable);
    }


    public RefreshIconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
