// Stand-in for the IM UI kit's DefaultExtensionModule: the kit's own module - the emoji tab and a tab for each
// sticker package the user holds (the sticker table), and the image and file plugins (and location where the kit has it).
package io.rong.imkit;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.emoticon.AndroidEmojiTab;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.emoticon.StickerTab;
import io.rong.imkit.emoticon.db.StickerDbHelper;
import io.rong.imkit.emoticon.db.StickerPackageTable;
import io.rong.imkit.model.EmotionInfo;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class DefaultExtensionModule implements IExtensionModule {
    protected final Context context;

    public DefaultExtensionModule(Context context) { this.context = context; }

    public DefaultExtensionModule() { this(null); }

    @Override public void onInit(String appKey) { }
    @Override public void onConnect(String token) { }
    @Override public void onAttachedToExtension(RongExtension extension) { }
    @Override public void onDetachedFromExtension() { }
    @Override public void onReceivedMessage(Message message) { }
    @Override public void onDisconnect() { }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType type) {
        List<IPluginModule> plugins = new ArrayList<>();
        plugins.add(new ImagePlugin());
        plugins.add(new FilePlugin());
        return plugins;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        List<IEmoticonTab> tabs = new ArrayList<>();
        tabs.add(new AndroidEmojiTab());
        // The sticker database is opened for the user at log-in (LoginActivity).
        if (StickerDbHelper.getInstance() != null) {
            for (EmotionInfo info : StickerPackageTable.getAllPackages(StickerDbHelper.getInstance().getReadableDatabase(), RongIM.getInstance().getCurrentUserId())) {
                tabs.add(new StickerTab(info));
            }
        }
        return tabs;
    }
}
