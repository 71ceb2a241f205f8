/*
 * Handles taps on the message's link row by showing a loading dialog and asking LoginManager to
 * refresh the login token if it has expired. The callback gets this listener, whose fields carry
 * the activity, URL and message.
 */
package com.mivinia.shougangtong.kit.ui.messagecenter;

import android.view.View;

import cn.rongcloud.widget.LoadingDialog;

import com.mivinia.shougangtong.kit.bean.MessageCenterAppMessageBean;
import com.mivinia.shougangtong.lib.LoginManager;

class AppMessageLinkClickListener implements View.OnClickListener {

    final AppMessageInfoActivity activity;
    final String linkUrl;
    final MessageCenterAppMessageBean bean;

    AppMessageLinkClickListener(AppMessageInfoActivity activity, String linkUrl, MessageCenterAppMessageBean appMessageBean) {
        this.activity = activity;
        this.linkUrl = linkUrl;
        this.bean = appMessageBean;
    }

    @Override
    public void onClick(View v) {
        LoadingDialog loadingDialog = LoadingDialog.create(activity).setDetailLabel("请稍后...");
        loadingDialog.show();

        // Nothing here closes the dialog; AppMessageLinkLoginCallback dismisses it on both success
        // and failure.
        LoginManager.getInstance().refreshTokenIfExpired(activity, new AppMessageLinkLoginCallback(this, loadingDialog));
    }
}
