/*
 * Checks which workbench sub apps have newer resource packages, offers them to the user in a
 * dialog, then downloads and unpacks each package in turn while a loading dialog shows combined
 * progress. checkUpdate fetches the workbench lists. requestUpdateInfo sends each sub app's stored
 * version to the server and keeps only the results that need a resource update. showUpdateTips
 * names those packages and stores them in updateBeans. startUpdate posts the first MSG_START, and
 * handleMessage downloads updateBeans[currentIndex] through downloadAndUnzip, whose callbacks post
 * MSG_PROGRESS while bytes arrive and MSG_START or MSG_FINISH when a package ends, so packages are
 * fetched one after another. The counters totalSize, downloadedSize and currentIndex are shared
 * between these messages and reset on MSG_FINISH.
 */
package com.mivinia.shougangtong.kit.ui.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.rongcloud.widget.LoadingDialog;

import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.me.NewsFragment;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.internal.UpdateProgramBean;
import com.mivinia.shougangtong.lib.model.internal.UpdateProgramInfo;
import com.mivinia.shougangtong.lib.model.internal.UpdateProgramParams;
import com.mivinia.shougangtong.lib.model.internal.WordAllItem;
import com.mivinia.shougangtong.lib.model.internal.WordAllList;
import com.mivinia.shougangtong.lib.utils.MiniProgramUtils;

import io.rong.eventbus.EventBus;
import io.rong.imkit.utils.net.OkGoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the Handler.Callback of its own handler, so every download step runs on the thread whose
 * Looper the handler was built with.
 */
public class AppUpgradeDialog implements Handler.Callback {
    /**
     * Used for resources, dialogs and file paths, and as the OkGo request tag.
     */
    private Context context;
    /**
     * Created in the constructor with this instance as callback; every MSG_* message is posted to
     * it.
     */
    private Handler handler;
    /**
     * MSG_START begins downloading updateBeans[currentIndex], MSG_PROGRESS refreshes the
     * percentage, and MSG_FINISH resets state and closes the loading dialog.
     */
    private static final int MSG_START = 0;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_FINISH = 2;
    private static final int MSG_RESERVED = 3;
    /**
     * Packages to download, assigned by showUpdateTips and indexed by currentIndex in
     * handleMessage.
     */
    private List<UpdateProgramBean> updateBeans;
    /**
     * Sum of all package sizes in bytes, taken from the fileSizeTotal extra of the first
     * MSG_START.
     */
    private long totalSize;
    /**
     * Bytes of finished packages, grown by one package's size on each later MSG_START.
     */
    private long downloadedSize;
    private LoadingDialog loadingDialog;
    /**
     * Index of the package being downloaded; the download callbacks advance it before posting the
     * next message.
     */
    private int currentIndex;
    /**
     * Set by checkUpdate and read when the update list arrives, deciding whether showUpdateTips
     * runs.
     */
    private boolean showDialog;
    /**
     * Last workbench lists fetched by checkUpdate, used by showUpdateTips to map app ids to
     * display names and entries.
     */
    List<WordAllList> wordAllLists = new ArrayList<>();

