/*
 * Keeps the behavior of DestructPlugin and changes only its icon, returning the fire selector
 * drawable from this module's resources.
 */
package com.mivinia.shougangtong.kit.ui.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.mivinia.shougangtong.kit.R;

import io.rong.imkit.plugin.DestructPlugin;

public class BurnMessagePlugin extends DestructPlugin {

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_ext_plugin_fire_selector);
    }
}
