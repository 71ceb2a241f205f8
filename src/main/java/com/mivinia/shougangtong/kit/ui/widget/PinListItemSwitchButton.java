/*
 * A list row that pairs a title with a PinSwitchButton. The title is read from the
 * rce_swb_list_item styleable attributes. Check state and the change listener are passed straight
 * through to the inner switch.
 */
package com.mivinia.shougangtong.kit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;

public class PinListItemSwitchButton extends LinearLayout {
    private PinSwitchButton switchButton;

    public PinListItemSwitchButton(Context context) {
        super(context);
        // Without attributes, the title keeps whatever the inflated layout gives it.
        initView(null);
    }

    public PinListItemSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Inflating with this view as the root attaches the children directly, so the findViewById
        // calls below resolve on this view.
        LinearLayout.inflate(getContext(), R.layout.rce_pin_switch_button_list_item, this);
        switchButton = findViewById(R.id.switch_button);
        TextView tvTitle = findViewById(R.id.tv_title);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.rce_swb_list_item);
            tvTitle.setText(typedArray.getText(R.styleable.rce_swb_list_item_swb_list_item_title));
            // Recycling has to come after the title is read, because a recycled TypedArray must
            // not be used again.
            typedArray.recycle();
        }
    }

    public boolean isChecked() {
        return switchButton.isChecked();
    }

    public void setChecked(boolean checked) {
        switchButton.setChecked(checked);
    }

    public void setCheckedImmediately(boolean checked) {
        switchButton.setCheckedImmediately(checked);
    }

    public void setSwitchButtonChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        switchButton.setOnCheckedChangeListener(listener);
    }

}
