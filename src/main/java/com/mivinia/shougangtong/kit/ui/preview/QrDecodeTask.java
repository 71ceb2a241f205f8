package com.mivinia.shougangtong.kit.ui.preview;

import android.os.Looper;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.mivinia.shougangtong.kit.qrcode.qrcodemanager.QRCodeManager;

/**
 * Fallback QR decode from the image file, run on its own thread after the first decode failed.
 */
class QrDecodeTask implements Runnable {
    final QrDecodeCallback callback;

    QrDecodeTask(QrDecodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Result result = QRCodeManager.decodeQrFromFile(callback.parts[1]);
        // showMenu builds a dialog on this thread, which needs a looper. loop() then blocks to
        // keep this thread alive.
        Looper.prepare();
        if (result == null || TextUtils.isEmpty(result.toString())) {
            callback.activity.showMenu(callback.message, null);
        } else {
            callback.activity.showMenu(callback.message, result.toString());
        }
        Looper.loop();
    }
}
