// Stand-in for the IM UI kit's FilePlugin: picks files (FileManagerActivity) and sends them as file messages.
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.Collection;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.activity.FileManagerActivity;
import io.rong.imkit.model.FileInfo;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

public class FilePlugin implements IPluginModule {
    private RongExtension extension;

    public Drawable obtainDrawable(Context context) { return context.getResources().getDrawable(android.R.drawable.ic_menu_save); }

    public String obtainTitle(Context context) { return context.getString(io.rong.imkit.R.string.rce_file); }

    public void onClick(Fragment fragment, RongExtension extension) {
        this.extension = extension;
        extension.startActivityForPluginResult(new Intent(extension.getContext(), FileManagerActivity.class).putExtra("maxSelectNum", 9), 24, this);
    }

    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || extension == null) return;
        Object files = data.getSerializableExtra("sendSelectedFiles");
        if (!(files instanceof Collection)) return;
        for (FileInfo info : (Collection<FileInfo>) files) {
            FileMessage content = FileMessage.obtain(Uri.fromFile(new File(info.getFilePath())));
            if (content == null) continue;
            RongIM.getInstance().sendMediaMessage(Message.obtain(extension.getTargetId(), extension.getConversationType(), content), null, null, null);
        }
    }
}
