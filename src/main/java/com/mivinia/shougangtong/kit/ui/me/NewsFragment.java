/*
 * Hosts a locally stored Cordova news page in the base web fragment's container and keeps that
 * page's files current. initData loads index.html from the mini-program directory, optionally with
 * share parameters taken from the arguments, and exposes this object to the page's JavaScript as
 * newInterface so the page can open article details natively. Every onResume refreshes the login
 * token and then checks for a newer news package. A downloaded package is unpacked and the page
 * reloaded, and a delayed JavaScript event tells the page about the token. Bus registration
 * happens in initData and is undone in onDestroy.
 */
package com.mivinia.shougangtong.kit.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.mivinia.shougangtong.kit.ui.BaseWebFragment;
import com.mivinia.shougangtong.kit.ui.update.AppUpgradeDialog;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.Event;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.model.internal.UpdateProgramBean;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;
import com.mivinia.shougangtong.lib.utils.MiniProgramUtils;

import io.rong.eventbus.EventBus;

import java.io.File;

public class NewsFragment extends BaseWebFragment {
    private static final String TAG = "NewsFragment";

    /**
     * Serves both as the code URL for the update check and as the entry set on a downloaded
     * package.
     */
    public static String newsPath = "/newsCordova";


    private String shareParams;

    public NewsFragment() {
    }


    private String getNewsUrl() {
        String html = "index.html";

        if (!TextUtils.isEmpty(getShareParams())) {
            return MiniProgramUtils.getUniAppDir(getActivity()) + "/" + MiniProgramUtils.cordovaFolder + "/rootApp/www/" + html + "?shareparams=" + getShareParams();
        }
        return MiniProgramUtils.getUniAppDir(getActivity()) + "/" + MiniProgramUtils.cordovaFolder + "/rootApp/www/" + html;
    }

    /**
     * Same file without the query, used for checks on disk.
     */
    private String getNewsFilePath() {
        return MiniProgramUtils.getUniAppDir(getActivity()) + "/" + MiniProgramUtils.cordovaFolder + "/rootApp/www/index.html";
    }

    private String getShareParams() {
        return shareParams;
    }

    private void setShareParams(String shareParams) {
        this.shareParams = shareParams;
    }

    /**
     * Called from page JavaScript through the newInterface name, on a WebView background thread
     * rather than the UI thread. It opens NewsWebViewActivity with the seven article values under
     * keys equal to the parameter names.
     */
    @JavascriptInterface
    public void callNewsDetail(String informationId,
                               String informationType,
                               String channelId,
                               String channelName,
                               String informationTitle,
                               String informationIssuer,
                               String informationIssueTime) {
        Intent intent = new Intent(getContext(), NewsWebViewActivity.class);
        intent.putExtra("informationId", informationId);
        intent.putExtra("informationType", informationType);
        intent.putExtra("channelId", channelId);
        intent.putExtra("channelName", channelName);
        intent.putExtra("informationTitle", informationTitle);
        intent.putExtra("informationIssuer", informationIssuer);
        intent.putExtra("informationIssueTime", informationIssueTime);
        startActivity(intent);
    }

