/*
 * The constructor adds a centred ImageView and a hidden badge TextView at the top end, then styles
 * the badge through updateRemindStyle, which runs again whenever the type or circle flag changes.
 * Touches on the badge go to onRemindTouch, which acts only while canDrag() holds: the badge
 * follows the finger through translations, and on release it snaps back, or, if it was dropped
 * beyond 40 dp, it is hidden and the drag listener is told. setRemindVisible clears any
 * translation left over from a drag.
 */
package com.mivinia.shougangtong.kit.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One item of the bottom tab bar: the tab image with an unread badge at its top right corner.
 * The badge is a plain red dot (REMIND_NORMAL) or shows a count text (REMIND_TEXT, which may be
 * dragged away when dragging is allowed; REMIND_TEXT_DISDRAGGABLE, which never can).
 */
public class TabIndicatorItemView extends FrameLayout {

    public enum RemindType {
        REMIND_NORMAL,
        REMIND_TEXT,
        REMIND_TEXT_DISDRAGGABLE
    }

    /** Told when the user drags the badge away, i.e. asks to clear the unread state. */
    public interface RemindDragListener {
        void onRemindDragged();
    }

    private final ImageView indicatorView;
    private final TextView remindView;
    /**
     * Defaults to a text badge with dragging on, so a badge becomes draggable as soon as a drag
     * listener is set.
     */
    private RemindType remindType = RemindType.REMIND_TEXT;
    private boolean draggable = true;
    private boolean useCircle = true;
    private RemindDragListener remindDragListener;
    /**
     * Raw screen coordinates of ACTION_DOWN, the reference for the MOVE and UP events of the same
     * gesture.
     */
    private float downX;
    private float downY;

    public TabIndicatorItemView(Context context) {
        this(context, null);
    }

    public TabIndicatorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorView = new ImageView(context);
        addView(indicatorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        remindView = new TextView(context);
        remindView.setTextColor(Color.WHITE);
        remindView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        remindView.setGravity(Gravity.CENTER);
        remindView.setVisibility(View.GONE);
        // Stays GONE until setRemindVisible(true).
        addView(remindView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        remindView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onRemindTouch(event);
            }
        });
        updateRemindStyle();
    }

    public void setIndicatorImage(Drawable drawable) {
        indicatorView.setImageDrawable(drawable);
    }

    public void setRemindText(String text) {
        // A red-dot badge always gets empty text, whatever text is passed.
        remindView.setText(remindType == RemindType.REMIND_NORMAL ? "" : text);
    }

    public void setRemindVisible(boolean visible) {
        remindView.setTranslationX(0);
        remindView.setTranslationY(0);
        remindView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Switching to REMIND_NORMAL clears the text, and switching back does not restore it, so
     * setRemindText must be called again.
     */
    public void setRemindType(RemindType type) {
        this.remindType = type;
        if (type == RemindType.REMIND_NORMAL) {
            remindView.setText("");
        }
        updateRemindStyle();
    }

    /**
     * Affects only the text types; false turns the badge into a rounded pill with 4 dp side
     * padding, so longer counts widen it.
     */
    public void setUseCircleUnReadView(boolean useCircle) {
        this.useCircle = useCircle;
        updateRemindStyle();
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setRemindDragListener(RemindDragListener listener) {
        this.remindDragListener = listener;
    }

    private void updateRemindStyle() {
        // A new drawable is built on each call and replaces the previous background.
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        int size;
        if (remindType == RemindType.REMIND_NORMAL) {
            background.setShape(GradientDrawable.OVAL);
            size = dp(8);
            remindView.setPadding(0, 0, 0, 0);
            remindView.setMinWidth(size);
            remindView.setMinHeight(size);
        } else {
            // 16 dp minimum in both directions; with an oval shape, text wider than that stretches
            // the circle into an ellipse.
            size = dp(16);
            if (useCircle) {
                background.setShape(GradientDrawable.OVAL);
                remindView.setPadding(0, 0, 0, 0);
            } else {
                // A radius of half the minimum size gives round ends, e.g. 48 px at density 3.0
                // gives a 24 px radius.
                background.setCornerRadius(size / 2f);
                remindView.setPadding(dp(4), 0, dp(4), 0);
            }
            remindView.setMinWidth(size);
            remindView.setMinHeight(size);
        }
        remindView.setBackground(background);
    }

    /**
     * All three must hold; a dot badge, a REMIND_TEXT_DISDRAGGABLE badge, setDraggable(false) or a
     * missing listener each leave the touch unconsumed.
     */
    private boolean canDrag() {
        return draggable && remindType == RemindType.REMIND_TEXT && remindDragListener != null;
    }

    private boolean onRemindTouch(MotionEvent event) {
        if (!canDrag()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Stops the parent from taking over the gesture while the badge is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the down point in raw coordinates, so moving the
                // badge does not shift its own reference point.
                remindView.setTranslationX(event.getRawX() - downX);
                remindView.setTranslationY(event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                remindView.setTranslationX(0);
                remindView.setTranslationY(0);
                // Released far enough from where it started: the badge is dropped away.
                if (Math.hypot(dx, dy) > dp(40)) {
                    remindView.setVisibility(View.GONE);
                    remindDragListener.onRemindDragged();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only resets the position and never notifies the listener.
                remindView.setTranslationX(0);
                remindView.setTranslationY(0);
                return true;
            default:
                return false;
        }
    }

    /**
     * Converts dp to pixels for the current density, truncating any fraction.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
