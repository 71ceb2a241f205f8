/*
 * Supplies the preferences name for the inherited PreferencesProvider, a fixed prefix followed by
 * this class's simple name.
 */
package com.mivinia.shougangtong.kit.contentProvider;

import com.mivinia.shougangtong.kit.ui.util.PreferencesProvider;

public class MultiProcessSpProvider extends PreferencesProvider {
    @Override
    public String getPreferencesName() {
        return "com.mivinia.shougangtong." + MultiProcessSpProvider.class.getSimpleName();
    }
}
