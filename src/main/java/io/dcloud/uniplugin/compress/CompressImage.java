package io.dcloud.uniplugin.compress;

import io.dcloud.uniplugin.model.TImage;

import java.util.ArrayList;

/** Compresses a list of images and reports the outcome to its listener. */
public interface CompressImage {

    void compress();

    interface CompressListener {
        void onCompressSuccess(ArrayList<TImage> images);

        void onCompressFailed(ArrayList<TImage> images, String error);
    }
}
