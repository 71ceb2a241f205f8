/*
 * Acts on the QR action of the image menu. It closes the sheet and stops with a toast when there
 * is no network. A group code starts a membership check handled by GroupJoinCallback. Web links
 * open in RceWebActivity and any other text opens QRCodeResultActivity, and both of these finish
 * the viewer.
 */
package com.mivinia.shougangtong.kit.ui.preview;

import android.content.Intent;
import android.view.View;

import cn.rongcloud.widget.LoadingDialog;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.qrcode.QRCodeResultActivity;
import com.mivinia.shougangtong.kit.qrcode.qrcodemanager.QRCodeManager;
import com.mivinia.shougangtong.kit.ui.RceWebActivity;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.GroupTask;
import cn.rongcloud.util.Utils;

class ScanResultClickListener implements View.OnClickListener {
    final ConversationPicturesPagerActivity activity;
    final String qrText;

    ScanResultClickListener(ConversationPicturesPagerActivity activity, String qrText) {
        this.activity = activity;
        this.qrText = qrText;
    }

    @Override
    public void onClick(View v) {
        // The sheet is closed first, whatever path follows.
        activity.menuDialog.cancel();
        if (!Utils.isNetworkConnected(activity)) {
            Utils.showToastCenter(activity, activity.getString(R.string.rce_tips_net_work_error));
            return;
        }
        // Group codes show a loading dialog that GroupJoinCallback or GroupInfoCallback later
        // dismisses.
        if (QRCodeManager.isGroupQrCode(qrText)) {
            LoadingDialog loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setDetailLabel(activity.getResources().getString(R.string.rc_fr_loading_file_message));
            loadingDialog.show();
            final String groupId = QRCodeManager.parseGroupId(qrText);
            GroupTask.getInstance().getGroupMember(groupId, AppSession.getInstance().getCurrentUserId(), new GroupJoinCallback(this, groupId, loadingDialog));
        } else {
            // Lower-casing makes the scheme test case-insensitive; the original text is passed on.
            String lowerCaseText = qrText.toLowerCase();
            if (lowerCaseText.startsWith("http://") || lowerCaseText.startsWith("https://")) {
                Intent intent = new Intent(activity, RceWebActivity.class);
                intent.setPackage(activity.getPackageName());
                intent.putExtra("url", qrText);
                activity.startActivity(intent);
                activity.finish();
            } else {
                Intent intent = new Intent(activity, QRCodeResultActivity.class);
                intent.putExtra("qr_result", qrText);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }
}
