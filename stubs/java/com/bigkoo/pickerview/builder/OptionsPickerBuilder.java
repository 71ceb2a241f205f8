package com.bigkoo.pickerview.builder;

import android.content.Context;

/** Stand-in for Android-PickerView's options-picker builder (not served). */
public class OptionsPickerBuilder {

    private final Context context;
    private final com.bigkoo.pickerview.listener.OnOptionsSelectListener selectListener;
    private com.bigkoo.pickerview.listener.CustomListener customListener;

    public OptionsPickerBuilder(Context context, com.bigkoo.pickerview.listener.OnOptionsSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    /**
     * Custom layout: the stand-in builds its own panel (cancel / confirm bar over the wheels) and hands it to
     * the listener, so the layout id is not inflated.
     */
    public OptionsPickerBuilder setLayoutRes(int layoutRes, com.bigkoo.pickerview.listener.CustomListener listener) {
        this.customListener = listener;
        return this;
    }

    public <T> com.bigkoo.pickerview.view.OptionsPickerView<T> build() {
        return new com.bigkoo.pickerview.view.OptionsPickerView<>(context, selectListener, customListener);
    }
}
