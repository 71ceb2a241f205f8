/*
 * Background retry of QR decoding for a long-pressed image, reading the local file path from its
 * QrDecodeCallback. It decodes the file and then opens the action sheet on the main thread, with
 * or without the decoded text.
 */
package com.mivinia.shougangtong.kit.ui.preview;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.mivinia.shougangtong.kit.qrcode.qrcodemanager.QRCodeManager;

class QrDecodeTask implements Runnable {
    final QrDecodeCallback callback;

    QrDecodeTask(QrDecodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Blocking decode of the image file, done on the thread QrDecodeCallback started.
        final Result result = QRCodeManager.decodeQrFromFile(callback.parts[1]);
        // showMenu builds a dialog, which needs a looper, so it runs on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No result or empty text gives a menu without the QR item.
                if (result == null || TextUtils.isEmpty(result.toString())) {
                    callback.activity.showMenu(callback.message, null);
                } else {
                    callback.activity.showMenu(callback.message, result.toString());
                }
            }
        });
    }
}
