/*
 * Second callback in the file-list load. Once the staff lookup finishes, it calls
 * FileListActivity.fillMessages on the UI thread with the saved messages. On success it passes the
 * staff list; on failure it passes null, so every sender is shown by user id.
 */
package com.mivinia.shougangtong.kit.ui.file;

import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import java.util.List;

class StaffLoadCallback extends SimpleResultCallback<List<StaffInfo>> {
    final MessageLoadCallback messageCallback;
    /**
     * Raw list holding the messages from MessageLoadCallback, passed on unchanged to fillMessages.
     */
    final List messages;

    StaffLoadCallback(MessageLoadCallback messageCallback, List messages) {
        this.messageCallback = messageCallback;
        this.messages = messages;
    }

    @Override
    public void onFailOnUiThread(RceErrorCode code) {
        super.onFailOnUiThread(code);

        messageCallback.activity.fillMessages(messages, null, messageCallback.adapter);
    }

    @Override
    public void onSuccessOnUiThread(List<StaffInfo> staffs) {
        messageCallback.activity.fillMessages(messages, staffs, messageCallback.adapter);
    }
}
