/*
 * Locates an optional remote-control extension by class name at runtime. createExtensionModule
 * constructs it with a Context argument and returns null, with a verbose log, on any failure.
 * isEnabled needs both the remote-control feature flag and the extension class. getPluginClass
 * returns a separate plugin class, or null when it can't be loaded.
 */
package com.mivinia.shougangtong.kit.module;

import android.content.Context;

import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.log.LogHelper;

import io.rong.imkit.IExtensionModule;

import java.lang.reflect.Constructor;

/**
 * 远程控制的插件
 */
public class RemoteControlModule {
    private static final String TAG = RemoteControlModule.class.getSimpleName();

    private static final String EXTENSION_MODULE_CLASS = "io.rong.wrapper.RemoteControlExtensionModule";
    private static final String PLUGIN_CLASS = "io.rong.plugin.RemoteControlPlugin";

    public static IExtensionModule createExtensionModule(Context context) {
        try {
            Class<?> momentTaskClass = Class.forName(EXTENSION_MODULE_CLASS);
            // The extension must have a public constructor taking exactly a Context.
            Constructor<?> constructor = momentTaskClass.getConstructor(Context.class);
            Object result = constructor.newInstance(context);
            return (IExtensionModule) result;
        } catch (Exception e) {
            LogHelper.logVerbose(TAG, "No module: " + e.getMessage());
        }
        return null;
    }

    public static boolean isEnabled() {
        FeatureConfigManager configManager = FeatureConfigManager.getInstance();
       // The flag is read first, so the class lookup is skipped when the feature is off.
       return configManager.getFeature(FeatureConfigManager.ConfigType.CONFIG_REMOTE_CONTROL)&&isAvailable();
    }

    public static boolean isAvailable() {
        boolean result = false;

        try {
            // Only the extension class is checked here. isEnabled can therefore be true while
            // getPluginClass still returns null.
            Class<?> aClass = Class.forName(EXTENSION_MODULE_CLASS);
            if (aClass != null) {
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static Class getPluginClass() {
        Class pluginClass = null;
        try {
            pluginClass = Class.forName(PLUGIN_CLASS);
        } catch (Exception e) {
        }
        return pluginClass;
    }
}
