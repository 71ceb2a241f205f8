/*
 * Draws 27 index labels stacked evenly down the view and turns touches into label selections.
 * onTouchEvent maps the touch y to a slot, stores it in selectedIndex and notifies only when the
 * slot changes. onDraw reads selectedIndex to highlight that label. Lifting or cancelling the
 * touch clears the highlight without a callback.
 */
package cn.rongcloud.widget.dlsidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A-Z index bar. A touch at height y selects letter y / height * letters.length; each
 * change of the touched letter is reported once to the listener, which scrolls its list there.
 */
public class DLSideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    /**
     * 26 letters plus "#", so the view's height divides into 27 equal slots.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no label is highlighted; it also makes the first touch of a gesture always report,
     * since no slot equals -1.
     */
    private int selectedIndex = -1;

    public DLSideBar(Context context) {
        super(context);
    }

    public DLSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With height 540 and y 100 this gives 100 / 540 * 27 = 5.0, slot 5, "F". The cast
        // truncates toward zero, so a y up to one slot above the top still maps to slot 0. Farther
        // values fall outside 0..26 and are ignored below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedIndex = -1;
                invalidate();
                break;
            default:
                if (index != selectedIndex && index >= 0 && index < LETTERS.length) {
                    selectedIndex = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
        }
        // Always consuming the event keeps the move and up events of the gesture coming to this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float letterHeight = (float) getHeight() / LETTERS.length;
        // Text fills 80% of a slot but never exceeds 12sp, so a tall bar keeps small labels.
        paint.setTextSize(Math.min(letterHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selectedIndex ? 0xFF0099FF : 0xFF666666);
            float x = (getWidth() - paint.measureText(LETTERS[i])) / 2f;
            // The baseline sits 20% of a slot above the slot's bottom: with 20px slots, label i is
            // drawn at 20 * (i + 1) - 4.
            canvas.drawText(LETTERS[i], x, letterHeight * (i + 1) - letterHeight * 0.2f, paint);
        }
    }
}
