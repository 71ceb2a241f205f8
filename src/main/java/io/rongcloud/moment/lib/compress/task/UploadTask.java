/*
 * Compresses a list of image URIs, uploads them in parallel and reports to the callback once per
 * run. Each content or file URI is compressed and prepared through ImageUtils; an entry that
 * throws is logged and skipped, and one that yields no file is skipped. One FileUploadCallable per
 * file runs on the task's own cached pool. Non-empty results go to onSuccess, no results give
 * ERROR_EMPTY, and an exception gives ERROR_EXCEPTION. The pool is shut down when run ends, so an
 * instance serves one run.
 */
package io.rongcloud.moment.lib.compress.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.common.RLog;
import io.rongcloud.moment.lib.file.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class UploadTask implements Runnable {
    private static final String TAG = UploadTask.class.getSimpleName();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private Context context;
    private List<String> paths;
    private UploadCallback callback;

    public UploadTask(Context context, List<String> paths, UploadCallback callback) {
        this.context = context;
        this.paths = paths;
        this.callback = callback;
    }

    /**
     * Gives running uploads up to 60 seconds to finish, then interrupts them and waits up to 60
     * seconds more.
     */
    private void shutdownAndAwait(ExecutorService executor) {
        executor.shutdown();
        try {
            if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
                // Wait a while for existing tasks to terminate
                executor.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being cancelled
                if (!executor.awaitTermination(60, TimeUnit.SECONDS))
                    System.err.println("Pool did not terminate");
            }
        } catch (InterruptedException ie) {
            // (Re-)Cancel if current thread also interrupted
            executor.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        List<Callable<String>> tasks = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            try {
                // Entries whose scheme is neither content nor file are dropped without a log line.
                if (ImageUtils.isContentOrFileUri(paths.get(i))) {
                    String compressImagePath = ImageUtils.compressImage(Uri.parse(paths.get(i)), context.getApplicationContext().getContentResolver());
                    if (!TextUtils.isEmpty(compressImagePath)) {
                        File file = ImageUtils.prepareUploadFile(compressImagePath);
                        if (file.exists()) {
                            tasks.add(new FileUploadCallable(file));
                        }
                    }
                }
            } catch (Exception e) {
                RLog.e(TAG, "Moment image compress failed: " + e.getMessage());
            }
        }
        try {
            // Blocks until every upload has finished; an empty task list yields no futures, which
            // ends in ERROR_EMPTY.
            List<Future<String>> uriFutures = executor.invokeAll(tasks);
            List<String> imageUris = new ArrayList<>();
            for (Future<String> future : uriFutures) {
                // An upload that threw makes get throw, which discards the URIs gathered so far
                // and reports ERROR_EXCEPTION.
                String imageUri = future.get();
                if (!TextUtils.isEmpty(imageUri)) {
                    imageUris.add(imageUri);
                }
                RLog.d(TAG, "Moment image uri:" + imageUri);
            }
            if (callback != null) {
                if (imageUris.size() > 0) {
                    callback.onSuccess(imageUris);
                } else {
                    callback.onError(UploadCallback.ERROR_EMPTY);
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(UploadCallback.ERROR_EXCEPTION);
            }
        } finally {
            shutdownAndAwait(executor);
        }
    }
}
