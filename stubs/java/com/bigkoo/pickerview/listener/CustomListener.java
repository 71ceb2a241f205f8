package com.bigkoo.pickerview.listener;

import android.view.View;

/** Stand-in for Android-PickerView's custom-layout listener (not served): gets the picker's content view. */
public interface CustomListener {
    void customLayout(View v);
}
