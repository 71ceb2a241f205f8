/*
 * Completes one resource download started by ProgramUpdateCallback. On success it releases and
 * opens the mini program from the original wgt path; on error it shows a toast. Both paths close
 * the loading dialog held by ProgramUpdateCallback.
 */
package com.mivinia.shougangtong.lib.utils;

import android.widget.Toast;

import java.io.File;

class ResourceDownloadCallback extends com.lzy.okgo.callback.FileCallback {
    final ProgramUpdateCallback this$0;

    ResourceDownloadCallback(ProgramUpdateCallback programUpdateCallback) {
        this$0 = programUpdateCallback;
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<File> response) {
        super.onError(response);
        this$0.val$loadingDialog.dismiss();
        Toast.makeText(this$0.this$0.val$context, "下载失败", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<File> fileResponse) {
        MiniProgramUtils.releaseAndOpenUniApp(this$0.this$0.val$context, this$0.this$0.val$wgtPath, this$0.this$0.val$appId, this$0.this$0.val$appName, this$0.this$0.val$extraData);
        this$0.val$loadingDialog.dismiss();
    }
}
