// Stand-in for the IM SDK's copy of Universal Image Loader's BaseImageDownloader: the served UIL 1.9.5 class.
package io.rong.imageloader.core.download;

import android.content.Context;

public class BaseImageDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader
        implements ImageDownloader {
    public BaseImageDownloader(Context context) {
        super(context);
    }

    public BaseImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }
}
