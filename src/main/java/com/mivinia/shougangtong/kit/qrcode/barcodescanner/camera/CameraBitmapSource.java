package com.mivinia.shougangtong.kit.qrcode.barcodescanner.camera;

import android.graphics.Bitmap;

import com.mivinia.shougangtong.kit.qrcode.core.BitmapLuminanceSource;

/**
 * Luminance source over a bitmap taken from the camera or picked by the user, for decoding.
 */
public class CameraBitmapSource extends BitmapLuminanceSource {

    public CameraBitmapSource(Bitmap bitmap) {
        super(bitmap);
    }
}
