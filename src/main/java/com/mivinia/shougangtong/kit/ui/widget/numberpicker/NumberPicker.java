package com.mivinia.shougangtong.kit.ui.widget.numberpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

/**
 * The picker wheel of NumberPickerDialog: the platform wheel with separate size and colour for the
 * selected value (the centre text) and for the other values, all given as resource ids.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private EditText selectedText() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }

    public void setSelectedTextSize(int dimenResId) {
        EditText text = selectedText();
        if (text != null) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimenResId));
        }
    }

    public void setSelectedTextColorResource(int colorResId) {
        EditText text = selectedText();
        if (text != null) {
            text.setTextColor(ContextCompat.getColor(getContext(), colorResId));
        }
    }

    public void setTextSize(int dimenResId) {
        super.setTextSize(getResources().getDimension(dimenResId));
    }

    public void setTextColorResource(int colorResId) {
        super.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    /**
     * The platform wheel takes no divider colour: a transparent divider is drawn as one of no
     * height.
     */
    public void setDividerColor(int color) {
        if (Color.alpha(color) == 0) {
            setSelectionDividerHeight(0);
        }
    }

    public void setFadingEdgeEnabled(boolean enabled) {
        setVerticalFadingEdgeEnabled(enabled);
    }
}
