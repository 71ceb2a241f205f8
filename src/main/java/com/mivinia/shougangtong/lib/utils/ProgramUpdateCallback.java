/*
 * Handles the server's update list after the install prompt. For each program flagged as needing a
 * resource update, it starts a download through AppUpdater, each with its own
 * ResourceDownloadCallback. When none is flagged, including an empty list, it opens the local
 * package at once. It reads the values captured by UpdatePromptListener and owns the loading
 * dialog, which it dismisses on failure.
 */
package com.mivinia.shougangtong.lib.utils;

import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.internal.UpdateProgramBean;

import io.rong.imkit.widget.LoadingDialog;

import java.util.List;

class ProgramUpdateCallback extends SimpleResultCallback<List<UpdateProgramBean>> {
    final UpdatePromptListener this$0;
    final LoadingDialog val$loadingDialog;

    ProgramUpdateCallback(UpdatePromptListener updatePromptListener, LoadingDialog loadingDialog) {
        this$0 = updatePromptListener;
        val$loadingDialog = loadingDialog;
    }

    @Override
    public void onFailOnUiThread(RceErrorCode rceErrorCode) {
        // The dialog closes before the default failure handling runs.
        val$loadingDialog.dismiss();
        super.onFailOnUiThread(rceErrorCode);
    }

    @Override
    public void onSuccessOnUiThread(List<UpdateProgramBean> uniAppBeans) {
        boolean downloading = false;
        for (UpdateProgramBean uniAppBean : uniAppBeans) {
            if (uniAppBean.getNeedUpdateResource()) {
                downloading = true;
                // 设置程序名字
                uniAppBean.setAppName(this$0.val$appName);
                AppUpdater appUpdater = new AppUpdater(this$0.val$context);
                // Names come from the wgt path: .../MiniProgram/abc/rootApp/abc.wgt gives
                // wgtFolderName abc and target folder .../MiniProgram/abc. A server file name
                // x.zip then gives saveFileName abc.zip.
                String programFolder = MiniProgramUtils.getUniAppDir(this$0.val$context) + "/" + MiniProgramUtils.miniProgramFolder;
                String wgtFolder = this$0.val$wgtPath;
                String wgtFolderName = wgtFolder.substring(wgtFolder.lastIndexOf("/") + 1, wgtFolder.lastIndexOf("."));

                String targetFolder = MiniProgramUtils.getUniAppDir(this$0.val$context) + "/" + MiniProgramUtils.miniProgramFolder + "/" + wgtFolderName;
                String saveFileName =  wgtFolderName + uniAppBean.getResourceVersionInfo().getFileName().substring(uniAppBean.getResourceVersionInfo().getFileName().lastIndexOf("."));

                // Several flagged programs start several downloads, and each completion opens the
                // app and dismisses the dialog.
                appUpdater.downloadProgram(uniAppBean,
                    programFolder, targetFolder, saveFileName, new ResourceDownloadCallback(this));
            }
        }
        // With nothing to download, what is there is opened and the dialog closed, as after a download.
        if (!downloading) {
            // If the wgt file is still missing, releaseAndOpenUniApp does nothing, so only the
            // dialog closes.
            MiniProgramUtils.releaseAndOpenUniApp(this$0.val$context, this$0.val$wgtPath, this$0.val$appId, this$0.val$appName, this$0.val$extraData);
            val$loadingDialog.dismiss();
        }
    }
}
