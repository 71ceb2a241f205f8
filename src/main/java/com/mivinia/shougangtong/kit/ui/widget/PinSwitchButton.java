package com.mivinia.shougangtong.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.rongcloud.widget.SwitchButton;

/**
 * The switch of pin setting rows; the shared switch button under the name the pin layouts use.
 */
public class PinSwitchButton extends SwitchButton {

    public PinSwitchButton(Context context) {
        super(context);
    }

    public PinSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
