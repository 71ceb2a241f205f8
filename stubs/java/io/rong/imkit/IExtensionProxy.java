// Stand-in for the IM UI kit's IExtensionProxy: may replace or drop extension modules and plugins per conversation.
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public interface IExtensionProxy {
    IExtensionModule onPreLoadEmoticons(Conversation.ConversationType type, String targetId, IExtensionModule module);
    void onPreLoadPlugins(Conversation.ConversationType type, String targetId, List<IPluginModule> plugins);
}
