/*
 * An extension module that contributes nothing. It returns no plugins and no emoticon tabs, and
 * its connect, message and attach callbacks are all empty.
 */
package com.mivinia.shougangtong.kit.plugin;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class CloudFileExtensionModule implements IExtensionModule {
    public CloudFileExtensionModule() {
    }

    public void onInit(String appKey) {
    }

    /**
     * A new empty list is returned on each call, so the conversation type has no effect.
     */
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        ArrayList<IPluginModule> pluginModules = new ArrayList();
        return pluginModules;
    }

    public List<IEmoticonTab> getEmoticonTabs() {
        return null;
    }

    public void onDisconnect() {
    }

    public void onConnect(String token) {
    }

    public void onAttachedToExtension(RongExtension extension) {
    }

    public void onDetachedFromExtension() {
    }

    public void onReceivedMessage(Message message) {
    }
}
