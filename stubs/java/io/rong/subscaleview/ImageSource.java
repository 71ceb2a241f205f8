// Stand-in for the IM SDK's copy of the subsampling image view's image source: a uri to decode.
package io.rong.subscaleview;

import android.net.Uri;

public final class ImageSource {
    private final Uri uri;

    private ImageSource(Uri uri) {
        this.uri = uri;
    }

    public static ImageSource uri(Uri uri) {
        return new ImageSource(uri);
    }

    /** A plain path is taken as a file. */
    public static ImageSource uri(String uri) {
        return new ImageSource(uri.contains("://") ? Uri.parse(uri) : Uri.fromFile(new java.io.File(uri)));
    }

    public Uri getUri() {
        return uri;
    }
}
