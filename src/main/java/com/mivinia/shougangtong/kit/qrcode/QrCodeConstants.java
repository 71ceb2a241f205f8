package com.mivinia.shougangtong.kit.qrcode;

/**
 * Constants shared by the QR code screens.
 */
public final class QrCodeConstants {
    /** Request code of the scan screen started for a result. */
    public static final int REQUEST_SCAN = 0x3001;

    private QrCodeConstants() {
    }
}
