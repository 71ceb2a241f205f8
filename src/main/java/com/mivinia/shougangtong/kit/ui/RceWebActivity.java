/*
 * The back key closes this web screen at once and is not passed to the base class; every other key
 * goes to the base handler.
 */
package com.mivinia.shougangtong.kit.ui;

import android.view.KeyEvent;

import com.mivinia.shougangtong.kit.RceWebBaseActivity;

public class RceWebActivity extends RceWebBaseActivity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
