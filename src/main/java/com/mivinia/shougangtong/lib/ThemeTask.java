/*
 * Singleton ITask that checks for app updates and moves media files. Uploads branch on the
 * configured media server type. The S3 route fetches signed headers from the app server, then
 * sends the file with them. The RCX route fetches an upload token; TokenUploadCallback uploads the
 * file, and UploadResponseCallback builds the download URL with resolveDownloadUrl. Downloads go
 * direct when FeatureConfigManager marks the path as RCX, and otherwise use a signed GET. Every
 * request goes through the dispatcher's HttpClientHelper.
 */
package com.mivinia.shougangtong.lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mivinia.common.util.FileHashUtil;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.config.enumconfig.UploadFileBusinessType;
import com.mivinia.shougangtong.lib.config.model.MediaServer;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.AppVersionInfo;
import com.mivinia.shougangtong.lib.model.ClientVersionInfo;
import com.mivinia.shougangtong.lib.model.MediaTokenInfo;
import com.mivinia.shougangtong.lib.model.MyAppVersionInfo;
import com.mivinia.shougangtong.lib.model.PinResultCallBack;
import com.mivinia.shougangtong.lib.model.S3DownloadFileSignInfo;
import com.mivinia.shougangtong.lib.model.S3UploadFileSignInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.internal.HistoryVersionInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;
import com.mivinia.shougangtong.lib.net.ProgressCallback;
import com.mivinia.shougangtong.lib.utils.MimeTypes;

