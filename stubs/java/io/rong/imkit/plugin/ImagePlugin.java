// Stand-in for the IM UI kit's ImagePlugin: picks pictures with the system picker and sends them.
package io.rong.imkit.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongExtension;
import io.rong.imkit.manager.SendImageManager;

public class ImagePlugin implements IPluginModule {
    private RongExtension extension;

    public Drawable obtainDrawable(Context context) { return context.getResources().getDrawable(android.R.drawable.ic_menu_gallery); }

    public String obtainTitle(Context context) { return context.getString(io.rong.imkit.R.string.rc_picture); }

    public void onClick(Fragment fragment, RongExtension extension) {
        this.extension = extension;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        extension.startActivityForPluginResult(pick, 23, this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || extension == null) return;
        List<Uri> uris = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // This stub always passes isFull false and takes its pictures from the system picker; the
        // kit's ImagePlugin uses its own selector and passes the user's choice of sending
        // originals.
        SendImageManager.getInstance().sendImages(extension.getConversationType(), extension.getTargetId(), uris, false);
    }
}
