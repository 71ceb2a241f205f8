package com.bigkoo.pickerview.e;

import android.view.View;

/** Stand-in for Android-PickerView's custom-layout listener (not served): gets the picker's content view. */
public interface a {
    void a(View v);
}