    public AppUpgradeDialog(Context context) {
        this.context = context;
        // new Handler(Callback) binds to the calling thread's Looper, so the constructor must run
        // on a thread that has one.
        handler = new Handler(this);
        totalSize = 0;
        downloadedSize = 0;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Packages are saved in this folder, and each one is unpacked into a subfolder named after
        // its display name.
        final String uniAppDir = MiniProgramUtils.getUniAppDir(context) + "/" + MiniProgramUtils.miniProgramFolder;
        switch (msg.what) {
            case MSG_START: {
                // Only the message from startUpdate carries this extra; later MSG_START messages
                // keep the stored total.
                if (msg.getData().containsKey("fileSizeTotal")) {
                    totalSize = msg.getData().getLong("fileSizeTotal");
                }
                // Reaching index n means package n-1 has ended, by success or error, so its full
                // size now counts as downloaded; with sizes 100 and 200, index 1 adds 100.
                if (currentIndex > 0) {
                    downloadedSize += updateBeans.get(currentIndex - 1).getResourceVersionInfo().getFileSizeInByte();
                }
                final UpdateProgramBean bean = updateBeans.get(currentIndex);
                // Keeps the server file's extension, so res.zip gives .zip and a bean displayed as
                // abc is saved as abc.zip.
                String suffix = bean.getResourceVersionInfo().getFileName().substring(bean.getResourceVersionInfo().getFileName().lastIndexOf("."));
                final String fileName =  getDisplayAppName(bean)  + suffix;
                downloadAndUnzip(bean, uniAppDir, MiniProgramUtils.getUniAppDir(context) + "/" + MiniProgramUtils.miniProgramFolder + "/" + getDisplayAppName(bean), fileName, new FileCallback() {
                    @Override
                    public void onStart(Request<File, ? extends Request> request) {

                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        // Advancing before posting means the next MSG_START both picks the
                        // following bean and adds this one to downloadedSize.
                        currentIndex++;
                        if (currentIndex >= updateBeans.size()) {
                            Message message = Message.obtain();
                            message.what = MSG_FINISH;
                            handler.sendMessage(message);
                            return;
                        }
                        Message message = Message.obtain();
                        message.what = MSG_START;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        // progress.currentSize covers only the current package; the MSG_PROGRESS
                        // branch adds downloadedSize to it.
                        Message message = Message.obtain();
                        message.what = MSG_PROGRESS;
                        Bundle bundle = new Bundle();
                        bundle.putLong("currentSize", progress.currentSize);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isDownloadSuccess", false);
                        bundle.putLong("downloadSize", bean.getResourceVersionInfo().getFileSizeInByte());
                        // A failed package is skipped, not retried, so the remaining packages
                        // still download and MSG_FINISH still follows the last one.
                        currentIndex++;
                        if (currentIndex >= updateBeans.size()) {
                            Message message = Message.obtain();
                            message.what = MSG_FINISH;
                            message.setData(bundle);
                            handler.sendMessage(message);
                            return;
                        }
                        Message message = Message.obtain();
                        message.setData(bundle);
                        message.what = MSG_START;
                        handler.sendMessage(message);
                    }
                });
                break;
            }
            case MSG_PROGRESS: {
                // Ratio over all packages: with sizes 100 and 200 (total 300) and 50 bytes of the
                // second received, (50 + 100) / 300 = 0.5, shown as 50.
                float progressRaio = 1.0f * (msg.getData().getLong("currentSize") + downloadedSize) / totalSize;
                loadingDialog.updateDetailLabel(String.format(context.getString(R.string.rce_updating_txt), (int) (progressRaio * 100)) + context.getString(R.string.rce_updating_rate));

                break;
            }
            case MSG_FINISH: {
                // Resetting the counters lets a later startUpdate begin from zero.
                totalSize = 0;
                downloadedSize = 0;
                currentIndex = 0;
                // Shows 100 before dismissing, because the last progress message can leave a lower
                // value on the label.
                loadingDialog.updateDetailLabel(String.format(context.getString(R.string.rce_updating_txt), 100) + context.getString(R.string.rce_updating_rate));
                loadingDialog.dismiss();
                break;
            }
            default:
                break;
        }
        // Returning false lets Handler also run its own handleMessage, which does nothing for a
        // plain Handler.
        return false;
    }

