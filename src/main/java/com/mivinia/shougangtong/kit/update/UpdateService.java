/*
 * A caller sets the static UpdateCallback, then Builder.create(url).start(context) sends the URL
 * as an intent extra. onStartCommand drops the start if the URL is empty or canDownload is false;
 * otherwise it clears the flag and downloads with OkGo into a file. On success or error the flag
 * is restored, the callback is told and the service stops itself; success also opens the installer
 * through a FileProvider URI.
 */
package com.mivinia.shougangtong.kit.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;

/**
 * Downloads the new APK from the download URL it is started with, reports start, progress (0 to
 * 100), success and failure to the UpdateCallback, and opens the package installer on the file.
 * One download at a time: canDownload is false while one runs.
 */
public class UpdateService extends Service {
    private static final String EXTRA_DOWNLOAD_URL = "download_url";

    /**
     * Static and shared by every start: it is set false before the request and set true again only
     * in onSuccess or onError, so a start that arrives while a download runs is ignored.
     */
    public static boolean canDownload = true;
    /**
     * Static, kept until replaced, and possibly null, so each use checks it first.
     */
    private static UpdateCallback updateCallback;

    public static void setUpdateCallback(UpdateCallback callback) {
        updateCallback = callback;
    }

    public static class Builder {
        private final String downloadUrl;

        private Builder(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public static Builder create(String downloadUrl) {
            return new Builder(downloadUrl);
        }

        /**
         * Starts the service and returns the builder, so calling build(context) and then
         * start(context) starts it twice; while a download runs, canDownload drops the second
         * start.
         */
        public Builder build(Context context) {
            start(context);
            return this;
        }

        public void start(Context context) {
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra(EXTRA_DOWNLOAD_URL, downloadUrl);
            context.startService(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra(EXTRA_DOWNLOAD_URL);
        if (TextUtils.isEmpty(url) || !canDownload) {
            // START_NOT_STICKY: if the process is killed, the service is not restarted with a null
            // intent.
            return START_NOT_STICKY;
        }
        canDownload = false;
        download(url);
        return START_NOT_STICKY;
    }

    private void download(String url) {
        // The app's own external downloads folder, which is null when external storage is
        // unavailable; the cache dir is used then.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getCacheDir();
        }
        // Example: ".../client.apk?sig=x" becomes "client.apk?sig=x" and then "client.apk"; a name
        // without ".apk", such as "download", becomes "update.apk".
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        if (!name.endsWith(".apk")) {
            name = "update.apk";
        }
        dir.mkdirs();
        // The request is tagged with this service instance, so OkGo can find it by that tag.
        OkGo.<File>get(url).tag(this).execute(new FileCallback(dir.getAbsolutePath(), name) {
            @Override
            public void onStart(Request<File, ? extends Request> request) {
                super.onStart(request);
                if (updateCallback != null) {
                    updateCallback.start();
                }
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                if (updateCallback != null) {
                    // fraction runs from 0 to 1; 0.456 becomes 45 after truncation.
                    updateCallback.update((int) (progress.fraction * 100));
                }
            }

            @Override
            public void onSuccess(Response<File> response) {
                canDownload = true;
                if (updateCallback != null) {
                    updateCallback.success();
                }
                install(response.body());
                stopSelf();
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                canDownload = true;
                if (updateCallback != null) {
                    updateCallback.onError();
                }
                stopSelf();
            }
        });
    }

    private void install(File apk) {
        if (apk == null) {
            return;
        }
        // The authority must match a provider declared as the package name plus ".FileProvider",
        // or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a service; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
