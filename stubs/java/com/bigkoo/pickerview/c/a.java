package com.bigkoo.pickerview.c;

import android.content.Context;

/** Stand-in for Android-PickerView's options-picker builder (not served). */
public class a {

    private final Context context;
    private final com.bigkoo.pickerview.listener.OnOptionsSelectListener selectListener;
    private com.bigkoo.pickerview.listener.CustomListener customListener;

    public a(Context context, com.bigkoo.pickerview.listener.OnOptionsSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    /**
     * Custom layout: the stand-in builds its own panel (cancel / confirm bar over the wheels) and hands it to
     * the listener, so the layout id is not inflated.
     */
    public a a(int layoutRes, com.bigkoo.pickerview.listener.CustomListener listener) {
        this.customListener = listener;
        return this;
    }

    public <T> com.bigkoo.pickerview.view.OptionsPickerView<T> a() {
        return new com.bigkoo.pickerview.view.OptionsPickerView<>(context, selectListener, customListener);
    }
}
