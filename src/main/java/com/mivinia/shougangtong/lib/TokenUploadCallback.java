package com.mivinia.shougangtong.lib;

import android.text.TextUtils;

import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.MediaTokenInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class TokenUploadCallback implements HttpClientHelper.Callback<MediaTokenInfo> {
    final ThemeTask task;
    final File file;
    final String name;
    final ResultCallback callback;

    TokenUploadCallback(ThemeTask task, File file, String name, ResultCallback callback) {
        this.task = task;
        this.file = file;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void onSuccess(MediaTokenInfo tokenInfo) {
        String downloadServerUrl = FeatureConfigManager.getInstance().getMediaServerInfo().getUploadUrls();
        if (TextUtils.isEmpty(downloadServerUrl)) {
            downloadServerUrl = "http://" + tokenInfo.getServer();
        }

        Map<String, Object> argsMap = new HashMap<>();
        argsMap.put("token", tokenInfo.getToken());
        // The key sent to the server is the file's plain name, while the name field holds the key
        // computed from it.
        argsMap.put("key", file.getName());
        argsMap.put("file", file);
        String filePath = file.getAbsolutePath();

        task.getTaskDispatcher().getHttpClient().uploadFile(filePath, downloadServerUrl, argsMap, name, new UploadResponseCallback(this, tokenInfo), null);
    }

    @Override
    public void onFail(RceErrorCode code) {
        if (callback != null) {
            callback.onFail(code);
        }
    }
}
