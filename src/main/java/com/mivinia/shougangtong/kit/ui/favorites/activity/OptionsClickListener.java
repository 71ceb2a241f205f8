/*
 * Carries out the option a user picks in the picture viewer's popup dialog. The tapped index is
 * turned back into its label, and the label is compared with the save, forward, identify and
 * cancel labels in that order. Save and forward call back into the activity. Identify needs a
 * network connection and then either starts a membership check for a group QR code or opens the
 * decoded text, as a web page for http and https or otherwise in a result screen. The fields are
 * package-visible because GroupMemberCallback and GroupInfoCallback read pagerActivity, qrText and
 * the rest through it.
 */
package com.mivinia.shougangtong.kit.ui.favorites.activity;

import android.content.Intent;

import cn.rongcloud.widget.LoadingDialog;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.qrcode.QRCodeResultActivity;
import com.mivinia.shougangtong.kit.qrcode.qrcodemanager.QRCodeManager;
import com.mivinia.shougangtong.kit.ui.RceWebActivity;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.GroupTask;

import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Message;

import java.util.List;
import cn.rongcloud.util.Utils;

class OptionsClickListener implements OptionsPopupDialog.OnOptionsItemClickedListener {
    final FavoritesPicturePagerActivity pagerActivity;
    final List options;
    final String saveLabel;
    final Message message;
    final String forwardLabel;
    final String scanLabel;
    /**
     * Non-empty whenever the identify label is in options, because showOptionsDialog adds that
     * label only for a non-empty scan result, so the identify branch never sees null here.
     */
    final String qrText;
    final String cancelLabel;
    final OptionsPopupDialog optionsDialog;


    OptionsClickListener(FavoritesPicturePagerActivity savePicturePagerActivity, List items, String save, Message message, String forward, String distinguish, String scanResult, String cancel, OptionsPopupDialog optionsPopupDialog) {
        this.pagerActivity = savePicturePagerActivity;
        this.options = items;
        this.saveLabel = save;
        this.message = message;
        this.forwardLabel = forward;
        this.scanLabel = distinguish;
        this.qrText = scanResult;
        this.cancelLabel = cancel;
        this.optionsDialog = optionsPopupDialog;

    }

    @Override
    public void onOptionsItemClicked(int which) {
        // Indexes outside the list are ignored, not treated as an error.
        if (which < 0 || which >= options.size()) {
            return;
        }
        String clickString = (String) options.get(which);
        // Matching is by label text. If two labels were equal strings, the first branch in this
        // order would win.
        if (clickString.equals(saveLabel)) {
            if (message != null && message.getContent() != null) {
                pagerActivity.savePicture(this.message);
            }
        } else if (clickString.equals(forwardLabel)) {
            pagerActivity.forwardMessage(this.message);
        } else if (clickString.equals(scanLabel)) {
            // With no connection a toast is shown, the popup is left as it is and nothing else
            // happens.
            if (!Utils.isNetworkConnected(pagerActivity)) {
                Utils.showToastCenter(pagerActivity, pagerActivity.getString(R.string.rce_tips_net_work_error));
                return;
            }

            if (QRCodeManager.isGroupQrCode(qrText)) {
                // The loading dialog is passed into GroupMemberCallback, which with
                // GroupInfoCallback is responsible for dismissing it.
                final LoadingDialog loadingDialog = LoadingDialog.create(pagerActivity);
                loadingDialog.setDetailLabel(pagerActivity.getResources().getString(R.string.rc_fr_loading_file_message));
                loadingDialog.show();

                String groupId = QRCodeManager.parseGroupId(qrText);

                // Membership is checked for the user signed in to the current session; the result
                // continues in GroupMemberCallback.
                GroupTask.getInstance().getGroupMember(groupId, AppSession.getInstance().getCurrentUserId(), new GroupMemberCallback(this, groupId, loadingDialog));
                return;
            }

            String url = qrText.toLowerCase();
            if (url.startsWith("http://") || url.startsWith("https://")) {
                Intent intent = new Intent(pagerActivity, RceWebActivity.class);
                intent.setPackage(pagerActivity.getPackageName());
                // 只用小写形式判断协议，打开时保留原始大小写
                intent.putExtra("url", qrText);
                pagerActivity.startActivity(intent);
                // Both the web and result branches finish the viewer after starting the next
                // screen.
                pagerActivity.finish();
            } else {
                Intent intent = new Intent(pagerActivity, QRCodeResultActivity.class);
                intent.putExtra("qr_result", qrText);
                pagerActivity.startActivity(intent);
                pagerActivity.finish();
            }
        } else if (clickString.equals(cancelLabel)) {
            optionsDialog.dismiss();
        }

    }
}
