/*
 * Replaces the sight plugin's icon with this module's selector. When asked for the icon, it also
 * stores the given context in the inherited context field.
 */
package com.mivinia.shougangtong.kit.ui.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.mivinia.shougangtong.kit.R;

import io.rong.sight.SightPlugin;

public class SightRecordPlugin extends SightPlugin {
    @Override
    public Drawable obtainDrawable(Context context) {
        this.context = context;
        return ContextCompat.getDrawable(context, R.drawable.rc_ic_sight_selector);
    }
}
