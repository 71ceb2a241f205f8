/*
 * Switch whose setCheckedImmediately changes the state and then snaps the thumb and track
 * drawables to it, so no transition is shown.
 */
package cn.rongcloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch. setCheckedImmediately sets the state without the thumb animation.
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }
}
