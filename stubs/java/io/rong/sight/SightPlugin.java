// Stand-in for the IM SDK's short video plugin: records a clip with the device's video capture activity and
// sends it as a SightMessage to the conversation where it was clicked.
package io.rong.sight;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.SightMessage;

public class SightPlugin implements IPluginModule {
    static final int REQUEST_SIGHT = 104;
    protected Context context;
    private Conversation.ConversationType conversationType;
    private String targetId;

    public SightPlugin() {
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        this.context = context;
        return context.getResources().getDrawable(android.R.drawable.ic_menu_camera, context.getTheme());
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(io.rong.imkit.R.string.rc_plugin_sight);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        context = extension.getContext();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        extension.startActivityForPluginResult(intent, REQUEST_SIGHT, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null || data.getData() == null || conversationType == null) return;
        Uri uri = data.getData();
        Uri file = uri;
        int duration = 0;
        if ("content".equals(uri.getScheme()) && context != null) {
            try (Cursor c = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    file = Uri.parse("file://" + c.getString(0));
                    duration = (int) (c.getLong(1) / 1000);
                }
            }
        }
        SightMessage m = SightMessage.obtain(context, file, duration);
        RongIMClient.getInstance().sendMediaMessage(Message.obtain(targetId, conversationType, m), null, null, null);
    }
}
