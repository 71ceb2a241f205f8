package com.mivinia.shougangtong.lib.net;

import io.rongcloud.moment.lib.net.callback.ProgressListener;

/**
 * Upload/download progress in percent; the same listener the progress bodies take.
 */
public interface ProgressCallback extends ProgressListener {
}
