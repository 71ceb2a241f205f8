package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android-PickerView's options picker (not served): up to three independent wheels of items;
 * confirm hands the chosen index of each to the select listener.
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final com.bigkoo.pickerview.listener.OnOptionsSelectListener selectListener;
    /**
     * The wheels are platform NumberPicker widgets, while Android-PickerView draws its own wheel
     * views, so their look and row count follow the platform.
     */
    private final NumberPicker[] pickers = new NumberPicker[3];

    public OptionsPickerView(Context context, com.bigkoo.pickerview.listener.OnOptionsSelectListener selectListener, com.bigkoo.pickerview.listener.CustomListener customListener) {
        super(context, null);
        this.selectListener = selectListener;
        for (int i = 0; i < 3; i++) {
            pickers[i] = addWheel();
            pickers[i].setVisibility(View.GONE);
        }
        // The custom listener gets this stub's own panel holding the wheels. The library instead
        // hands it the view inflated from the layout resource.
        if (customListener != null) customListener.customLayout(container);
    }

    /** Sets the items of the three wheels (a null list hides its wheel). */
    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        List<List<T>> lists = new ArrayList<>();
        lists.add(options1);
        lists.add(options2);
        lists.add(options3);
        for (int i = 0; i < 3; i++) {
            List<T> items = lists.get(i);
            NumberPicker p = pickers[i];
            if (items == null || items.isEmpty()) {
                p.setVisibility(View.GONE);
                continue;
            }
            String[] labels = new String[items.size()];
            for (int j = 0; j < labels.length; j++) labels[j] = String.valueOf(items.get(j));
            p.setDisplayedValues(null);
            p.setMinValue(0);
            p.setMaxValue(labels.length - 1);
            p.setDisplayedValues(labels);
            p.setVisibility(View.VISIBLE);
        }
    }

    /** Selects an index on each wheel. */
    public void setSelectOptions(int option1, int option2, int option3) {
        int[] values = {option1, option2, option3};
        for (int i = 0; i < 3; i++) {
            NumberPicker p = pickers[i];
            if (values[i] >= p.getMinValue() && values[i] <= p.getMaxValue()) p.setValue(values[i]);
        }
    }

    @Override
    protected void onConfirm(View v) {
        if (selectListener != null) selectListener.onOptionsSelect(pickers[0].getValue(), pickers[1].getValue(), pickers[2].getValue(), v);
    }
}
