/*
 * Finishes the link flow after the token check. Both results dismiss the loading dialog, and only
 * success opens RceWebViewActivity with a URL built from the link and the message's encrypted
 * token, token name and app id. The activity, URL and message are read from the listener's
 * package-private fields.
 */
package com.mivinia.shougangtong.kit.ui.messagecenter;

import android.content.Intent;

import cn.rongcloud.util.Utils;
import cn.rongcloud.widget.LoadingDialog;

import com.mivinia.shougangtong.kit.ui.oa.RceWebViewActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;

class AppMessageLinkLoginCallback implements HttpClientHelper.ResultCallback<LoginInfo> {

    final AppMessageLinkClickListener listener;
    final LoadingDialog loadingDialog;

    AppMessageLinkLoginCallback(AppMessageLinkClickListener listener, LoadingDialog loadingDialog) {
        this.listener = listener;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onSuccess(LoginInfo loginInfo) {
        // The dialog is dismissed only while it is still showing and the activity is not
        // finishing.
        if (loadingDialog != null && loadingDialog.isShowing() && !listener.activity.isFinishing()) {
            loadingDialog.dismiss();
        }
        // 跳转到h5webview
        Intent intent = new Intent(listener.activity, RceWebViewActivity.class);
        // The returned loginInfo is not used; the URL is built only from the link and the
        // message's own token fields.
        intent.putExtra(ExtraKeys.url, Utils.handleXXZXJumpUrl(listener.activity, listener.linkUrl,
                listener.bean.getEncryptToken(), listener.bean.getTokenName(), listener.bean.getAppid()));
        intent.putExtra("appMessageBean", listener.bean);
        intent.putExtra("showOperateBtn", false);
        listener.activity.startActivity(intent);
    }

    @Override
    public void onFail(RceErrorCode rceErrorCode, LoginInfo loginInfo) {
        if (loadingDialog != null && loadingDialog.isShowing() && !listener.activity.isFinishing()) {
            loadingDialog.dismiss();
        }
    }
}
