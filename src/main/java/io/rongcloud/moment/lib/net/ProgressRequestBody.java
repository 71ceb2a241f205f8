/*
 * Wraps an OkHttp RequestBody so that, as it is written, its bytes pass through a counting sink.
 * Upload progress goes to a ProgressListener as a whole percent, while the length and media type
 * come from the wrapped body.
 */
package io.rongcloud.moment.lib.net;

import io.rongcloud.moment.lib.net.callback.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 向服务器发送数据进度RequestBody
 */

public class ProgressRequestBody extends RequestBody {
    private RequestBody body;
    private ProgressListener listener;
    private ProgressSink progressSink;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    /**
     * An IOException from the wrapped body becomes -1, which ProgressSink treats as an unknown
     * length, so it reports no progress.
     */
    public long contentLength() {
        try {
            return body.contentLength();
        } catch (IOException e) {
            return -1;
        }
    }

    public MediaType contentType() {
        return body.contentType();
    }

    public void writeTo(BufferedSink sink) throws IOException {
        // A new ProgressSink is made on each writeTo, restarting the count at zero, so a body
        // written twice reports from 0 percent again.
        progressSink = new ProgressSink(sink);
        BufferedSink bufferdSink = Okio.buffer(progressSink);
        body.writeTo(bufferdSink);
        // The flush pushes bytes still held in the buffer through ProgressSink before writeTo
        // returns, so the last chunk and its percent are counted.
        bufferdSink.flush();
    }

    private final class ProgressSink extends ForwardingSink {
        private long bytesWritten = 0;

        ProgressSink(Sink sink) {
            super(sink);
        }

        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            if (listener != null) {
                bytesWritten += byteCount;
                // The length is asked for again on every write. For example, 512 of 2048 bytes
                // gives 512 * 100 / 2048 = 25, truncated by the int cast.
                long length = contentLength();
                if (length > 0) {
                    int progress = (int) (bytesWritten * 100.0f / length);
                    listener.onProgress(progress);
                }
            }
        }
    }
}
