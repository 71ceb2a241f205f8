/*
 * Receives the result of decoding a QR code from the long-pressed image: a decoded code opens the
 * action sheet with its text, and a failure retries the decode from the file on a new thread.
 */
package com.mivinia.shougangtong.kit.ui.preview;

import android.graphics.Bitmap;

import com.mivinia.shougangtong.kit.qrcode.qrcodemanager.QRCodeManager;

import io.rong.imlib.model.Message;

class QrDecodeCallback implements QRCodeManager.ResultCallback {
    final ConversationPicturesPagerActivity activity;
    final Message message;
    final String[] parts;

    QrDecodeCallback(ConversationPicturesPagerActivity activity, Message message, String[] parts) {
        this.activity = activity;
        this.message = message;
        this.parts = parts;
    }

    @Override
    public void onSucceeded(Bitmap bitmap, String qrCode) {
        activity.showMenu(message, qrCode);
    }

    @Override
    public void onFailed() {
        // Runs the fallback decode away from the calling thread.
        new Thread(new QrDecodeTask(this)).start();
    }
}
