/*
 * Drives a one-button preview screen for a remote file whose details come from the subclass's
 * createFileInfo. Two fields hold the state: localFile once the file is on disk, and downloadCall
 * while a download runs. refreshButton and the click handler both read them to choose between
 * open, cancel and download. A download runs OkHttp on a worker thread into a ".part" file that is
 * renamed into place at the end. Progress and the result come back through a main-thread handler,
 * and onDownloadFinished ignores any call that is no longer current.
 */
package com.mivinia.shougangtong.kit.ui.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.mivinia.shougangtong.kit.ui.BaseActivity;

import io.rong.imkit.R;
import io.rong.imkit.utils.FileTypeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shows a remote file by name, type and size with one button: download it into the save
 * directory, cancel while it downloads, and open it once it is there. Subclasses say which file
 * (createFileInfo, called during onCreate) and learn the name it was saved under (updateFileName).
 */
public abstract class BaseFilePreviewActivity extends BaseActivity {

    /**
     * The file shown: its local name in savePath when already downloaded (or null), the title to
     * show and save under, the directory, the remote url, the caller's id for it and its size.
     */
    public static class PreviewFileInfo {
        private final String localFileName;
        private final String title;
        private final String savePath;
        private final String fileUrl;
        private final String identifyId;
        private final long fileSize;

        public PreviewFileInfo(String localFileName, String title, String savePath, String fileUrl, String identifyId, long fileSize) {
            this.localFileName = localFileName;
            this.title = title;
            this.savePath = savePath;
            this.fileUrl = fileUrl;
            this.identifyId = identifyId;
            this.fileSize = fileSize;
        }

        public String getLocalFileName() {
            return localFileName;
        }

        public String getTitle() {
            return title;
        }

        public String getSavePath() {
            return savePath;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getIdentifyId() {
            return identifyId;
        }

        public long getFileSize() {
            return fileSize;
        }
    }

    protected ImageView fileTypeImage;
    protected TextView fileNameView;
    protected TextView fileSizeView;
    protected ProgressBar progressBar;
    protected Button actionButton;

    private PreviewFileInfo fileInfo;
    private File localFile;
    private Call downloadCall;
    /**
     * Bound to the main looper so the worker thread can post progress and results into UI code.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract PreviewFileInfo createFileInfo();

    /**
     * Called on the main thread after a download, with the saved file's name in savePath, encoded
     * as a uri path segment.
     */
    protected abstract void updateFileName(String fileName);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the views are built, so createFileInfo must not touch the view fields; they
        // are still null here.
        fileInfo = createFileInfo();
        setContentView(buildContentView());

        String name = fileInfo.getTitle();
        fileNameView.setText(name);
        fileSizeView.setText(FileTypeUtils.formatFileSize(fileInfo.getFileSize()));
        // The icon is chosen from the title, not from the local file.
        fileTypeImage.setImageResource(FileTypeUtils.fileTypeImageId(this, name));

