package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.View;

/** Stand-in for Android-PickerView's time-picker builder (not served). */
public class TimePickerBuilder {

    private final Context context;
    private final com.bigkoo.pickerview.listener.OnTimeSelectListener selectListener;
    private com.bigkoo.pickerview.listener.OnTimeSelectChangeListener changeListener;
    private boolean[] type = {true, true, true, false, false, false};
    private boolean dialogMode;
    private View.OnClickListener cancelListener;

    public TimePickerBuilder(Context context, com.bigkoo.pickerview.listener.OnTimeSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    /** Listener told while the wheels turn. */
    public TimePickerBuilder setTimeSelectChangeListener(com.bigkoo.pickerview.listener.OnTimeSelectChangeListener listener) {
        this.changeListener = listener;
        return this;
    }

    /** Which wheels show: year, month, day, hour, minute, second. */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    /** Whether the picker is shown as a dialog. */
    public TimePickerBuilder isDialog(boolean dialog) {
        this.dialogMode = dialog;
        return this;
    }

    /** Listener told when cancel is pressed. */
    public TimePickerBuilder addOnCancelClickListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    /** Number of visible wheel rows (the platform wheel shows its own count). */
    public TimePickerBuilder setItemVisibleCount(int count) {
        return this;
    }

    /** Line spacing of the wheel rows (the platform wheel uses its own). */
    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        return this;
    }

    /** Whether the rows fade towards the top and bottom (the platform wheel keeps its own look). */
    public TimePickerBuilder isAlphaGradient(boolean alphaGradient) {
        return this;
    }

    public com.bigkoo.pickerview.view.TimePickerView build() {
        return new com.bigkoo.pickerview.view.TimePickerView(context, selectListener, changeListener, type, dialogMode, cancelListener);
    }
}
