package com.mivinia.shougangtong.kit.ui.widget.numberpicker;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Tracks a point moving under a timed scroll or a decelerating fling. Callers call updateScroll on
 * each frame and then read getCurrX and getCurrY.
 */
public class KineticScroller {

    private static final int DEFAULT_DURATION = 250;

    private static final int SPLINE_SIZE = 100;

    /**
     * Deceleration rate.
     */
    private static float DECELERATION_EXPONENT = (float) (Math.log(0.75) / Math.log(0.9));

    /**
     * Reference velocity used to scale the fling duration and distance.
     */
    private static float INFLEXION = 0.80f * 1000;

    private static float START_TENSION = 0.4f;

    private static float END_TENSION = 1.0f - START_TENSION;

    /**
     * Position curve.
     */
    private static final float[] SPLINE_POSITIONS = new float[SPLINE_SIZE + 1];

    private static float SPLINE_SCALE = 8.0f;

    private static float SPLINE_NORMALIZATION = 1.0f;

    private static final int MODE_SCROLL = 0;
    private static final int MODE_FLING = 1;

    private int startX;
    private int startY;
    private int finalX;
    private int finalY;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    private int currX;
    private int currY;
    private long startTime;
    private int duration;
    private float durationReciprocal;
    private float velocity;

    private boolean finished = true;
    private float deltaX;
    private float deltaY;

    static {
        // lower is not reset for each sample. x rises with i, so the previous root is still a
        // valid lower bound for the bisection.
        float lower = 0.0f;
        for (int i = 0; i <= SPLINE_SIZE; ++i) {
            float position;
            final float x = (float) i / SPLINE_SIZE;
            float upper = 1.0f;
            while (true) {
                position = lower + (upper - lower) / 2.0f;
                final float y = 1.0f - position;
                final float coef = 3.0f * position * y;

                final float xEstimate = coef * (y * START_TENSION + position * END_TENSION) + position * position * position;
                // Bisection stops once the curve is within 1e-5 of the target x.
                if (Math.abs(xEstimate - x) < 0.00001) {
                    break;
                } else if (xEstimate > x) {
                    upper = position;
                } else {
                    lower = position;
                }
            }
            SPLINE_POSITIONS[i] = 3.0f * position * (1.0f - position) + position * position * position;
        }
        // Forced to exactly 1 so that a fling reaches its full distance despite the bisection
        // tolerance.
        SPLINE_POSITIONS[SPLINE_SIZE] = 1.0f;

        // Must be 1 while viscousFluid(1.0f) is measured below. Otherwise the divisor would
        // already include an old normalization factor.
        SPLINE_NORMALIZATION = 1.0f;

        // Normalizes the curve so that viscousFluid(1.0f) == 1.0f
        SPLINE_NORMALIZATION = 1.0f / viscousFluid(1.0f);
    }

    /**
     * Current state of the animation.
     */
    private int mode;
    /**
     * Pixels per inch
     */
    private final float physicalCoeff;
    private float deceleration;

    private Interpolator interpolator;
    /**
     * Flywheel flag
     */
    private boolean flywheel;

    /**
     * Forces the finished state.
     *
     * @param finished The parameter value to set
     */
    public final void setFinished(boolean finished) {
        this.finished = finished;
    }


    private float computeDeceleration(float friction) {
        // 386.0878 = gravity (9.80665 m/s^2) * 39.37 inch/meter
        return physicalCoeff * 386.0878f * friction;
    }

    public KineticScroller(Context context) {
        this(context, null);
    }

    public KineticScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    public KineticScroller(Context context, Interpolator interpolator, boolean flywheel) {
        this.interpolator = interpolator;
        // Converts density-independent units to pixels per inch at 160 dpi.
        physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0f;
        deceleration = computeDeceleration(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
    }


    /**
     * Returns the current X offset in the scroll.
     *
     * @return The new X offset as an absolute distance from the origin.
     */
    public final int getCurrX() {
        return currX;
    }

    /**
     * Returns the current Y offset in the scroll.
     *
     * @return The new Y offset as an absolute distance from the origin.
     */
    public final int getCurrY() {
        return currY;
    }

    /**
     * @return The original velocity less the deceleration. Result may be
     * negative.
     */
    public float getCurrVelocity() {
        // Dividing by 2000 converts milliseconds to seconds and halves the deceleration term. This
        // is meaningful only while a fling is running.
        return velocity - deceleration * timePassed() / 2000.0f;
    }


    /**
     * Returns the time elapsed since the beginning of the scrolling.
     *
     * @return The elapsed time in milliseconds.
     */
    public int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
    }

    /**
     * Sets the friction used to compute the deceleration.
     *
     * @param friction A tuning coefficient; large values tend to slow down the speed.
     */
    public final void setFriction(float friction) {
        deceleration = computeDeceleration(friction);
    }


