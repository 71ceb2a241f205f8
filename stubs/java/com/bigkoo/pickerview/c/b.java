package com.bigkoo.pickerview.c;

import android.content.Context;
import android.view.View;

/** Stand-in for Android-PickerView's time-picker builder (not served). */
public class b {

    private final Context context;
    private final com.bigkoo.pickerview.listener.OnTimeSelectListener selectListener;
    private com.bigkoo.pickerview.listener.OnTimeSelectChangeListener changeListener;
    private boolean[] type = {true, true, true, false, false, false};
    private boolean dialogMode;
    private View.OnClickListener cancelListener;

    public b(Context context, com.bigkoo.pickerview.listener.OnTimeSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    /** Listener told while the wheels turn. */
    public b a(com.bigkoo.pickerview.listener.OnTimeSelectChangeListener listener) {
        this.changeListener = listener;
        return this;
    }

    /** Which wheels show: year, month, day, hour, minute, second. */
    public b a(boolean[] type) {
        this.type = type;
        return this;
    }

    /** Whether the picker is shown as a dialog. */
    public b d(boolean dialog) {
        this.dialogMode = dialog;
        return this;
    }

    /** Listener told when cancel is pressed. */
    public b a(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    /** Number of visible wheel rows (the platform wheel shows its own count). */
    public b g(int count) {
        return this;
    }

    /** Line spacing of the wheel rows (the platform wheel uses its own). */
    public b a(float multiplier) {
        return this;
    }

    /** Whether only the centre row shows its unit label (the platform wheel has none). */
    public b a(boolean centerLabelOnly) {
        return this;
    }

    public com.bigkoo.pickerview.view.TimePickerView a() {
        return new com.bigkoo.pickerview.view.TimePickerView(context, selectListener, changeListener, type, dialogMode, cancelListener);
    }
}
