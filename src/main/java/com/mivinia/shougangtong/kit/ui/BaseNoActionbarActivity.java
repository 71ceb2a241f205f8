/*
 * Bare activity without the shared bar frame. It only wraps its context through
 * RongConfigurationManager and colours the status bar on creation.
 */
package com.mivinia.shougangtong.kit.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.kit.R;

import io.rong.imkit.RongConfigurationManager;

public class BaseNoActionbarActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).autoStatusBarDarkModeEnable(true).init();
        // With a skin applied, the status bar takes the skin's title background colour; otherwise
        // it is plain white. The ImmersionBar call above enables automatic dark icons in both
        // cases.
        if (SessionStore.getInstance().isSkinApplied()) {
            ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(skin.support.content.res.SkinCompatResources.getColor(BaseNoActionbarActivity.this, R.color.base_title_bg_color)).init();
        } else {
            ImmersionBar.with(this).fitsSystemWindows(true).statusBarColorInt(getResources().getColor(R.color.white)).init();
        }

    }
}
