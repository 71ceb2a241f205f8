/*
 * Draws a circular loading indicator: a background ring, a filled inner disc once progress is
 * above zero, a progress arc or pie wedge, and a centred percentage label. The constructor reads
 * colours, sizes, maximum and style from the RoundProgressBar styleable attributes. setProgress
 * clamps the value and schedules a redraw, and onDraw turns progress/max into a whole percent that
 * drives both the arc sweep and the label. The colour, width and size setters only store their
 * values, so changes show on the next redraw.
 */
package com.mivinia.shougangtong.kit.ui.preview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.mivinia.shougangtong.kit.R;

/**
 *图片查看时，点击查看原图显示加载时的进度圆圈
 */
public class CircleProgressView extends View {

    private static final String TAG = CircleProgressView.class.getSimpleName();
    private Paint paint;
    /**
     * Stroke width of the rings in pixels; onDraw also uses it to inset the radius of the inner
     * disc.
     */
    private float roundWidth;
    private int max;
    /**
     * 是否显示中间的进度
     */

    private boolean textIsDisplayable;

    /**
     * Values for progressStyle: 0 draws an open arc along the ring, 1 draws a filled wedge from
     * the centre.
     */
    public final static int STYLE_STROKE = 0;
    public final static int STYLE_FILL = 1;
    private int progress;
    private int cricleColor;
    private int cricleProgressColor;
    private int textColor;
    private float textSize;


    public int getCricleColor() {
        return cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public synchronized int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    private int progressStyle;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();

        // Fallback defaults apply to any attribute absent from the XML; the getDimension defaults
        // of 15 and 5 are raw pixels, not dp. The TypedArray must be recycled once it has been
        // read, as done below.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        //获取自定义属性和默认值
        cricleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_RCBackgroundColor, Color.RED);//0xFFFF0000
        cricleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_RCRoundProgressColor, Color.GREEN);//0xFF00FF00
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_RCTextColor, Color.GREEN);
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_RCTextSize, 15);
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_RCRoundWidth, 5);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_RCMax, 100);
        textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_RCTextIsDisplayable, true);
        progressStyle = mTypedArray.getInt(R.styleable.RoundProgressBar_RCProgressStyle, 0);

        mTypedArray.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Only the width fixes the geometry, so the view is assumed square; a taller view leaves
        // the circle in its top part.
        int centre = getWidth() / 2; //获取圆心的x坐标
        float smallRadius = roundWidth;
        // The ring stroke is centred on bigRadius so its outer edge touches the view edge; e.g.
        // width 200 and roundWidth 5 give centre 100, bigRadius 97 and cricleRadius 95.
        int bigRadius = (int) (centre - roundWidth / 2);
        int cricleRadius = (int) (centre - smallRadius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(cricleColor);
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        //画出背景圆环
        canvas.drawCircle(centre, centre, bigRadius, paint); //画出圆环


        // Once loading has begun, the inside of the ring is filled with the background colour;
        // anti-aliasing is only switched on from this point.
        if (progress > 0) {
            paint.setColor(cricleColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            canvas.drawCircle(centre, centre, cricleRadius, paint); //背景圆
        }
        /**
         * 画圆弧 ，画圆环的进度
         */

        //设置进度是实心还是空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setColor(cricleProgressColor);  //设置进度的颜色
        // The arc uses the same bounds as the background ring, so a stroked arc lies exactly over
        // the ring.
        RectF oval = new RectF(centre - bigRadius, centre - bigRadius, centre
                + bigRadius, centre + bigRadius);  //用于定义的圆弧的形状和大小的界限

        // Float division keeps the fraction, e.g. progress 30 of max 120 gives 25, a 90 degree
        // sweep from twelve o'clock; the result is truncated, so 199 of 200 shows 99.
        int percent = (int) ((float) progress / max * 100); //中间的进度百分比，先转换成float在进行除法运算
        switch (progressStyle) {
            case STYLE_STROKE: {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(oval, -90, percent * 3.6f, false, paint);  //根据进度画圆弧 ,以-90度为角的起点(12点钟位置),顺时针方向画 //当设置true的时候，画的弧会充满整个圆心
                break;
            }
            case STYLE_FILL: {
                // The filled style passes useCenter true, which draws a pie wedge from the centre
                // instead of a band.
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0)
                    canvas.drawArc(oval, -90, 3.6f * percent, true, paint);  //根据进度画圆弧 ,以-90度为角的起点(12点钟位置),顺时针方向画 //当设置true的时候，画的弧会充满整个圆心
                break;
            }
        }

        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体
        // Placing the baseline at the centre plus half the text size roughly centres the digits
        // vertically; the label is skipped at 0 percent.
        float textWidth = paint.measureText(percent + "%"); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        if (textIsDisplayable && percent != 0) {
            canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint); //画出进度百分比
        }
    }

    /**
     * 设置环形底图的颜色
     *
     * @param cricleColor
     */
    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    /**
     * 设置环形进度条颜色
     *
     * @param cricleProgressColor
     */
    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }


    /**
     * 设置进度最大值
     *
     * @param max
     */
    public synchronized void setMax(int max) {
        // Only negative values are rejected; no redraw is requested, so a new max shows once
        // setProgress or another redraw runs.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 设置进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // Negative values throw; values above max are stored as max, e.g. 150 with max 100 keeps
        // 100. postInvalidate may be called from any thread.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * 设置进度宽度
     *
     * @param roundWidth
     */
    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    /**
     * 设置进度内字体颜色
     *
     * @param textColor
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 设置进度内字体大小
     *
     * @param textSize
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