    /**
     * Names the packages that need updating and asks whether to update now; nothing is shown when
     * either the beans or the cached workbench lists are empty.
     */
    private void showUpdateTips(List<UpdateProgramBean> beans) {
        if (beans == null ||beans.size() == 0) {
            return;
        }
        if (wordAllLists == null || wordAllLists.size() == 0) {
            return;
        }
        String names = "";
        // For each bean, every workbench item of config type M02 with the same sub app id copies
        // its name and entry onto the bean, so a later match overwrites an earlier one; these
        // values then feed getDisplayAppName and the entry check in downloadAndUnzip.
        for (int k = 0;  k < beans.size(); k++) {
            for (int l = 0; l < wordAllLists.size(); l++) {
                List<WordAllItem> wordAllItems = wordAllLists.get(l).getWordAllItems();
                if (wordAllItems != null) {
                    for (int m = 0; m < wordAllItems.size(); m++) {
                        if ("M02".equals(wordAllItems.get(m).getConfigType()) && wordAllItems.get(m).getSubappId().equals(beans.get(k).getAppId())) {
                            beans.get(k).setAppName(wordAllItems.get(m).getName());
                            beans.get(k).setEntry(wordAllItems.get(m).getEntry());
                            // Names are joined with 、, and a name already present in the joined
                            // text is not appended again, so A, B, A gives A、B.
                            if (!names.contains(wordAllItems.get(m).getName())) {
                                if (!names.isEmpty()) {
                                   // 如果不是第一个
                                    names = names + "、" + wordAllItems.get(m).getName();
                                } else {
                                    // 第一个
                                    names = names + wordAllItems.get(m).getName();
                                }
                            }

                        }
                    }
                }
            }
        }
        // The handler walks this list, so startUpdate has to receive this same list, as the update
        // button below passes it.
        updateBeans = beans;
        String details = String.format(context.getResources().getString(R.string.rce_oa_app_update_tips), names);
        try {
            if (context != null) {
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.show();
                dialog.setCancelable(false);
                // The custom layout is set on the window after show(), replacing the dialog's
                // default content; with setCancelable(false) the two buttons are the only way to
                // close it.
                dialog.getWindow().setContentView(R.layout.oa_app_update_dialog);
                dialog.getWindow().setBackgroundDrawable(null);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ((TextView)dialog.getWindow().findViewById(R.id.dialog_app_details)).setText(details);
                ((TextView) dialog.getWindow().findViewById(R.id.dialog_oa_update_next)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Only this button starts the download; the button above just closes the dialog.
                dialog.getWindow().findViewById(R.id.dialog_oa_update).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startUpdate(beans);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(AppUpgradeDialog.class.getSimpleName(), e.toString());
            e.printStackTrace();
        }
    }


    /**
     * Wrapper over downloadAndUnzip that relays onStart, onSuccess, downloadProgress and onError
     * to the caller's callback.
     */
    public void downloadFile(UpdateProgramBean bean, String folder, String targetDir, String fileName, final FileCallback callback) {
        downloadAndUnzip(bean, folder, targetDir, fileName, new FileCallback() {
            @Override
            public void onStart(Request<File, ? extends Request> request) {
                callback.onStart(request);
            }

            @Override
            public void onSuccess(Response<File> response) {
                callback.onSuccess(response);
            }

            @Override
            public void downloadProgress(Progress progress) {
                callback.downloadProgress(progress);
            }

            @Override
            public void onError(Response<File> response) {
                callback.onError(response);
            }
        });
    }

    /**
     * detect the update version
     *
     * @param showDialog      whether show update tips dialog
     * @param resultCallback  receives the sub apps that need a resource update
     */
    public void checkUpdate(boolean showDialog, final SimpleResultCallback<List<UpdateProgramBean>> resultCallback) {
        // Stored so the asynchronous result in requestUpdateInfo can decide whether to show the
        // dialog.
        this.showDialog = showDialog;
        StaffManager.getInstance().fetchWorkbenchList(new SimpleResultCallback<List<WordAllList>>() {
            @Override
            public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                if (resultCallback != null) {
                    resultCallback.onFailOnUiThread(rceErrorCode);
                }
                super.onFailOnUiThread(rceErrorCode);
            }

            @Override
            public void onSuccessOnUiThread(List<WordAllList> wordAllLists) {
                // An empty workbench reports an empty list at once, with no server request and no
                // dialog.
                if (wordAllLists == null || wordAllLists.size() == 0) {
                    if (resultCallback != null) {
                        resultCallback.onSuccessOnUiThread(new ArrayList<UpdateProgramBean>());
                    }
                    return;
                }
                // Replaces the cached lists instead of appending, so showUpdateTips uses only the
                // latest fetch.
                AppUpgradeDialog.this.wordAllLists.clear();
                AppUpgradeDialog.this.wordAllLists.addAll(wordAllLists);
                requestUpdateInfo(wordAllLists, resultCallback);
            }
        });
    }

    /**
     * Builds one request entry per M02 workbench item, sends them all as one JSON array, and
     * reports only the results whose needUpdateResource is true.
     */
    public void requestUpdateInfo(List<WordAllList> lists, final SimpleResultCallback<List<UpdateProgramBean>> resultCallback) {
        List<UpdateProgramParams> paramsList = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            List<WordAllItem> wordAllItems = lists.get(i).getWordAllItems();
            if (wordAllItems != null) {
                for (int j = 0; j < wordAllItems.size(); j++) {
                    if ("M02".equals(wordAllItems.get(j).getConfigType())) {
                        UpdateProgramParams params = new UpdateProgramParams();
                        // The stored version is preferred; when none is stored it is read from the
                        // entry URL and saved, so later checks find it in storage.
                        String resourceVersionCodeStr = MiniProgramUtils.getResourceVersionCode(context, wordAllItems.get(j).getSubappId());
                        if (TextUtils.isEmpty(resourceVersionCodeStr)) {
                            resourceVersionCodeStr = MiniProgramUtils.getResourceVersionCodeFromUrl(context, wordAllItems.get(j).getEntry());
                            MiniProgramUtils.saveResourceVersionCode(context, wordAllItems.get(j).getSubappId(), resourceVersionCodeStr);
                        }
                        String resourceVersionName = MiniProgramUtils.getResourceVersionName(context, wordAllItems.get(j).getSubappId());
                        if (TextUtils.isEmpty(resourceVersionName)) {
                            resourceVersionName = MiniProgramUtils.getResourceVersionNameFromUrl(context, wordAllItems.get(j).getEntry());
                            MiniProgramUtils.saveResourceVersionName(context, wordAllItems.get(j).getSubappId(), resourceVersionName);
                        }
                        // The code string is parsed as an int here, so it has to hold a decimal
                        // integer.
                        params.setResourceVersionCode(Integer.parseInt(resourceVersionCodeStr));
                        params.setResourceVersionName(resourceVersionName);
                        params.setPlatformType("00");
                        params.setAppId("YOUR_APP_ID");
                        params.setSubappId(wordAllItems.get(j).getSubappId());
                        // contains uses UpdateProgramParams.equals, so entries that equals treats
                        // as repeats are sent once.
                        if (!paramsList.contains(params)) {
                            paramsList.add(params);
                        }
                    }
                }
            }
        }
        // serializeNulls keeps unset fields in the JSON as null instead of leaving them out.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String json = gson.toJson(paramsList);
        StaffManager.getInstance().fetchSubAppUpdateList(json, new SimpleResultCallback<List<UpdateProgramBean>>() {

            @Override
            public void onSuccessOnUiThread(List<UpdateProgramBean> results) {
                List<UpdateProgramBean> displayBeans = new ArrayList<>();
                for (UpdateProgramBean bean : results
                ) {
                    // Only results flagged as needing a resource update reach the callback and the
                    // dialog.
                    if (bean.getNeedUpdateResource()) {
                        displayBeans.add(bean);
                    }
                }
                if (resultCallback != null) {
                    resultCallback.onSuccessOnUiThread(displayBeans);
                }
                // Reads the field as set by the latest checkUpdate call at the moment the response
                // arrives.
                if (showDialog) {
                    showUpdateTips(displayBeans);
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode rceErrorCode) {
                if (resultCallback != null) {
                    resultCallback.onFailOnUiThread(rceErrorCode);
                }
                super.onFailOnUiThread(rceErrorCode);
            }
        });

    }

    /**
     * 开始下载并解压
     *
     * @param beans
     */
    public void startUpdate(List<UpdateProgramBean> beans) {
        // Local sum of every package's size; it reaches the shared totalSize only through the
        // fileSizeTotal extra.
        long totalSize = 0;
        // 待下载文件的总大小
        for (int i = 0; i < beans.size(); i++) {
            totalSize += beans.get(i).getResourceVersionInfo().getFileSizeInByte();
        }
        currentIndex = 0;
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putLong("fileSizeTotal", totalSize);
        message.what = MSG_START;
        message.arg1 = currentIndex;
        message.setData(bundle);
        // sendMessage only queues the message, so on the handler's own thread the loading dialog
        // below exists before MSG_START is handled.
        handler.sendMessage(message);
        loadingDialog = LoadingDialog.create(context)
                .setCancellable(false)
                .setDetailLabel(String.format(context.getString(R.string.rce_updating_txt), 0) + context.getString(R.string.rce_updating_rate));
        loadingDialog.show();
    }


    /**
     * Downloads the bean's package into folder under a temporary name, unpacks it into targetDir,
     * then replaces the previous archive and saves the new version; callback gets onError when
     * either the download or the unpacking fails.
     */
    public void downloadAndUnzip(final UpdateProgramBean bean, final String folder, final String targetDir, final String fileName, final FileCallback callback) {
        final UpdateProgramInfo info = bean.getResourceVersionInfo();
        final String fileType = fileName.substring(fileName.lastIndexOf("."));
        // 先下载到临时文件，解压成功后再替换原文件
        final String tmpName = fileName.substring(0, fileName.lastIndexOf(".")) + "_tmp" + fileType;
        GetRequest<File> fileGetRequest = OkGo.<File>get(info.getDownloadUrl())
                .tag(this.context);
        fileGetRequest.execute(new FileCallback(folder, tmpName) {
            @Override
            public void onSuccess(Response<File> response) {

                String tmpFileFullPath = folder + "/" + tmpName;
                File unzipDirFile = new File(targetDir);
                if (!unzipDirFile.exists()) {
                    unzipDirFile.mkdirs();
                }
                // On a failed unpack the temporary file is deleted, a toast is shown, and onError
                // receives a response carrying the same message, which makes the handler move to
                // the next package.
                if (!MiniProgramUtils.unzip(tmpFileFullPath, unzipDirFile.getAbsolutePath(), 0)) {
                    FileUtils.delete(tmpFileFullPath);
                    if (bean != null) {
                        ToastUtils2.show(bean.getAppName() + "资源解压失败，请稍后重试");
                        Response<File> fail = new Response<>();
                        fail.setException(new Throwable(bean.getAppName() + "资源解压失败，请稍后重试"));
                        callback.onError(fail);
                    } else {
                        ToastUtils2.show("资源解压失败，请稍后重试");
                        Response<File> fail = new Response<>();
                        fail.setException(new Throwable("资源解压失败，请稍后重试"));
                        callback.onError(fail);
                    }
                    return;
                }
                // Only after a successful unpack is the old archive deleted and the temporary one
                // renamed to fileName.
                FileUtils.delete(folder + "/" + fileName);
                FileUtils.rename(folder + "/" + tmpName, fileName);
                // Saves the new version code and name under the app id, where requestUpdateInfo
                // reads them on the next check.
                MiniProgramUtils.saveResourceVersion(context, bean.getAppId(), String.valueOf(info.getVersionCode()), info.getVersionName());
                // 如果是资讯主页，
                if (NewsFragment.newsPath.equals(bean.getEntry())) {
                    callback.onSuccess(response);
                } else {
                    WordAllItem wordAllItem = new WordAllItem();
                    wordAllItem.setSubappId(bean.getAppId());
                    EventBus.getDefault().post(new Event.OAAppUpdated(wordAllItem));
                    callback.onSuccess(response);
                }
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                callback.downloadProgress(progress);
            }

            @Override
            public void onError(Response<File> response) {
                // The base FileCallback handling and OkGoUtils.handleError run before the caller's
                // onError, which in the handler flow advances to the next package.
                super.onError(response);
                OkGoUtils.handleError(response);
                callback.onError(response);

            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onStart(Request<File, ? extends Request> request) {
                super.onStart(request);
                callback.onStart(request);
            }
        });


    }

    /**
     * Prefers the appName query parameter of the entry URL, so an entry ending in ?appName=abc
     * gives abc; falls back to getAppName when the entry or that parameter is empty.
     */
    public String getDisplayAppName(UpdateProgramBean bean) {
        if (!TextUtils.isEmpty(bean.getEntry())) {
            Uri uri = Uri.parse(bean.getEntry());
            String appName = uri.getQueryParameter("appName");
            if (!TextUtils.isEmpty(appName)) {
                return appName;
            }
        }
        return bean.getAppName();
    }
}
