/*
 * Helpers for attachment files: a per-app external directory, a suffix taken from a URL's last
 * path segment, and an OkGo download to a given directory and name. The download wraps the
 * caller's FileCallback in its own. That wrapper forwards each event to the caller, in most cases
 * after the base handling. The request is tagged with the context.
 */
package com.mivinia.shougangtong.kit.ui.oa;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;

import io.rong.imkit.utils.net.OkGoUtils;

import java.io.File;
import java.net.URLDecoder;

public class OaFileUtils {

    public static String getOaFileDir(Context context) {
        // Resolves to the app-specific external directory named oaFile, which getExternalFilesDir
        // creates when needed.
        return context.getExternalFilesDir("oaFile").getPath();
    }

    public static String getFileSuffix(String url) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        fileName = URLDecoder.decode(fileName);
        int dot = fileName.lastIndexOf(".");
        return dot >= 0 ? fileName.substring(dot) : "." + fileName;
    }

    public static void downloadFile(Context context, String url, String fileDir, String fileName, final FileCallback callback) {
        GetRequest request =  OkGo.get(url);
        // Tagging with the context lets OkGo cancel the request later by that tag.
        request.tag(context)
                .execute(new FileCallback(fileDir, fileName) {
                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        callback.downloadProgress(progress);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        // OkGoUtils.handleError runs before the caller's onError sees the failure.
                        OkGoUtils.handleError(response);
                        callback.onError(response);
                    }

                    @Override
                    public void onFinish() {
                        // The caller's onFinish and onSuccess are called directly, without a super
                        // call first.
                        callback.onFinish();
                    }

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        super.onStart(request);
                        callback.onStart(request);
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        callback.onSuccess(response);
                    }
                });
    }
}
