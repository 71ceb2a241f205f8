/*
 * First callback in the file-list load. It receives the history messages, collects the distinct
 * sender ids and asks StaffManager for their staff records, handing the messages on to
 * StaffLoadCallback. A null or empty result instead shows the empty layout straight away.
 */
package com.mivinia.shougangtong.kit.ui.file;

import android.view.View;

import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.log.LogHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

class MessageLoadCallback extends RongIMClient.ResultCallback<List<Message>> {
    final FileListActivity activity;
    final FileListActivity.FileListAdapter adapter;

    MessageLoadCallback(FileListActivity activity, FileListActivity.FileListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        // Errors are only logged; the list stays empty and the empty layout is not shown.
        LogHelper.logVerbose(FileListActivity.class.getSimpleName(), "getFileMessage Error : " + errorCode);
    }

    @Override
    public void onSuccess(List<Message> messages) {
        if (messages != null && messages.size() > 0) {
            List<String> senderIds = new ArrayList<>();

            for (Message message : messages) {
                // The contains check keeps first-seen order without duplicates; senders a, b, a
                // give [a, b].
                if (!senderIds.contains(message.getSenderUserId())) {
                    senderIds.add(message.getSenderUserId());
                }
            }

            // 获取文件消息所有发送者的员工信息
            StaffManager.getInstance().getStaffsByIds(senderIds, new StaffLoadCallback(this, messages));
        } else {
            activity.emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
