/*
 * Tracks a vertical pull on its first child. onInterceptTouchEvent takes over the gesture once the
 * finger has moved down past the touch slop while the child is at its top. onTouchEvent then adds
 * half of each finger movement to offset and applies it as the child's translationY. Listeners
 * hear onStartPull, then onPulling on every move, and onTrigger once per drag when offset reaches
 * headerTriggerPosition. On release they hear onPullRelease and onScrollingToIdle, and a 200 ms
 * animation returns offset to 0, ending with onScrollingIdleStop.
 */
package io.rongcloud.moment.kit.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-down container: when its content cannot scroll further up, a downward drag moves the
 * content down (at half the finger's speed) and reports the pull to its listeners. Releasing past
 * the trigger position reports onTrigger/onPullRelease and the content scrolls back to rest.
 */
public class RefreshLayout extends FrameLayout {
    /** Id of the pull at the top edge, the only one this layout makes. */
    public static final int PULL_TOP = 1;

    public interface RefreshStateListener {
        void onStartPull(int id, int offset);

        void onPulling(int id, int offset);

        void onHoldPosition(int id, int offset);

        void onTrigger(int id, int offset);

        void onPullRelease(int id, int offset);

        void onScrollingIdleStop(int id, int offset);

        void onScrollingToHoldPosition(int id, int offset);

        void onScrollingToIdle(int id, int offset);
    }

    /**
     * addRefreshStateListener refuses null and duplicates. Callbacks run in the order listeners
     * were added.
     */
    private final List<RefreshStateListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private int headerTriggerPosition;
    /**
     * Current pull distance in pixels, never negative. The drag code and the return animation both
     * write it.
     */
    private int offset;
    /**
     * downY is where the gesture started and is used to measure the slop. lastY is the previous
     * move position and is used to measure each step.
     */
    private float downY;
    private float lastY;
    private boolean dragging;
    /**
     * Set once onTrigger has fired in the current drag, so it fires only once. startDrag resets
     * it.
     */
    private boolean triggered;
    private ValueAnimator animator;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 80 dp in pixels. At density 2.0 this is 160 px, and because movement is halved the
        // finger must travel about 320 px.
        headerTriggerPosition = (int) (80 * context.getResources().getDisplayMetrics().density);
    }

    public void setRefreshStateListener(RefreshStateListener listener) {
        // Adds rather than replaces, so earlier listeners stay registered.
        addRefreshStateListener(listener);
    }

    public void addRefreshStateListener(RefreshStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setHeaderTriggerPosition(int position) {
        headerTriggerPosition = position;
    }

    /** How far the content is pulled below its rest position, in pixels. */
    public int getBeyondTopDistance() {
        return offset;
    }

    private View content() {
        // Only the first child is translated.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // lastY is reset here as well, so a later drag measures from this point.
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // canScrollVertically(-1) returning false means the child cannot scroll further
                // up. Upward moves, or moves within the slop, are left to the child.
                if (!dragging && dy > touchSlop && content != null && !content.canScrollVertically(-1)) {
                    startDrag(ev.getY());
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child, which then receives
        // ACTION_CANCEL.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event keeps the following moves coming here when no child
                // consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move can arrive here before intercept has started a drag, for example when no
                // child took the down event. The drag then starts without the slop or top check.
                if (!dragging) {
                    startDrag(ev.getY());
                }
                // Adds half the finger movement, truncated toward zero: a 10 px move adds 5 and a
                // 3 px move adds 1. Upward moves subtract, and moveTo stops offset at 0.
                moveTo(offset + (int) ((ev.getY() - lastY) / 2));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release without a drag reports nothing.
                if (dragging) {
                    dragging = false;
                    for (RefreshStateListener l : listeners) {
                        l.onPullRelease(PULL_TOP, offset);
                    }
                    scrollBack();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startDrag(float y) {
        dragging = true;
        triggered = false;
        lastY = y;
        // Touching the content during the return animation stops the animation, so the drag
        // continues from the current offset.
        if (animator != null) {
            animator.cancel();
        }
        for (RefreshStateListener l : listeners) {
            l.onStartPull(PULL_TOP, offset);
        }
    }

    private void moveTo(int newOffset) {
        // Clamped so that pulling up past rest never moves the content above its normal place.
        offset = Math.max(0, newOffset);
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        for (RefreshStateListener l : listeners) {
            l.onPulling(PULL_TOP, offset);
        }
        // Example with a trigger of 160: successive offsets of 150, 158, 162 and 170 fire
        // onTrigger only at 162.
        if (!triggered && offset >= headerTriggerPosition) {
            triggered = true;
            for (RefreshStateListener l : listeners) {
                l.onTrigger(PULL_TOP, offset);
            }
        }
    }

    private void scrollBack() {
        for (RefreshStateListener l : listeners) {
            l.onScrollingToIdle(PULL_TOP, offset);
        }
        // The content animates from the current offset back to 0 whether or not the pull
        // triggered.
        animator = ValueAnimator.ofInt(offset, 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (int) animation.getAnimatedValue();
                View content = content();
                if (content != null) {
                    content.setTranslationY(offset);
                }
                // Fires on the final frame, when the animated value reaches 0.
                if (offset == 0) {
                    for (RefreshStateListener l : listeners) {
                        l.onScrollingIdleStop(PULL_TOP, 0);
                    }
                }
            }
        });
        animator.start();
    }
}
