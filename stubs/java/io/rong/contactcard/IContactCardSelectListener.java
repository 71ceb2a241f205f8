// Part of the contact card module stand-in: opens the app's contact picker for the card plugin.
package io.rong.contactcard;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public interface IContactCardSelectListener {
    void onContactPluginClick(int requestCode, Fragment currentFragment, RongExtension extension, IPluginModule pluginModule);
}
