// Stand-in for the IM UI kit's DefaultLocationPlugin: location sharing needs a map engine, which this
// build has not; a click says so.
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;

public class DefaultLocationPlugin implements IPluginModule {
    public Drawable obtainDrawable(Context context) { return context.getResources().getDrawable(android.R.drawable.ic_menu_mylocation); }

    public String obtainTitle(Context context) { return context.getString(io.rong.imkit.R.string.rc_plugin_location); }

    public void onClick(Fragment fragment, RongExtension extension) {
        Toast.makeText(extension.getContext(), io.rong.imkit.R.string.rc_location_no_map, Toast.LENGTH_SHORT).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
}