import io.rong.imkit.RongConfigurationManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ThemeTask extends ITask {

    private static final String IMAGE_TOKEN_PATH = "/user/get_image_token";
    /**
     * A format string taking the client version code through %d.
     */
    private static final String APP_VERSION_PATH = "/appversion?platform=android&&version_code=%d";
    private static final String ALL_APP_VERSIONS_PATH = "/appversion/all?platforms=android";
    /**
     * Sent both as the content_sha256 sign parameter and as the x-amz-content-sha256 header, so
     * the body is not hashed and the header matches what was signed.
     */
    private static final String UNSIGNED_PAYLOAD = "UNSIGNED-PAYLOAD";
    private static final String DOWNLOAD_SIGN_PATH = "/file_storage/s3/get_download_sign";
    private static final String UPLOAD_SIGN_PATH = "/file_storage/s3/get_upload_sign";
    private static final String UPDATE_INFO_URL = "https://update.example/api/openapi/api/getUpdateInfo";


    private ThemeTask() {

    }

    @Override
    public void initialize(Context context, TaskDispatcher dispatcher) {
        super.initialize(context, dispatcher);
        // Applies the media server's maximum file size as soon as the task is registered; this
        // reads getMediaServerInfo without a null check.
        RongConfigurationManager.getInstance().setFileMaxSize(context, FeatureConfigManager.getInstance().getMediaServerInfo().getMaxSize());
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization ensures a single instance.
     */
    private static class InstanceHolder {
        private static ThemeTask instance = new ThemeTask();
    }

    public static ThemeTask getInstance() {
        return InstanceHolder.instance;
    }

    public void cancelRequest(String tag) {
        getTaskDispatcher().getHttpClient().cancelRequest(tag);
    }

    @Override
    public void onStaffUpdate(String userId, StaffInfo user) {

    }

    private enum MediaType {

        FILE_IMAGE(1, "image_jpeg"),
        FILE_AUDIO(2, "audio_amr"),
        FILE_VIDEO(3, "video_3gpp"),
        FILE_TEXT_PLAIN(4, "text_plain");

        private int value = 1;
        private String name = "";

        MediaType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return this.name;
        }

        /**
         * Unknown values fall back to FILE_TEXT_PLAIN; for example, fromValue(7) returns
         * FILE_TEXT_PLAIN.
         */
        public static MediaType fromValue(int index) {
            for (MediaType c : values()) {
                if (index == c.getValue()) {
                    return c;
                }
            }
            return FILE_TEXT_PLAIN;
        }
    }


    public void checkAppVersion(int versionCode, String versionName, final ResultCallback<AppVersionInfo> callback) {

        // The request is started from a task posted to the UI handler, not from the caller's
        // thread.
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {

                Map<String, String> params = new HashMap<>();
                params.put("resourceVersionCode", "1");
                params.put("resourceVersionName", "1.0.0");
                params.put("platformType", "00");
                params.put("clientVersionCode", String.valueOf(versionCode));
                params.put("clientVersionName", versionName);
                params.put("appId", "YOUR_APP_ID");
                params.put("fullPackage", "false");

                // UPDATE_INFO_URL is an absolute URL, unlike the relative app-server paths used
                // elsewhere.
                getTaskDispatcher().getHttpClient().post(UPDATE_INFO_URL, params, new HttpClientHelper.Callback<MyAppVersionInfo>() {
                    @Override
                    public void onSuccess(MyAppVersionInfo myAppVersionInfo) {

                        if (myAppVersionInfo == null){
                            return;
                        }
                        if (myAppVersionInfo.getClientVersionInfo() == null){
                            return;
                        }
                        Log.e("onSuccess", "myAppVersionInfo" + myAppVersionInfo);
                        AppVersionInfo info = new AppVersionInfo();
                        ClientVersionInfo clientVersionInfo = myAppVersionInfo.getClientVersionInfo();
                        String downloadUrl = clientVersionInfo.getDownloadUrl();
                        // These locals shadow the method parameters and hold the server's latest
                        // version, not the caller's.
                        int versionCode = clientVersionInfo.getVersionCode();
                        String versionName = clientVersionInfo.getVersionName();
                        long fileSize = clientVersionInfo.getFileSizeInByte();

                        info.setDownloadUrl(downloadUrl);
                        // The byte size from the response is stored as a decimal string.
                        info.setApp_size(fileSize+"");
                        info.setVersionCode(versionCode);
                        info.setVersionName(versionName);

                        callback.onSuccess(info);

                    }

                    @Override
                    public void onFail(RceErrorCode code) {

                        Log.e("onSuccess","myAppVersionInfo"+ code);
                    }
                });

            }
        });

    }

    public void getHistoryVersions(final ResultCallback<HistoryVersionInfo> callback) {
        getTaskDispatcher().getHttpClient().get(ALL_APP_VERSIONS_PATH, new HttpClientHelper.Callback<HistoryVersionInfo>() {
            @Override
            public void onSuccess(HistoryVersionInfo o) {
                callback.onSuccess(o);
            }

            @Override
            public void onFail(RceErrorCode code) {
                callback.onFail(code);
            }
        });

    }


    public void getDownloadSign(final String md5, final String content_sha256, final ResultCallback<S3DownloadFileSignInfo> callback) {
        if (callback == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        // The first argument is sent as file_url; downloadS3File passes the remote file path here.
        params.put("file_url", md5);
        params.put("method", "GET");
        params.put("content_sha256", content_sha256);

        getTaskDispatcher().getHttpClient().post(DOWNLOAD_SIGN_PATH, params, new HttpClientHelper.Callback<S3DownloadFileSignInfo>() {

            @Override
            public void onSuccess(S3DownloadFileSignInfo s3DownloadFileSignInfo) {
                callback.onSuccess(s3DownloadFileSignInfo);
            }

            @Override
            public void onFail(RceErrorCode code) {
                callback.onFail(code);
            }
        });

    }

    public void downloadFile(String file, String path, final IntStatusCallback<ResponseBody> callback) {
        // RCX paths are downloaded directly with progress forwarded to onStatus. Any other path
        // goes through downloadS3File, which signs the request and reports no progress.
        if (FeatureConfigManager.getInstance().filPathIsRCX(file)) {
            getTaskDispatcher().getHttpClient().downloadFile(file, path, null, new HttpClientHelper.Callback() {

                        @Override
                        public void onSuccess(Object o) {
                            callback.onSuccess((ResponseBody) o);
                        }

                        @Override
                        public void onFail(RceErrorCode code) {
                            callback.onFail(code);
                        }
                    }, new ProgressCallback() {
                        @Override
                        public void onProgress(int progress) {
                            callback.onStatus(progress);
                        }

                    }
            );
        } else {
            downloadS3File(file, path, new SimpleResultCallback<ResponseBody>() {
                @Override
                public void onSuccessOnUiThread(ResponseBody responseBody) {
                    callback.onSuccess(responseBody);
                }

                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    super.onFailOnUiThread(errorCode);
                    callback.onFail(errorCode);
                }
            });
        }
    }

    public void downloadFileWithPinCallback(String file, String path, final PinResultCallBack callback){
        // Downloads the path directly without checking the server type or signing, and forwards
        // progress to the pin callback.
        getTaskDispatcher().getHttpClient().downloadFile(file, path, null, null, new HttpClientHelper.Callback() {

                    @Override
                    public void onSuccess(Object o) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFail(RceErrorCode code) {
                        callback.onFail(code);
                    }
                }, new ProgressCallback() {
                    @Override
                    public void onProgress(int progress) {
                        callback.onProgress(progress);
                    }

                }
        );
    }

    public void uploadFileToS3(final File file, UploadFileBusinessType uploadFileBusinessType, final ResultCallback<String> callback) {
        if (callback == null) {
            return;
        }

        // A missing file throws rather than reporting through the callback; a null callback is
        // checked first, and then nothing happens.
        if (file == null || !file.exists()) {
            throw new IllegalArgumentException(file + " file does not exist");
        }

        // The S3 object key comes from FileHashUtil applied to the file itself, and the MIME type
        // is looked up from that key rather than from the file name.
        String md5 = FileHashUtil.fileKey(file);
        final String contentType = MimeTypes.getMimeType(md5);

        getUploadSign(md5, UNSIGNED_PAYLOAD, uploadFileBusinessType, new SimpleResultCallback<S3UploadFileSignInfo>() {

            @Override
            public void onSuccessOnUiThread(S3UploadFileSignInfo s3UploadFileSignInfo) {
                // The host, date and unsigned-payload headers come from the sign response and must
                // match what the server signed. Content-Length is the local file size.
                Map<String, String> headers = new HashMap<>();
                headers.put("HOST", s3UploadFileSignInfo.getHost());
                headers.put("Content-Type", contentType);
                headers.put("Authorization", s3UploadFileSignInfo.getSignature());
                headers.put("x-amz-date", s3UploadFileSignInfo.getUtcDate());
                headers.put("Content-Length", String.valueOf(file.length()));
                headers.put("x-amz-content-sha256", UNSIGNED_PAYLOAD);

                getTaskDispatcher().getHttpClient()
                        .uploadFileToS3(s3UploadFileSignInfo.getPath(), headers, file, contentType, new HttpClientHelper.Callback<String>() {

                            @Override
                            public void onSuccess(String responseBody) {
                                Log.i(tag, "onResponse: " + responseBody);
                                callback.onSuccess(responseBody);
                            }

                            @Override
                            public void onFail(RceErrorCode code) {
                                Log.e(tag, "onFailure: " + code);
                                callback.onFail(code);
                            }

                        });
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                callback.onFail(errorCode);
            }
        });

    }

    public void downloadS3File(final String filePath, final String localFilePath, final ResultCallback<ResponseBody> callback) {
        if (callback == null) {
            return;
        }

        // An empty path fails with ARGUMENT_ERROR before any sign request is made.
        if (TextUtils.isEmpty(filePath)) {
            callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            return;
        }

        getDownloadSign(filePath, UNSIGNED_PAYLOAD, new IntStatusCallback<S3DownloadFileSignInfo>() {

            @Override
            public void onSuccessOnUiThread(S3DownloadFileSignInfo s3DownloadFileSignInfo) {
                Map<String, String> headers = new HashMap<>();
                headers.put("HOST", s3DownloadFileSignInfo.getHost());
                headers.put("Authorization", s3DownloadFileSignInfo.getSignature());
                headers.put("x-amz-date", s3DownloadFileSignInfo.getUtcDate());
                headers.put("x-amz-content-sha256", UNSIGNED_PAYLOAD);

                // A null progress callback is passed, so signed downloads report no progress.
                getTaskDispatcher().getHttpClient().downloadFile(filePath, localFilePath, null, headers, new HttpClientHelper.Callback<ResponseBody>() {

                            @Override
                            public void onSuccess(ResponseBody responseBody) {
                                callback.onSuccess(responseBody);
                            }

                            @Override
                            public void onFail(RceErrorCode code) {
                                callback.onFail(code);
                            }
                        }, null
                );
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                callback.onFail(errorCode);
            }

            @Override
            public void onStatus(int status) {

            }
        });

    }

    public void uploadFile(File file, UploadFileBusinessType uploadFileBusinessType, ResultCallback<String> callback) {
        MediaServer mediaServerInfo = FeatureConfigManager.getInstance().getMediaServerInfo();
        // Without media server info or a type, it logs and returns. A type other than S3 or RCX
        // matches neither branch.
        if (mediaServerInfo == null || mediaServerInfo.getType() == null) {
            Log.e(tag, "uploadFile,mediaServerInfo is null. ");
            return;
        }

        MediaServer.ServerType serverType = mediaServerInfo.getType();
        if (serverType == MediaServer.ServerType.S3) {
            uploadFileToS3(file, uploadFileBusinessType, callback);
        } else if (serverType == MediaServer.ServerType.RCX) {
            uploadFileToRcx(file, callback);
        }
    }


    private void uploadFileToRcx(File file, final ResultCallback<String> callback) {
        if (file == null || !file.exists()) {
            throw new IllegalArgumentException(file + " file does not exist");
        }

        // Unlike the S3 route, the RCX key is derived from the file name only, not from its
        // contents.
        String md5 = FileHashUtil.fileKey(file.getName());
        uploadFileToRcxWithName(file, md5, callback);
    }

    private void uploadFileToRcxWithName(File file, String name, final ResultCallback<String> callback) {
        if (callback == null) {
            Log.e(tag, "uploadFileToRCX, callback is null. ");
            return;
        }

        if (file == null || !file.exists()) {
            throw new IllegalArgumentException(file + " file does not exist");
        }

        // The token response drives the rest of the upload: TokenUploadCallback carries the file,
        // key and result callback into the next step.
        getImageToken(new TokenUploadCallback(this, file, name, callback));
    }

    public void getUploadSign(final String md5, final String content_sha256, UploadFileBusinessType uploadFileBusinessType, final ResultCallback<S3UploadFileSignInfo> callback) {
        if (callback == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("net_env", "extranet");
        // The business type's numeric code is sent as text; the object is the key computed by
        // uploadFileToS3.
        params.put("business_type", String.valueOf(uploadFileBusinessType.getType()));
        params.put("method", "PUT");
        params.put("object", md5);
        params.put("content_sha256", content_sha256);

        getTaskDispatcher().getHttpClient().post(UPLOAD_SIGN_PATH, params, new HttpClientHelper.Callback<S3UploadFileSignInfo>() {

            @Override
            public void onSuccess(S3UploadFileSignInfo s3UploadFileSignInfo) {
                callback.onSuccess(s3UploadFileSignInfo);
            }

            @Override
            public void onFail(RceErrorCode code) {
                callback.onFail(code);
            }
        });
    }

    private void getImageToken(final HttpClientHelper.Callback<MediaTokenInfo> callback) {
        getTaskDispatcher().getHttpClient().get(IMAGE_TOKEN_PATH, new HttpClientHelper.Callback<MediaTokenInfo>() {
            @Override
            public void onSuccess(MediaTokenInfo o) {
                callback.onSuccess(o);
            }

            @Override
            public void onFail(RceErrorCode code) {
                callback.onFail(code);
            }
        });
    }

    // Uses the "rc_url" path from the upload response if present, else the server url plus the file name
    String resolveDownloadUrl(String downloadServerUrl, String fileName, String response) {
        // Adds a trailing slash when it is missing, so "base" plus "a.jpg" becomes "base/a.jpg".
        if (!"/".equals(downloadServerUrl.substring(downloadServerUrl.length() - 1))) {
            downloadServerUrl = downloadServerUrl + "/";
        }

        String downloadUrl = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject rcUrl = json.getJSONObject("rc_url");
                int privateCloud = rcUrl.getInt("type");
                downloadUrl = rcUrl.getString("path");

                // A type of 1 keeps the path as given. Any other type is joined to the base; for
                // example, {"rc_url":{"type":0,"path":"x/a.jpg"}} gives "base/x/a.jpg".
                if (privateCloud != 1) {
                    downloadUrl = downloadServerUrl + downloadUrl;
                }
            } catch (Exception e) {
                // not private cloud
                LogHelper.logInfo(tag, "not private cloud : " + response);
            }
        }

        // Reached when the response is empty, is not JSON, or lacks rc_url with its type and path
        // fields, since each of these throws before downloadUrl is set.
        if (downloadUrl == null) {
            downloadUrl = downloadServerUrl + fileName;
        }

        return downloadUrl;
    }


    // Requests are tagged with the URL or file path they load, so both cancel by that tag.
    public void cancelDownload(String url) {
        cancelRequest(url);
    }

    public void cancelRequest2(String filePath) {
        cancelRequest(filePath);
    }
}