        // A remembered name counts only when the file is still in savePath; otherwise the screen
        // offers a download again.
        if (fileInfo.getLocalFileName() != null && fileInfo.getSavePath() != null) {
            File file = new File(fileInfo.getSavePath(), fileInfo.getLocalFileName());
            if (file.exists()) {
                localFile = file;
            }
        }
        refreshButton();
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing file is opened, a running download is cancelled, and only when
                // neither holds does a new download start.
                if (localFile != null) {
                    openFile();
                } else if (downloadCall != null) {
                    cancelDownload();
                } else {
                    startDownload();
                }
            }
        });
    }

    private View buildContentView() {
        // Sizes are in dp times the screen density, truncated to whole pixels.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (24 * density);
        root.setPadding(padding, (int) (48 * density), padding, padding);

        fileTypeImage = new ImageView(this);
        root.addView(fileTypeImage, new LinearLayout.LayoutParams((int) (72 * density), (int) (72 * density)));

        fileNameView = new TextView(this);
        fileNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        fileNameView.setGravity(Gravity.CENTER);
        fileNameView.setPadding(0, (int) (16 * density), 0, 0);
        root.addView(fileNameView);

        fileSizeView = new TextView(this);
        fileSizeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        fileSizeView.setGravity(Gravity.CENTER);
        root.addView(fileSizeView);

        // The horizontal style gives a 0–100 bar for the percent posted during a download; it
        // stays hidden until refreshButton shows it.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        barParams.topMargin = (int) (24 * density);
        root.addView(progressBar, barParams);

        actionButton = new Button(this);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = (int) (24 * density);
        root.addView(actionButton, buttonParams);
        return root;
    }

    /**
     * Follows the click handler's order, so the label names the action the next tap will take.
     */
    private void refreshButton() {
        if (localFile != null) {
            progressBar.setVisibility(View.GONE);
            actionButton.setText(R.string.rc_ac_file_download_open_file_btn);
        } else if (downloadCall != null) {
            progressBar.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.rc_cancel);
        } else {
            progressBar.setVisibility(View.GONE);
            actionButton.setText(R.string.rc_ac_file_preview_begin_download);
        }
    }

    /**
     * The file is saved under its title (or the url's last segment); an existing file of that name
     * is kept and the new one gets " (n)" before its extension.
     */
    private File targetFile() {
        String name = fileInfo.getTitle();
        if (TextUtils.isEmpty(name)) {
            // Falls back to the url's last path segment when the title is empty; a url with no
            // path gives null here.
            name = Uri.parse(fileInfo.getFileUrl()).getLastPathSegment();
        }
        if (name != null) {
            // Keeps only the last name part, so a title like "docs/../report.pdf" is saved as
            // "report.pdf" inside savePath.
            name = new File(name).getName();
        }
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            // An empty name, or one naming the directory itself or its parent, is replaced by the
            // current time in milliseconds.
            name = String.valueOf(System.currentTimeMillis());
        }
        File dir = new File(fileInfo.getSavePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        // The dot must be past index 0, so ".env" has no extension and its copy becomes ".env
        // (1)". With "report.pdf" and "report (1).pdf" both present, the loop returns "report
        // (2).pdf".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + " (" + i + ")" + ext);
        }
        return file;
    }

    private void startDownload() {
        if (TextUtils.isEmpty(fileInfo.getFileUrl()) || TextUtils.isEmpty(fileInfo.getSavePath())) {
            Toast.makeText(this, R.string.rc_ac_file_preview_download_error, Toast.LENGTH_SHORT).show();
            return;
        }
        final File target = targetFile();
        // Bytes go to a ".part" file beside the target and are renamed only when complete, so a
        // half-finished download never sits under the target name.
        final File part = new File(target.getPath() + ".part");
        final Call call = new OkHttpClient().newCall(new Request.Builder().url(fileInfo.getFileUrl()).build());
        // Set before refreshButton and before the thread starts, so the button shows cancel and a
        // second tap cancels instead of starting another download.
        downloadCall = call;
        progressBar.setProgress(0);
        refreshButton();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try (Response response = call.execute()) {
                    ResponseBody body = response.body();
                    if (response.isSuccessful() && body != null) {
                        // contentLength is -1 when the server sends no length, so the size from
                        // fileInfo is used instead; when both are unknown, no progress is posted.
                        // Example: 4096 of 16384 bytes posts 25.
                        long total = body.contentLength() > 0 ? body.contentLength() : fileInfo.getFileSize();
                        long done = 0;
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                                done += n;
                                if (total > 0) {
                                    final int progress = (int) (done * 100 / total);
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setProgress(progress);
                                        }
                                    });
                                }
                            }
                        }
                        ok = part.renameTo(target);
                    }
                } catch (Exception ignored) {
                }
                // Any failure, including the IOException a cancelled call throws, leaves ok false,
                // and the partial file is removed.
                if (!ok) {
                    part.delete();
                }
                final boolean success = ok;
                // The result is posted with its own call, so the main thread can tell whether this
                // download is still the current one.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadFinished(call, success, target);
                    }
                });
            }
        }).start();
    }

    private void onDownloadFinished(Call call, boolean success, File target) {
        // After a cancel, onDestroy or a newer download, downloadCall no longer refers to this
        // call, so a late result changes nothing.
        if (downloadCall != call) {
            return;
        }
        downloadCall = null;
        if (success) {
            localFile = target;
            // The name is uri-encoded, so "report (1).pdf" arrives as "report%20(1).pdf".
            updateFileName(Uri.encode(target.getName()));
        } else if (!call.isCanceled() && !isFinishing()) {
            Toast.makeText(this, R.string.rc_ac_file_preview_download_error, Toast.LENGTH_SHORT).show();
        }
        refreshButton();
    }

    private void cancelDownload() {
        // Cleared before cancelling, so when the worker's result arrives, onDownloadFinished sees
        // a different call and returns.
        Call call = downloadCall;
        downloadCall = null;
        if (call != null) {
            call.cancel();
        }
        Toast.makeText(this, R.string.rc_ac_file_preview_download_cancel, Toast.LENGTH_SHORT).show();
        refreshButton();
    }

    private void openFile() {
        // startActivity can throw, for example when no installed app handles the file's type; that
        // case shows a toast instead.
        Intent intent = FileTypeUtils.getOpenFileIntent(localFile.getName(), localFile.getAbsolutePath());
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.rc_ac_file_preview_can_not_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the worker's transfer; the result it still posts fails the call check
        // because downloadCall is now null.
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
        super.onDestroy();
    }
}
