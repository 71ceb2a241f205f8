/*
 * Draws a circular progress ring with an optional centered percentage. Colors, text size, ring
 * width, maximum, text visibility and style are read from the RoundProgressBar attributes in the
 * constructor and can be changed through setters. setProgress clamps the value and requests a
 * redraw, while the other setters take effect on the next draw. onDraw paints the background ring,
 * fills its inside once progress is above 0, draws an arc sweeping clockwise from the top in
 * proportion to progress over max, and then writes the percentage text.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import io.rongcloud.moment.R;

/**
 * 圆形进度条
 */
public class CircleProgressView extends View {
    private static final String TAG = CircleProgressView.class.getSimpleName();
    /**
     * 画笔
     */
    private        Paint paint               = new Paint();
    /**
     * 圆环的颜色
     */
    private        int   circleColor;
    /**
     * 圆环进度的颜色
     */
    private        int   circleProgressColor;
    /**
     * 中间进度百分比的字符串的颜色
     */
    private        int   textColor;
    /**
     * 中间进度百分比的字符串的字体
     */
    private        float textSize;
    /**
     * 圆环的宽度
     */
    private        float roundWidth;
    /**
     * 最大进度
     */
    private        int   max;
    /**
     * 当前进度
     */
    private        int   progress;
    /**
     * 是否显示中间进度
     */
    private        boolean textDisplayable;
    /**
     * 进度的风格，实心或者空心
     */
    private        int   progressStyle;
    /**
     * 不填充
     */
    public static final int STYLE_STROKE = 0;
    /**
     * 填充
     */
    public static final int STYLE_FILL   = 1;

    /**
     * 默认CircleProgressView
     * @param context Context
     */
    public CircleProgressView(Context context) {
        this(context, null);
    }

    /**
     * CircleProgressView
     * @param context Context
     * @param attrs 属性
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * CircleProgressView
     * @param context Context
     * @param attrs 属性
     * @param defStyle style
     */
    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);
        // Fallbacks when an attribute is absent: an opaque red ring, with green progress and green
        // text.
        circleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_RCBackgroundColor,
                0xFFFF0000);
        circleProgressColor = mTypedArray.getColor(
                R.styleable.RoundProgressBar_RCRoundProgressColor,
                0xFF00FF00);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_RCTextColor,
                0xFF00FF00);
        // The fallbacks of 15 and 5 are in pixels, since getDimension returns pixel values.
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_RCTextSize, 15);
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_RCRoundWidth, 5);
        // The default maximum of 100 makes progress equal to the percentage shown.
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_RCMax, 100);
        textDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_RCTextIsDisplayable,
                true);
        progressStyle = mTypedArray.getInt(R.styleable.RoundProgressBar_RCProgressStyle,
                STYLE_STROKE);
        mTypedArray.recycle();
    }

    /**
     * 获取圆环的颜色
     * @return 圆环的颜色
     */
    public int getCricleColor() {
        return circleColor;
    }

    /**
     * 设置圆环的颜色
     * @param cricleColor  圆环的颜色
     */
    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    /**
     * 获取圆环进度的颜色
     * @return 圆环进度的颜色
     */
    public int getCricleProgressColor() {
        return circleProgressColor;
    }

    /**
     * 设置圆环进度的颜色
     * @param cricleProgressColor  圆环进度的颜色
     */
    public void setCricleProgressColor(int cricleProgressColor) {
        this.circleProgressColor = cricleProgressColor;
    }

    /**
     * 获取进度百分比的字符串的颜色
     * @return 进度百分比的字符串的颜色
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * 设置进度百分比的字符串的颜色
     *
     * @param textColor  进度百分比的字符串的颜色
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 获取进度百分比的字符串的字体
     * @return 进度百分比的字符串的字体
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * 设置进度百分比的字符串的字体
     * @param textSize  进度百分比的字符串的字体
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * 获取圆环的宽度
     * @return 圆环的宽度
     */
    public float getRoundWidth() {
        return roundWidth;
    }

    /**
     * 设置圆环的宽度
     * @param roundWidth  圆环的宽度
     */
    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    /**
     * 获取最大进度
     * @return 最大进度
     */
    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置最大进度。
     * @param max 最大值
     */
    public synchronized void setMax(int max) {
        // Rejects a negative maximum. Unlike setProgress, this does not redraw, so the new maximum
        // shows at the next invalidate.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取当前进度
     * @return 当前进度
     */
    public int getProgress() {
        return progress;
    }

    /**
     * 设置当前进度
     * @param progress 当前进度
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped, e.g. setProgress(150) with max 100 stores 100.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            // postInvalidate schedules the redraw on the UI thread, so progress can be set from a
            // background thread.
            postInvalidate();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Geometry is derived from the width alone, centered at (width/2, width/2). For example,
        // width 100 and roundWidth 10 give outerRadius 45, so the stroke is centered 45 from the
        // middle and covers 40 to 50; innerRadius is 40.
        int centre = getWidth() / 2;
        // 半径
        int outerRadius = (int) (centre - (roundWidth / 2));
        //半径
        int innerRadius = (int) (centre - roundWidth);
        /*
         * 画最外层的大圆环
         */
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(circleColor);
        paint.setStrokeWidth(roundWidth);
        canvas.drawCircle(centre, centre, outerRadius, paint);
        // Once progress is above 0, the area inside the ring is filled with the ring color up to
        // the stroke's inner edge. Anti-aliasing switched on here stays on for all later draws,
        // because the paint is a shared field.
        if (progress > 0) {
            paint.setColor(circleColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            canvas.drawCircle(centre, centre, innerRadius, paint);
        }
        paint.setStrokeWidth(roundWidth);
        paint.setColor(circleProgressColor);
        // The arc bounds lie on the ring's stroke center line, so the progress stroke overlays the
        // background ring exactly.
        RectF oval = new RectF(centre - outerRadius, centre - outerRadius, centre + outerRadius,
                centre + outerRadius); // 用于定义的圆弧的形状和大小的界限

        // Progress 33 of max 200 gives 16.5, which is truncated to 16%.
        int percent = (int) (((float) progress / (float) max) * 100);  // 中间的进度百分比，先转换成float在进行除法运算，不然都为0
        switch (progressStyle) {
            case STYLE_STROKE:
                // A start angle of -90 is the top of the circle and each percent is 3.6 degrees,
                // so 25% sweeps 90 degrees clockwise.
                paint.setStyle(Paint.Style.STROKE);
                // 根据进度画圆弧
                canvas.drawArc(oval, -90, percent * 3.6f, false, paint);
                break;
            case STYLE_FILL:
                // FILL_AND_STROKE with useCenter true draws a filled pie slice instead of a stroke
                // arc, and it is skipped at zero progress.
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0) {
                    // 根据进度画圆弧
                    canvas.drawArc(oval, -90, percent * 3.6f, true, paint);
                }
                break;
            default:
                break;
        }

        // 画进度百分比
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
        // The text is centered horizontally by its measured width; adding half the text size to
        // the baseline roughly centers it vertically.
        float textWidth = paint.measureText(percent + "%"); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        // No text is drawn at 0%, which covers zero progress and any progress below 1% of max.
        if (textDisplayable && percent != 0) {
            canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2,
                    paint); // 画出进度百分比
        }

    }


}
