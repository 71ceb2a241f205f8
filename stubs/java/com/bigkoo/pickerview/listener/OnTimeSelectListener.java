package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Stand-in for Android-PickerView's time-select listener (not served): called on confirm. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
