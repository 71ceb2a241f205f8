// Stand-in for the IM UI kit's IPluginRequestPermissionResultCallback: a plugin told the result of the
// permissions it asked for through RongExtension.requestPermissionForPluginResult.
package io.rong.imkit.plugin;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;

public interface IPluginRequestPermissionResultCallback {
    boolean onRequestPermissionResult(Fragment fragment, RongExtension extension, int requestCode, String[] permissions, int[] grantResults);
}