    /**
     * Returns the duration of the scroll animation.
     *
     * @return The duration of the scroll in milliseconds.
     */
    public final int getDuration() {
        return duration;
    }

    /**
     * Returns the X offset where the scroll will end.
     *
     * @return The final X offset as an absolute distance from the origin.
     */
    public final int getFinalX() {
        return finalX;
    }

    /**
     * Returns the Y offset where the scroll will end.
     *
     * @return The final Y offset as an absolute distance from the origin.
     */
    public final int getFinalY() {
        return finalY;
    }

    /**
     * Returns the start X offset in the scroll.
     *
     * @return The start X offset as an absolute distance from the origin.
     */
    public final int getStartX() {
        return startX;
    }

    /**
     * Returns the start Y offset in the scroll.
     *
     * @return The start Y offset as an absolute distance from the origin.
     */
    public final int getStartY() {
        return startY;
    }

    /**
     * Easing curve for scroll mode. Input runs 0..1 and is scaled by 8. The two branches meet at
     * 1/e, where x reaches 1 after scaling. At 1.0 the raw result is about 0.99942, so the
     * normalization is about 1.00058.
     */
    static float viscousFluid(float x) {
        x *= SPLINE_SCALE;
        float result;
        if (x < 1.0f) {
            result = x - (1.0f - (float) Math.exp(-x));
        } else {
            float start = 0.36787945f;// 1/e == exp(-1)
            result = start + (1.0f - (float) Math.exp(1.0f - x)) * (1.0f - start);
        }
        return result * SPLINE_NORMALIZATION;
    }

    /**
     * Check if the scrolling animation of this object is Completed.
     *
     * @return true if completed; false otherwise.
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * Compute the current state at the animation progress time.
     *
     * @return true if the animation was still running; false if it had already finished.
     */
    public boolean updateScroll() {
        if (finished) {
            return false;
        }

        // Once the elapsed time reaches the duration, the position snaps to the final values. This
        // also covers a zero duration.
        int time = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
        // Finish the scroll movement
        if (time >= duration) {
            currX = finalX;
            currY = finalY;
            finished = true;
            return true;
        }

        switch (mode) {
            case MODE_FLING:
                float t = (float) time / duration;
                // Here time < duration, so t < 1, index ≤ 99 and index + 1 ≤ 100, which stays
                // inside SPLINE_POSITIONS.
                int index = (int) (SPLINE_SIZE * t);
                float tInf = (float) index / SPLINE_SIZE;
                float tSup = (float) (index + 1) / SPLINE_SIZE;
                float distCoef = SPLINE_POSITIONS[index];
                float velocityCoef = SPLINE_POSITIONS[index + 1] - SPLINE_POSITIONS[index];

                // Linear interpolation between two spline samples. For example, t = 0.355 lies
                // halfway between entries 35 and 36.
                float distanceCoef = distCoef + (t - tInf) / (tSup - tInf) * velocityCoef;

                currX = startX + Math.round(distanceCoef * (finalX - startX));
                // Keeps the position inside the bounds passed to fling.
                currX = Math.min(currX, maxX);
                currX = Math.max(currX, minX);

                currY = startY + Math.round(distanceCoef * (finalY - startY));
                currY = Math.min(currY, maxY);
                currY = Math.max(currY, minY);

                // The fling can also end early, as soon as both coordinates reach their targets.
                if (currX == finalX && currY == finalY) {
                    finished = true;
                }
                break;

            case MODE_SCROLL:
                // The ratio lies in [0, 1) here because the finished case returned above.
                float timePassedRatio = (float) time * durationReciprocal;
                float easeRatio;
                if (interpolator == null) {
                    easeRatio = viscousFluid(timePassedRatio);
                } else {
                    easeRatio = interpolator.getInterpolation(timePassedRatio);
                }

                currX = startX + Math.round(deltaX * easeRatio);
                currY = startY + Math.round(deltaY * easeRatio);
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Start scrolling based on a fling gesture. The distance travelled will depend on the initial velocity of the
     * fling.
     *
     * @param startX Starting point of the scroll (X)
     * @param startY Starting point of the scroll (Y)
     * @param velocityX Initial velocity of the fling (X) measured in pixels per second.
     * @param velocityY Initial velocity of the fling (Y) measured in pixels per second
     * @param minX Minimum X value. The scroller will not scroll past this point.
     * @param maxX Maximum X value. The scroller will not scroll past this point.
     * @param minY Minimum Y value. The scroller will not scroll past this point.
     * @param maxY Maximumn Y value. The scroller will not scroll past this point.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // Continue a scroll or fling in progress
        if (flywheel && !finished) {
            // Flywheel: if a fling is still running and the new fling points the same way on both
            // axes, the remaining velocity along the old direction is added. A zero axis matches
            // only another zero.
            float currentVelocity = getCurrVelocity();
            float distance = (float) (finalX - this.startX) * (finalX - this.startX) + (float) (finalY - this.startY) * (finalY - this.startY);
            distance = (float) Math.sqrt(distance);
            float sx = (finalX - this.startX) / distance * currentVelocity;
            float sy = (finalY - this.startY) / distance * currentVelocity;

            if (Math.signum((float) velocityX) == Math.signum(sx) && Math.signum((float) velocityY) == Math.signum(sy)) {
                velocityX += sx;
                velocityY += sy;
            }
        }

        mode = MODE_FLING;
        finished = false;

        float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);

        this.velocity = velocity;
        // Duration is 1000 × (0.4v/800)^(1/(D-1)) ms, with D = ln0.75/ln0.9 ≈ 2.73. For example, v
        // = 4000 px/s gives 2^0.578 ≈ 1.49, so about 1492 ms. A velocity of 0 gives a duration of
        // 0.
        duration = (int) (1000.0 * Math.exp(Math.log(START_TENSION * velocity / INFLEXION) / (DECELERATION_EXPONENT - 1.0)));
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;

        // Avoids 0/0 when the velocity is zero. The total distance is then 0, so the unit factor
        // has no effect.
        float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
        float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;

        // Distance is 800 × (0.4v/800)^(D/(D-1)). For v = 4000 that is 800 × 2^1.578 ≈ 2388 px.
        int totalDistance = (int) (INFLEXION * Math.exp(DECELERATION_EXPONENT / (DECELERATION_EXPONENT - 1.0) * Math.log(START_TENSION * velocity / INFLEXION)));

        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        finalX = startX + Math.round((float) totalDistance * coeffX);
        // Pin to minX <= finalX <= maxX
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);

