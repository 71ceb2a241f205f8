package io.rongcloud.moment.lib.net;

/**
 * Callback types of the moments manager.
 */
public class NetCallbacks {

    public abstract static class ResultCallback2<T> extends io.rongcloud.moment.lib.net.callback.ResultCallback2<T> {
    }

    public interface ResultCallback<T> extends io.rongcloud.moment.lib.net.callback.ResultCallback<T> {
    }

    /** Told when a fresh moments authorization has been fetched (null when it failed). */
    public interface TokenCallback {
        void onToken(String authorization);
    }
}
