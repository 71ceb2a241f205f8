/*
 * Draws a circular loading indicator with four parts: a track circle, a gradient arc that starts
 * at the top and sweeps clockwise in proportion to progress, a dot at the arc's tip, and the
 * whole-percent text in the middle. onMeasure fixes the view size, and the first onDraw derives
 * the arc bounds from it. Each onDraw then adds 0.1 to progress and schedules the next draw, so
 * the indicator creeps forward by itself until animationLimit. Callers push real progress through
 * setProgress, which only ever raises the value.
 */
package com.mivinia.shougangtong.kit.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.mivinia.shougangtong.kit.R;

import io.rong.imkit.utilities.RongUtils;

public class LoadingProgressView extends View {
    private final static String TAG = LoadingProgressView.class.getSimpleName();
    /**
     * Progress on the 0..maxProgress scale. It is a float so the automatic 0.1 steps can build up
     * between whole percents.
     */
    private float progress = 0;

    private float radius;
    private float strokeWidth;
    private float dotRadius;

    private int viewWidth;
    private int viewHeight;
    /**
     * The limit is checked before the 0.1 is added, so the self-driven value stops at about 99.
     * Because of float build-up the last step may land slightly above 99, and only setProgress can
     * take it to 100.
     */
    private int animationLimit = 99;//自动增长的进度不超过这个值
    private int maxProgress = 100;

    private Paint trackPaint;
    private Paint progressPaint;
    private Paint dotPaint;
    private Paint textPaint;

    private RectF arcRect;

    public LoadingProgressView(Context context) {
        super(context);
        initPaints();
    }

    public LoadingProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LoadingProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        // The dp sizes are turned into pixels once here. measureSize and onDraw both depend on
        // these three values.
        strokeWidth = RongUtils.dip2px(4);
        radius = RongUtils.dip2px(82);
        dotRadius = RongUtils.dip2px(6);

        trackPaint = new Paint();
        trackPaint.setColor(getResources().getColor(R.color.rce_loading_data_bk));
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        int[] colors = new int[]{getResources().getColor(R.color.rce_loading_progress_initial), getResources().getColor(R.color.rce_loading_progress_terminal)};
        SweepGradient sweepGradient = new SweepGradient(viewWidth / 2, viewHeight / 2, colors, null);
        Matrix matrix = new Matrix();
        // The -90 degree rotation moves the gradient's seam from 3 o'clock to 12 o'clock, the same
        // start angle the arc uses in onDraw.
        matrix.setRotate(-90, viewWidth / 2, viewHeight / 2);
        sweepGradient.setLocalMatrix(matrix);
        progressPaint.setShader(sweepGradient);

        dotPaint = new Paint();
        dotPaint.setColor(getResources().getColor(R.color.rce_loading_data));
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.rce_loading_data));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(RongUtils.dip2px(28));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void initArcRect() {
        // The bounds are built only once, on the first draw, as a square with side 2 * radius
        // centred in the measured view. For example, a 340 px view with a 164 px radius gives a
        // length of 328, left = top = 6 and right = bottom = 334.
        if (arcRect == null) {
            arcRect = new RectF();
            int length = (int) (radius * 2);
            int left = (viewWidth - length) / 2;
            int top = (viewHeight - length) / 2;
            int right = left + length;
            int bottom = top + length;

            arcRect.set(left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        initArcRect();
        // Fraction of a full turn. For example, progress 25 of 100 gives 90 degrees.
        float sweepAngle = (progress / maxProgress) * 360;
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, trackPaint);
        canvas.drawArc(arcRect, -90, sweepAngle, false, progressPaint);
        // Puts the dot on the circle at the arc's end. The -90 shift makes 0 progress sit at the
        // top; a sweep of 90 gives angle 0, so x = centreX + radius and y = centreY (3 o'clock).
        canvas.drawCircle(viewWidth / 2 + radius * (float) Math.cos(Math.toRadians(sweepAngle - 90)), viewHeight / 2 + radius * (float) Math.sin(Math.toRadians(sweepAngle - 90)), dotRadius, dotPaint);

        // The int cast truncates, so a progress of 42.9 shows as "42%".
        String progressStr = (int) progress + "%";
        // Align.CENTER centres the text on x. y is the text baseline, pushed down by one stroke
        // width.
        canvas.drawText(progressStr, viewWidth / 2 + strokeWidth, viewHeight / 2 + strokeWidth, textPaint);

        // This makes the draw loop keep itself going: each draw below the limit schedules another
        // one 200 ms later. From 0 at 0.1 per step, reaching 99 takes about 990 draws, roughly 198
        // seconds.
        if (progress < animationLimit) {
            // 每0.2s进度增加0.1
            progress += (0.1);
            this.postInvalidateDelayed(200);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored for initArcRect and onDraw, which centre everything on these sizes.
        viewWidth = measureSize(widthMeasureSpec);
        viewHeight = measureSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private int measureSize(int measureSpec) {
        int size = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }

        // Outside EXACTLY mode the size is the diameter plus whichever part sticks out further
        // past the circle. With the defaults the dot (6 dp) is bigger than half the stroke (2 dp),
        // so the size is 2 * 82 + 2 * 6 = 176 dp.
        if (dotRadius > strokeWidth / 2) {
            return (int) (radius * 2 + (dotRadius * 2));
        }

        return (int) (radius * 2 + strokeWidth);
    }

    /**
     * 设置进度
     */
    public void setProgress(int currentProgress) {
        // Lower values are ignored; for example, 30 is dropped once the automatic growth has
        // reached 35.2. A value at or above animationLimit also ends the automatic growth on the
        // next draw.
        if (progress < currentProgress) {
            progress = currentProgress;
            invalidate();
        }
    }
}
