/*
 * Contributes the favorites button to the chat input extension. Every lifecycle and message
 * callback is left empty, so the module keeps no state. Its only effect is the plugin list it
 * returns for each conversation type.
 */
package com.mivinia.shougangtong.kit.ui.favorites.plugin;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class FavoritesExtensionModule implements IExtensionModule {
    @Override
    public void onInit(String appKey) {

    }

    @Override
    public void onConnect(String token) {

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onAttachedToExtension(RongExtension extension) {

    }

    @Override
    public void onDetachedFromExtension() {

    }

    @Override
    public void onReceivedMessage(Message message) {

    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = new ArrayList<>();
        // A new FavoritesPlugin is offered for private, group and app public service
        // conversations. Any other type gets an empty list, so no favorites button appears there.
        if (conversationType.equals(Conversation.ConversationType.PRIVATE)
                || conversationType.equals(Conversation.ConversationType.GROUP) || conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
            pluginModules.add(new FavoritesPlugin());
        }
        return pluginModules;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        // Returns null rather than an empty list, so this module contributes no emoticon tabs.
        return null;
    }
}
