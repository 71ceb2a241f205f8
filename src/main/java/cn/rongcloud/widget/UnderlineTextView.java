/*
 * Text view that, after drawing its text, paints a 2dp bar across its full width at the bottom
 * edge, in the current text colour, while the underline visibility is VISIBLE.
 */
package cn.rongcloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Tab label that draws a bar under its text while the underline is VISIBLE.
 */
public class UnderlineTextView extends AppCompatTextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts as GONE; INVISIBLE and GONE both mean no bar is drawn.
     */
    private int underlineVisibility = View.GONE;

    public UnderlineTextView(Context context) {
        super(context);
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUnderlineVisibility(int visibility) {
        underlineVisibility = visibility;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (underlineVisibility == View.VISIBLE) {
            // Reading the colour on each draw lets the bar follow state-dependent text colours.
            paint.setColor(getCurrentTextColor());
            float height = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(0, getHeight() - height, getWidth(), getHeight(), paint);
        }
    }
}
