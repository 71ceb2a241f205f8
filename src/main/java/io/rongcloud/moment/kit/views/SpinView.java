/*
 * An ImageView that shows a loading drawable and turns it in 30-degree steps about twelve times a
 * second while attached to a window. Attaching sets running and posts a runnable that reposts
 * itself. Detaching clears the flag, so the runnable stops after its next run. onDraw rotates the
 * canvas about the view's center before the image is drawn.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import io.rongcloud.moment.R;

public class SpinView extends ImageView {
    private boolean running;
    private Runnable spinRunnable;
    private float rotation;
    private int frameDelay;

    public SpinView(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        running = true;
        post(spinRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    public SpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setImageResource(R.drawable.rcm_loading);
        // In integer math 1000 / 12 is 83 ms, so twelve steps make one full turn in about a
        // second.
        frameDelay = 1000 / 12;
        spinRunnable = new Runnable() {
            @Override
            public void run() {
                rotation += 30;
                // Keeps the angle in [0, 360): 330 + 30 becomes 0.
                rotation = rotation < 360 ? rotation : rotation - 360;
                invalidate();
                if (running) {
                    // Reposts only while attached, so the chain ends once the view is detached.
                    postDelayed(spinRunnable, frameDelay);
                }
            }
        };
    }
}
