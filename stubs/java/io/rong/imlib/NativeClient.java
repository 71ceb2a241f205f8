// Stand-in for the IM SDK's native client: only the media save location is used.
package io.rong.imlib;

import android.net.Uri;

import java.io.File;

public class NativeClient {
    private static final NativeClient INSTANCE = new NativeClient();

    public static NativeClient getInstance() {
        return INSTANCE;
    }

    /** The dir where received media files are saved for the connected user. */
    public Uri obtainMediaFileSavedUri() {
        File dir = RongIMClient.getInstance().mediaDir();
        return dir == null ? null : Uri.fromFile(dir);
    }
}
