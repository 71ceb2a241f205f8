package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for Android-PickerView's time picker (not served): one wheel for each field switched on
 * (year, month, day, hour, minute, second); confirm hands the chosen time to the select listener.
 */
public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final com.bigkoo.pickerview.listener.OnTimeSelectListener selectListener;
    private final com.bigkoo.pickerview.listener.OnTimeSelectChangeListener changeListener;
    private final boolean dialogMode;
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final Calendar calendar = Calendar.getInstance();

    public TimePickerView(Context context, com.bigkoo.pickerview.listener.OnTimeSelectListener selectListener, com.bigkoo.pickerview.listener.OnTimeSelectChangeListener changeListener,
             boolean[] type, boolean dialogMode, View.OnClickListener cancelListener) {
        super(context, cancelListener);
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        this.dialogMode = dialogMode;
        calendar.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < FIELDS.length; i++) {
            if (type == null || i >= type.length || !type[i]) {
                if (i == 5) calendar.set(Calendar.SECOND, 0);
                continue;
            }
            final int field = FIELDS[i];
            NumberPicker p = addWheel();
            pickers[i] = p;
            p.setOnValueChangedListener((picker, oldVal, newVal) -> {
                calendar.set(field, field == Calendar.MONTH ? newVal - 1 : newVal);
                updateRanges();
                if (this.changeListener != null) this.changeListener.onTimeSelectChanged(calendar.getTime());
            });
        }
        updateRanges();
    }

    private void updateRanges() {
        int year = calendar.get(Calendar.YEAR);
        // The year wheel spans 100 years either side of the shown year and moves with it;
        // Android-PickerView defaults to a fixed range from 1900 to 2100.
        setRange(0, year - 100, year + 100, year);
        setRange(1, 1, 12, calendar.get(Calendar.MONTH) + 1);
        setRange(2, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        setRange(3, 0, 23, calendar.get(Calendar.HOUR_OF_DAY));
        setRange(4, 0, 59, calendar.get(Calendar.MINUTE));
        setRange(5, 0, 59, calendar.get(Calendar.SECOND));
    }

    private void setRange(int index, int min, int max, int value) {
        NumberPicker p = pickers[index];
        if (p == null) return;
        if (p.getMaxValue() < min) {
            p.setMaxValue(max);
            p.setMinValue(min);
        } else {
            p.setMinValue(min);
            p.setMaxValue(max);
        }
        p.setValue(value);
    }

    @Override
    protected void onConfirm(View v) {
        if (selectListener != null) selectListener.onTimeSelect(calendar.getTime(), v);
    }

    /** The dialog the picker is shown in, when it was built as a dialog; else null. */
    public Dialog getDialog() {
        return dialogMode ? dialog : null;
    }

    /** The picker's content panel (its layout params are FrameLayout ones). */
    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    /** Shows the picker; v is handed back to the select listener. */
    public void show(View v) {
        clickedView = v;
        show();
    }

}
