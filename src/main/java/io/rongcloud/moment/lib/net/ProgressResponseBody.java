/*
 * Wraps an OkHttp ResponseBody so that every read from it reports download progress as a percent
 * to a ProgressListener. A forwarding source keeps a running byte total against the wrapped body's
 * length.
 */
package io.rongcloud.moment.lib.net;

import io.rongcloud.moment.lib.net.callback.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 加载服务器数据进度ResponseBody
 */

public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.body = responseBody;
        this.listener = listener;
    }

    public long contentLength() {
        return body.contentLength();
    }

    public MediaType contentType() {
        return body.contentType();
    }

    public BufferedSource source() {
        // The wrapped source is built on first use and cached, so every caller shares one buffered
        // source and one running total.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(body.source()));

        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // With a known length, 300 of 1200 bytes gives 300 * 100 / 1200 = 25 using long
                // division. With a length that is not above zero, progress stays 0 until the read
                // returning -1, which reports 100.
                long contentLength = body.contentLength();
                int progress = contentLength > 0
                        ? (int) (totalBytesRead * 100 / contentLength)
                        : (bytesRead == -1 ? 100 : 0);
                // listener must be non-null: it is called on every read, including the final read
                // that returns -1.
                listener.onProgress(progress);
                return bytesRead;
            }
        };
    }
}
