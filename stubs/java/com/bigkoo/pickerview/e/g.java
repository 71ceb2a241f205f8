package com.bigkoo.pickerview.e;

import android.view.View;

import java.util.Date;

/** Stand-in for Android-PickerView's time-select listener (not served): called on confirm. */
public interface g {
    void a(Date date, View v);
}
