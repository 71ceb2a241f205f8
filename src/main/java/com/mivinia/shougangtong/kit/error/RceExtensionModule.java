/*
 * Builds the ordered plugin list for the chat input extension, according to the conversation type.
 * Image and sight-record always come first. For group, discussion, private and encrypted chats,
 * the SDK's internal plugins are then appended, with AudioPlugin and VideoPlugin swapped for the
 * app's call plugins or dropped according to feature config, followed by location when it is
 * enabled. The file plugin is added except in encrypted chats. A burn-after-reading plugin is
 * added only for private chats, and only when a boolean resource enables it.
 */
package com.mivinia.shougangtong.kit.error;

import android.content.Context;

import com.mivinia.common.application.MultiDexApp;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.plugin.BurnMessagePlugin;
import com.mivinia.shougangtong.kit.ui.plugin.SightRecordPlugin;
import com.mivinia.shougangtong.kit.ui.plugin.VideoCallPlugin;
import com.mivinia.shougangtong.kit.ui.plugin.VoiceCallPlugin;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;

import io.rong.common.RLog;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.manager.InternalModuleManager;
import io.rong.imkit.plugin.CombineLocationPlugin;
import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class RceExtensionModule extends DefaultExtensionModule {
    private static final String MODULE_TAG = "RceExtensionModule";

    public RceExtensionModule(Context context) {
        super(context);
    }

    /**
     * 增加 拍照 位置 和文件的控制
     * @param conversationType Conversation Type.
     */
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        RLog.d("pluginModuleName", conversationType.getName());
        // LinkedHashSet keeps the insertion order that sets the on-screen order, and it drops any
        // plugin that equals one already added; it is copied into an ArrayList on return.
        Set<IPluginModule> pluginModules = new LinkedHashSet();
        pluginModules.add(new ImagePlugin()); //相册
        pluginModules.add(new SightRecordPlugin()); //拍摄
        if (conversationType.equals(Conversation.ConversationType.GROUP)
                || conversationType.equals(Conversation.ConversationType.DISCUSSION)
                || conversationType.equals(Conversation.ConversationType.PRIVATE)
                || conversationType.equals(Conversation.ConversationType.ENCRYPTED)) {
            List<IPluginModule> pm = InternalModuleManager.getInstance().getInternalPlugins(conversationType);
            // A ListIterator is used so that set and remove can replace or drop entries in pm
            // while iterating, without a concurrent-modification error.
            ListIterator<IPluginModule> iter = pm.listIterator();
            RLog.d("pluginModuleName", "" + pm.size());
            while(iter.hasNext()) {
                IPluginModule m = iter.next();

                String name = m.getClass().getSimpleName();
                RLog.d("pluginModuleName", name);

                // Matching is by simple class name, so an internal plugin with any other name
                // passes through unchanged.
                if (name.equals("AudioPlugin")) {
                    if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_AUDIO)) {
                        iter.set(new VoiceCallPlugin());                    //替换AudioPlugin
                    } else {
                        iter.remove();
                    }
                } else if (name.equals("VideoPlugin")) {
                    if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_VIDEO)) {
                        iter.set(new VideoCallPlugin());                    //替换VideoPlugin
                    } else {
                        iter.remove();
                    }
                }
            }
            pluginModules.addAll(pm);

            if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_LOCATION)) {
                // Encrypted chats get the default location plugin; the other three types get the
                // combined one.
                if (!conversationType.equals(Conversation.ConversationType.ENCRYPTED)) {
                    pluginModules.add(new CombineLocationPlugin());
                } else {
                    pluginModules.add(new DefaultLocationPlugin());
                }
            }
        } else if ((conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)
                || conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE))
                && FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_LOCATION) ) {
            pluginModules.add(new DefaultLocationPlugin());
        }
        // The file plugin is added for every type except encrypted, including public service types
        // and types not listed above.
        if (!conversationType.equals(Conversation.ConversationType.ENCRYPTED)) {
            pluginModules.add(new FilePlugin());
        }
        boolean isPrivate = Conversation.ConversationType.PRIVATE.equals(conversationType);
        // This flag comes from the application context via MultiDexApp, not from the context
        // passed to the constructor.
        boolean openDestructPlugin = MultiDexApp.getContext().getResources().getBoolean(R.bool.rc_open_destruct_plugin);
        if(isPrivate && openDestructPlugin) {
            pluginModules.add(new BurnMessagePlugin());
        }

        return new ArrayList<IPluginModule>(pluginModules);
    }

}
