/*
 * A vertical index strip of the letters A to Z plus "#". It draws the letters evenly spaced and
 * maps a touch's y position to a letter. As the finger moves, it tells a listener and shows the
 * letter in a hint TextView; lifting the finger clears the highlight and hides the hint.
 */
package com.mivinia.shougangtong.kit.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 导航
 */
public class SideBar extends View {
    /**
     * Shared by every instance. Its length sets both the row height in onDraw and the touch
     * mapping in dispatchTouchEvent.
     */
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * -1 means no letter is highlighted.
     */
    private int selectedIndex = -1; //已选的字母的 index
    private Paint paint = new Paint(); //画笔
    private TouchingLetterListener touchingLetterListener; //字母更改监听器
    private TextView letterHintView; //字母提示框

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldSelectedIndex = selectedIndex;
        TouchingLetterListener listener = touchingLetterListener;
        // With a height of 540 and 27 letters, y = 45 gives 45 / 540 * 27 = 2.25, which truncates
        // to 2, "C". The cast truncates toward zero, so a touch just above the top still maps to 0
        // ("A"). Touches further above or below fall outside 0..26 and are ignored below.
        int newSelectedIndex = (int) (y / getHeight() * letters.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
                //up 时背景设为透明。并且需要恢复已选符号以及提示框为消失。
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                selectedIndex = -1;
                invalidate();
                if (letterHintView != null) {
                    letterHintView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                //其他时候，仅当新选的字母的 index 与已选的不同时，执行计算。
                if (oldSelectedIndex != newSelectedIndex) {
                    if (newSelectedIndex >= 0 && newSelectedIndex < letters.length) {
                        //移动到导航字母上时执行监听器的方法
                        if (null != listener) {
                            listener.onTouchingLetterChanged(letters[newSelectedIndex]);
                        }
                        //移动到导航字母时，显示并且改变提示框中的字母
                        if (null != letterHintView) {
                            letterHintView.setText(letters[newSelectedIndex]);
                            letterHintView.setVisibility(View.VISIBLE);
                        }

                        //已选的字母设置为当前活动的字母。
                        selectedIndex = newSelectedIndex;
                        //刷新视图
                        invalidate();
                    }
                }
                break;
        }
        // Every event is consumed, including ACTION_DOWN, so the rest of the gesture keeps coming
        // to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //父类 View 的 onDraw 方法
        super.onDraw(canvas);

        //视图的高度和宽度
        int viewHeight = getHeight(); //view的高度
        int viewWidth = getWidth(); //view的宽度

        // Integer division leaves spare pixels at the bottom. For example, 540 / 27 = 20 px per
        // row.
        int letterHeight = viewHeight / letters.length; //每一个字母的高度

        //循环画出每一个字母
        for (int i = 0; i < letters.length; i++) {
            // The paint is reset at the end of each pass, so colour, typeface, anti-aliasing and
            // size all have to be set again for every letter.
            paint.setColor(Color.rgb(0, 122, 255));
            //设置字体为默认的字体，并且是粗体。Typeface 字体样式的意思。
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            //抗锯齿
            paint.setAntiAlias(true);
            paint.setTextSize(30); //字号

            //高亮被选中的字母以及不一样的字体颜色
            if (i == selectedIndex) {
                // The selected letter is drawn in white with fake bold; the rest use the blue set
                // above.
                paint.setColor(Color.parseColor("#FFFFFF")); //改变字体颜色
                paint.setFakeBoldText(true); //模拟加粗
            }

            //字母x坐标
            float x = (viewWidth / 2) - (paint.measureText(letters[i]) / 2);
            //字母y坐标
            float y = letterHeight * i + letterHeight;
            //画出字母
            canvas.drawText(letters[i], x, y, paint);
            //重置画笔
            paint.reset();
        }
    }

    /**
     * 字母改变监听器。
     */
    public void setOnTouchingLetterChangedListener(TouchingLetterListener listener) {
        this.touchingLetterListener = listener;
    }

    /**
     * 设置字母提示框
     *
     * @param textView 提示框
     */
    public void setTextView(TextView textView) {
        this.letterHintView = textView;
    }

    /**
     * 字母改变时的监听器。
     */
    public interface TouchingLetterListener {
        void onTouchingLetterChanged(String letter);
    }
}
