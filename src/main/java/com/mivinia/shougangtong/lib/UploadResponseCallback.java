package com.mivinia.shougangtong.lib;

import android.text.TextUtils;
import android.util.Log;

import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.MediaTokenInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class UploadResponseCallback implements Callback {
    final TokenUploadCallback tokenUpload;
    final MediaTokenInfo info;

    UploadResponseCallback(TokenUploadCallback tokenUpload, MediaTokenInfo info) {
        this.tokenUpload = tokenUpload;
        this.info = info;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        if (tokenUpload.callback != null) {
            tokenUpload.callback.onFail(RceErrorCode.NETWORK_ERROR);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            // Closing the unread response releases its connection before the early return.
            response.close();
            if (tokenUpload.callback != null) {
                tokenUpload.callback.onFail(RceErrorCode.NETWORK_ERROR);
            }
            return;
        }
        // string() reads the whole body and closes it, so the body can be read only once.
        String responseJson = response.body().string();

        String downloadServerUrl = FeatureConfigManager.getInstance().getMediaServerInfo().getDownloadUrls();
        if (TextUtils.isEmpty(downloadServerUrl)) {
            downloadServerUrl = "http://" + info.getDomain();
        }

        String downloadUrl = tokenUpload.task.resolveDownloadUrl(downloadServerUrl, tokenUpload.file.getName(), responseJson);
        if (tokenUpload.callback != null) {
            tokenUpload.callback.onSuccess(downloadUrl);
        }
        Log.d(tokenUpload.task.tag, "uploaded: " + downloadUrl);
    }
}
