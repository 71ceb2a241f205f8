// Stand-in for the IM UI kit's DestructPlugin: switches the input bar to burn-after-reading mode and back.
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;

public class DestructPlugin implements IPluginModule {
    public Drawable obtainDrawable(Context context) { return context.getResources().getDrawable(android.R.drawable.ic_lock_idle_lock); }

    public String obtainTitle(Context context) { return context.getString(io.rong.imkit.R.string.la_burn); }

    public void onClick(Fragment fragment, RongExtension extension) {
        extension.setFireStatus(!extension.isFireStatus());
        extension.collapseExtension();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
}