    /**
     * Steps back in the page history when it can and returns true; otherwise returns false so the
     * caller can handle the back press itself.
     */
    public boolean goBackInWebView() {
        WebView webview = webContainer.getWebview();
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void initData() {
        super.initData();
        // Share params must be read before loading, because getNewsUrl appends them.
        Bundle arguments = getArguments();
        if (arguments != null) {
            setShareParams(arguments.getString("shareparams"));
        }
        webContainer.loadUrl("file://" + getNewsUrl());
        EventBus.getDefault().register(this);
        webContainer.getWebview().addJavascriptInterface(this, "newInterface");
    }

    public void checkNewsUpdate() {
        final String codeUrl = newsPath;
        // Returns early when MiniProgramUtils finds no file name in newsPath.
        if (TextUtils.isEmpty(MiniProgramUtils.getFileNameFromUrl(codeUrl))) {
            return;
        }
        // Sends the stored news package version code and name; the result says whether a new
        // resource is needed.
        String cordovaVersionCode = MiniProgramUtils.getNewsCordovaVersionCode(getActivity());
        String cordovaVersionName = MiniProgramUtils.getNewsCordovaVersionName(getActivity());
        StaffManager.getInstance().fetchSubAppUpdate(cordovaVersionCode, cordovaVersionName, "YOUR_NEWS_PROGRAM_ID",
                new SimpleResultCallback<UpdateProgramBean>() {
                    @Override
                    public void onSuccessOnUiThread(UpdateProgramBean updateInfo) {
                        if (updateInfo.getNeedUpdateResource()) {
                            Log.e(TAG, "checkNewsUpdateAndShow: file need update");
                            String fileName = updateInfo.getResourceVersionInfo().getFileName();
                            // The archive is downloaded and unpacked into the cordova folder, the
                            // same folder getNewsUrl reads from.
                            String destFileDir = MiniProgramUtils.getUniAppDir(getContext()) + "/" + MiniProgramUtils.cordovaFolder;
                            updateInfo.setEntry(newsPath);
                            AppUpgradeDialog appUpgradeDialog = new AppUpgradeDialog(getActivity());
                            appUpgradeDialog.downloadAndUnzip(updateInfo, destFileDir, destFileDir, fileName, new FileCallback() {
                                @Override
                                public void onError(Response<File> response) {
                                    // Download callbacks can arrive after the fragment has
                                    // detached, so the activity is checked before posting and
                                    // again inside the runnable. On error, the existing local page
                                    // is reloaded.
                                    Activity activity = getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            webContainer.loadUrl("file://" + getNewsUrl());
                                        }
                                    });
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                }

                                @Override
                                public void onSuccess(Response<File> response) {
                                    Log.e(TAG, "checkNewsUpdateAndShow: file update success");
                                    Activity activity = getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            // After a successful unpack, the page is reloaded with
                                            // the new files and then sent the token event.
                                            webContainer.loadUrl("file://" + getNewsUrl());
                                            fireTokenEvent();
                                        }
                                    });
                                }
                            });
                        } else {
                            Log.e(TAG, "checkNewsUpdateAndShow: file not need update");
                            // No update needed: if the page is on disk, only the token event is
                            // fired; if not, the stored version becomes code 001 and name 0.0.0,
                            // which the next check then sends.
                            if (new File(getNewsFilePath()).exists()) {
                                fireTokenEvent();
                            } else {
                                Log.e(NewsFragment.class.getSimpleName(), "新闻加载失败：本地文件不存在！");
                                // 本地文件不存在，重置新闻版本号为最低的版本
                                MiniProgramUtils.saveNewsCordovaVersion(getActivity(), "001", "0.0.0");
                            }
                        }
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        Log.e("cordovaView", "检查新闻更新失败");
                    }
                });
    }

    public void fireTokenEvent() {
        // Uses a Handler on the calling thread's looper and waits 3000 ms before running
        // cordova.fireDocumentEvent('token') in the page, so a page just started by loadUrl has
        // time to load before the event is dispatched.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                webContainer.loadUrl("javascript:cordova.fireDocumentEvent('token')");
            }
        }, 3000);
    }


    public void reloadNewsPage() {
        if (webContainer == null) {
            return;
        }
        // Reloads only when index.html exists locally; the SkinUseEvent handler calls this after a
        // skin switch.
        if (new File(getNewsFilePath()).exists()) {
            webContainer.loadUrl("file://" + getNewsUrl());
        } else {
            Log.e(NewsFragment.class.getSimpleName(), "新闻加载失败：本地文件不存在！");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the web container after the base class's onDestroy, then drops the bus
        // registration made in initData.
        if (webContainer != null) {
            webContainer.removeAllViews();
            webContainer.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(Event.SkinUseEvent event) {
        reloadNewsPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both outcomes of the token refresh lead to the update check, so a failed refresh does
        // not stop news updates.
        LoginManager.getInstance().refreshTokenIfExpired(getActivity(),
                new HttpClientHelper.ResultCallback<LoginInfo>() {

                    @Override
                    public void onSuccess(LoginInfo data) {
                        checkNewsUpdate();
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode, LoginInfo data) {
                        checkNewsUpdate();
                    }
                });
    }
}
