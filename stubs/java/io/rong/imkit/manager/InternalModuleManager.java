// Stand-in for the IM UI kit's InternalModuleManager: the plugins of the kit's internal call module, by
// the names the app looks for (AudioPlugin, VideoPlugin) so it can swap in its own call plugins.
package io.rong.imkit.manager;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class InternalModuleManager {
    private static final InternalModuleManager INSTANCE = new InternalModuleManager();

    public static InternalModuleManager getInstance() { return INSTANCE; }

    public List<IPluginModule> getInternalPlugins(Conversation.ConversationType type) {
        List<IPluginModule> plugins = new ArrayList<>();
        plugins.add(new AudioPlugin());
        plugins.add(new VideoPlugin());
        return plugins;
    }

    /** A call plugin of the kit; no call engine is here, so a click tells the user calls are unavailable. */
    static class CallPlugin implements IPluginModule {
        private final String title;

        CallPlugin(String title) { this.title = title; }

        public android.graphics.drawable.Drawable obtainDrawable(android.content.Context context) {
            return context.getResources().getDrawable(android.R.drawable.sym_action_call);
        }

        public String obtainTitle(android.content.Context context) { return title; }

        public void onClick(androidx.fragment.app.Fragment fragment, io.rong.imkit.RongExtension extension) {
            android.widget.Toast.makeText(extension.getContext(), title + ": unavailable", android.widget.Toast.LENGTH_SHORT).show();
        }

        public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) { }
    }

    static class AudioPlugin extends CallPlugin { AudioPlugin() { super("Voice call"); } }

    static class VideoPlugin extends CallPlugin { VideoPlugin() { super("Video call"); } }
}
