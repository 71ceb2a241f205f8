package com.bigkoo.pickerview.e;

import java.util.Date;

/** Stand-in for Android-PickerView's time-changed listener (not served): called while the wheels turn. */
public interface f {
    void a(Date date);
}
