/*
 * A chat-input plugin that opens a cloud-file picker screen and sends the chosen files into the
 * current conversation. onClick starts the picker with request code 100 and records the
 * conversation type and target id. onActivityResult reads the chosen set and hands it, together
 * with those stored values, to a background thread. That thread sends each file as a file message,
 * pausing between sends.
 */
package com.mivinia.shougangtong.kit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mivinia.shougangtong.kit.ui.ConversationCloudFileActivity;

import io.rong.common.RLog;
import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.FileInfo;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.IPluginRequestPermissionResultCallback;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.util.HashSet;
import java.util.Iterator;

public class CloudFilePlugin implements IPluginModule, IPluginRequestPermissionResultCallback {
    /**
     * Equal to the literal 100 that onClick and onActivityResult use.
     */
    private static final int REQUEST_FILE_Cloud = 100;
    private Conversation.ConversationType conversationType;
    private String targetId;
    /**
     * Equal to the 400 ms pause written as a literal in the send loop.
     */
    private static final int TIME_DELAY = 400;
    private static final String TAG = "FileInputProvider";

    public CloudFilePlugin() {
    }


    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_ext_plugin_cloud_file_selector);
    }


    public String obtainTitle(Context context) {
        return context.getString(R.string.rc_plugin_cloud_file);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code with returned data starts a send; the result code is not checked.
        if (requestCode == 100 && data != null) {
            // The picker must put a HashSet of FileInfo under this key; the cast is unchecked.
            HashSet<FileInfo> selectedFileList = (HashSet) data.getSerializableExtra("sendSelectedFiles");
            (new CloudFilePlugin.SendMediaMessageThread(this.conversationType, this.targetId, selectedFileList)).start();
        }

    }


    public void onClick(Fragment currentFragment, RongExtension extension) {
        Intent intent = new Intent(extension.getContext(), ConversationCloudFileActivity.class);
        extension.startActivityForPluginResult(intent, 100, this);
        // These are stored after the picker starts, which is fine because its result only arrives
        // later through onActivityResult.
        this.conversationType = extension.getConversationType();
        this.targetId = extension.getTargetId();
    }


    public boolean onRequestPermissionResult(Fragment fragment, RongExtension extension, int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    private static class SendMediaMessageThread extends Thread {
        private Conversation.ConversationType conversationType;
        private String targetId;
        private HashSet<FileInfo> selectedFileInfos;

        public void run() {
            // HashSet order is unspecified, so the files are sent in no fixed order.
            Iterator iterator = this.selectedFileInfos.iterator();

            while(iterator.hasNext()) {
                FileInfo fileInfo = (FileInfo)iterator.next();
                // Builds a file URI from the plain path; a file whose message cannot be created is
                // skipped, with no pause.
                FileMessage fileMessage = FileMessage.obtain(Uri.parse("file://" + fileInfo.getFilePath()));
                if (fileMessage != null) {
                    fileMessage.setType(fileInfo.getSuffix());
                    Message message = Message.obtain(this.targetId, this.conversationType, fileMessage);
                    // No push content and no callback, so the outcome of each send is not reported
                    // here.
                    RongIM.getInstance().sendMediaMessage(message, (String)null, (String)null, (IRongCallback.ISendMediaMessageCallback)null);

                    try {
                        Thread.sleep(400L);
                    } catch (InterruptedException e) {
                        RLog.e("FileInputProvider", "sendMediaMessage e:" + e.toString());
                        // Restores the interrupt flag; the loop carries on, and with the flag set
                        // each later sleep throws at once, so the remaining files are sent without
                        // the pause.
                        Thread.currentThread().interrupt();
                    }
                }
            }

        }

        private SendMediaMessageThread(Conversation.ConversationType conversationType, String targetId, HashSet<FileInfo> selectedFileInfos) {
            this.conversationType = conversationType;
            this.targetId = targetId;
            this.selectedFileInfos = selectedFileInfos;
        }
    }
}