        finalY = startY + Math.round((float) totalDistance * coeffY);
        // Pin to minY <= finalY <= maxY
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);
    }

    /**
     * Sets the final X position and updates the scroll delta.
     */
    public void setFinalX(int newX) {
        // deltaX drives scroll mode only. Fling mode reads finalX - startX directly.
        finalX = newX;
        deltaX = finalX - startX;
        finished = false;
    }

    /**
     * Sets the final Y position and updates the scroll delta.
     */
    public void setFinalY(int newY) {
        finalY = newY;
        deltaY = finalY - startY;
        finished = false;
    }

    /**
     * Stops the animation and moves the current position to the final x and y position.
     */
    public void abortAnimation() {
        currX = finalX;
        currY = finalY;
        finished = true;
    }

    /**
     * Extend the duration of the scroll. Meaningful only for scroll movement.
     *
     * @param extend Additional time in milliseconds, counted from now.
     */
    public void extendDuration(int extend) {
        // The new duration is counted from startTime, so the scroll ends `extend` ms from now.
        int passed = timePassed();
        setDuration(passed + extend);
    }

    /**
     * Changes the duration and marks the scroll as not finished.
     *
     * @param duration The new duration in milliseconds.
     */
    private void setDuration(int duration) {
        this.duration = duration;
        durationReciprocal = 1.0f / (float) this.duration;
        finished = false;
    }

    /**
     * Check if the scrolling in the given direction from the current position is available, based on the current
     * position and the final position.
     *
     * @param xvel Horizontal velocity.
     * @param yvel Vertical velocity
     * @return true only if there is a value left to scroll in the direction specified, false in any other case.
     */
    public boolean isScrollingInDirection(float xvel, float yvel) {
        // A zero velocity matches only a zero displacement on that axis, because signum returns 0
        // for both.
        return !finished
                && Math.signum(xvel) == Math.signum((float) (finalX - startX))
                && Math.signum(yvel) == Math.signum((float) (finalY - startY));
    }

    /**
     * Start scrolling based on a scroll gesture.
     *
     * @param startX Starting point of the scroll (X)
     * @param startY Starting point of the scroll (Y)
     * @param dx Distance to travel along the x axis.
     * @param dy Distance to travel along the y axis.
     */
    public void startScroll(int startX, int startY, int dx, int dy) {
        startScroll(startX, startY, dx, dy, DEFAULT_DURATION);
    }

    /**
     * Start scrolling based on a scroll gesture.
     *
     * @param startX Starting point of the scroll (X)
     * @param startY Starting point of the scroll (Y)
     * @param dx Distance to travel along the x axis.
     * @param dy Distance to travel along the y axis.
     * @param duration Duration of the scroll in milliseconds.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mode = MODE_SCROLL;
        finished = false;
        // A duration of 0 makes the reciprocal infinite, but updateScroll finishes before using
        // it, since time ≥ 0 ≥ duration.
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        finalX = startX + dx;
        finalY = startY + dy;
        deltaX = dx;
        deltaY = dy;
        durationReciprocal = 1.0f / duration;
    }
}
