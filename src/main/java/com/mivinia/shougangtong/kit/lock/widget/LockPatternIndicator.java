package com.mivinia.shougangtong.kit.lock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mivinia.shougangtong.kit.R;

import java.util.List;

/**
 * Small 3x3 preview above the pattern board: the cells of the first drawing are filled, so the
 * user can repeat it to confirm.
 */
public class LockPatternIndicator extends View {

    private final boolean[] marked = new boolean[9];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor;
    private final int markedColor;
    private final float dotSpacing;

    public LockPatternIndicator(Context context) {
        this(context, null);
    }

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalColor = ContextCompat.getColor(context, R.color.rce_lock_grey_a5a5a5);
        markedColor = ContextCompat.getColor(context, R.color.color_primary);
        dotSpacing = 14 * getResources().getDisplayMetrics().density;
    }

    public void setDefaultIndicator() {
        for (int i = 0; i < marked.length; i++) {
            marked[i] = false;
        }
        invalidate();
    }

    public void setIndicator(List<LockPatternView.Cell> pattern) {
        setDefaultIndicator();
        for (LockPatternView.Cell cell : pattern) {
            marked[cell.getIndex()] = true;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (dotSpacing * 3);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = (getWidth() - dotSpacing * 3) / 2;
        float top = (getHeight() - dotSpacing * 3) / 2;
        float radius = dotSpacing / 4;
        for (int i = 0; i < 9; i++) {
            float cx = left + dotSpacing * (i % 3 + 0.5f);
            float cy = top + dotSpacing * (i / 3 + 0.5f);
            if (marked[i]) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(markedColor);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(normalColor);
            }
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
