/*
 * Supplies the favorites entry in the chat extension panel: its icon, its title, and a click
 * action. The click opens FavoritesListActivity for the current conversation.
 */
package com.mivinia.shougangtong.kit.ui.favorites.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.activity.FavoritesListActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class FavoritesPlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rce_favorites_plugin_selector);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rce_favorites);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // The activity is told that single forwarding is off. It receives the conversation's
        // target id and its type as the integer from getValue(), so the receiving side must map
        // that integer back to a ConversationType.
        Intent intent = new Intent(currentFragment.getActivity(), FavoritesListActivity.class);
        intent.putExtra("support_single_forward", false);
        intent.putExtra("conversation_target_id", extension.getTargetId());
        intent.putExtra("conversation_type", extension.getConversationType().getValue());
        currentFragment.getActivity().startActivity(intent);
    }

    /**
     * Left empty, since this plugin starts its activity without asking for a result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
