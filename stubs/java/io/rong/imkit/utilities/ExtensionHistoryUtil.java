// Stand-in for the IM UI kit's ExtensionHistoryUtil: remembers per conversation whether the input bar
// was in voice or text mode.
package io.rong.imkit.utilities;

import android.content.Context;

import io.rong.imlib.model.Conversation;

public class ExtensionHistoryUtil {
    public enum ExtensionBarState { NORMAL, VOICE }

    private static final String PREFS = "rc_extension_history";

    public static void setExtensionBarState(Context context, String key, Conversation.ConversationType type, ExtensionBarState state) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key + "_" + type.getName(), state.name()).apply();
    }

    public static ExtensionBarState getExtensionBarState(Context context, String key, Conversation.ConversationType type) {
        String v = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key + "_" + type.getName(), ExtensionBarState.NORMAL.name());
        return ExtensionBarState.valueOf(v);
    }
}
