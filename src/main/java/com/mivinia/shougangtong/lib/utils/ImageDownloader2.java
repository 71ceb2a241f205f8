package com.mivinia.shougangtong.lib.utils;

import android.content.Context;

/**
 * The image downloader the app configures by default: TrustingImageDownloader with its timeouts.
 */
public class ImageDownloader2 extends TrustingImageDownloader {
    public ImageDownloader2(Context context) {
        super(context);
    }
}
