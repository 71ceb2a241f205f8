/*
 * Computes one grey byte per pixel of an ARGB bitmap up front; zxing then reads them by row or as
 * one whole matrix.
 */
package com.mivinia.shougangtong.kit.qrcode.core;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * zxing luminance source over an Android bitmap: each pixel's grey value
 * (0.299 R + 0.587 G + 0.114 B).
 */
public class BitmapLuminanceSource extends LuminanceSource {
    private final byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Pixels are read row after row with a stride equal to the width, so pixel (x, y) sits at
        // y*width + x.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        luminances = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            // Integer per-mille weights, with alpha ignored. White gives 255000/1000 = 255, stored
            // as the byte -1, which zxing reads as unsigned.
            luminances[i] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Row y starts at offset y*width of the flat array.
        System.arraycopy(luminances, y * width, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        // Returns the internal array itself, so callers must not change it.
        return luminances;
    }
}
