package cn.rongcloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Settings row with a title (attribute swb_list_item_title) and a SwitchButton at the end; the
 * checked state and the listeners are forwarded to the switch.
 */
public class ListItemSwitchButton extends LinearLayout {

    private final TextView titleView;
    private final SwitchButton switchButton;

    public ListItemSwitchButton(Context context) {
        this(context, null);
    }

    public ListItemSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        setPadding(padding, (int) (8 * density), padding, (int) (8 * density));
        setMinimumHeight((int) (48 * density));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xFF262626);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchButton = new SwitchButton(context);
        addView(switchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("swb_list_item_title".equals(name) || "item_title".equals(name)) {
                    int res = attrs.getAttributeResourceValue(i, 0);
                    titleView.setText(res != 0 ? getResources().getText(res) : attrs.getAttributeValue(i));
                }
            }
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

    public void setSwitchButtonClickListener(View.OnClickListener listener) {
        switchButton.setOnClickListener(listener);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        switchButton.setClickable(clickable);
    }
}
