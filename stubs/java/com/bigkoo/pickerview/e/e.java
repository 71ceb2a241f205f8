package com.bigkoo.pickerview.e;

import android.view.View;

/** Stand-in for Android-PickerView's options-select listener (not served): the chosen index of each column. */
public interface e {
    void a(int options1, int options2, int options3, View v);
}
