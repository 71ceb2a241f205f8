/*
 * A Runnable whose create method takes a view, a SelectTextHelper, a position and a UIMessage and
 * returns another SelectTextRunnable.
 */
package com.mivinia.shougangtong.kit.ui.chat.adapter;

import android.view.View;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.selecttext.SelectTextHelper;

public interface SelectTextRunnable extends Runnable {
    SelectTextRunnable create(View mView, SelectTextHelper mSelectToHelper, int mPos, UIMessage mMessage);
}
