/*
 * A Runnable whose create method returns another HelperRunnable built from a SelectTextHelper.
 */
package com.mivinia.shougangtong.kit.ui.chat.adapter;

import io.rong.imkit.widget.selecttext.SelectTextHelper;

public interface HelperRunnable extends Runnable {
    HelperRunnable create(SelectTextHelper mSelectToHelper);
}
