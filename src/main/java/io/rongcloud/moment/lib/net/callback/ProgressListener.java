package io.rongcloud.moment.lib.net.callback;

/**
 * Receives the progress of an upload or download, in percent.
 */
public interface ProgressListener {
    void onProgress(int progress);
}
