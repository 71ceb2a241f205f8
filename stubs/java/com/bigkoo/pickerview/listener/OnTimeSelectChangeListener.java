package com.bigkoo.pickerview.listener;

import java.util.Date;

/** Stand-in for Android-PickerView's time-changed listener (not served): called while the wheels turn. */
public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
