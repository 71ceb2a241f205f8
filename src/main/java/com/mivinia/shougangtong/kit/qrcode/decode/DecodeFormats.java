/*
 * Fixed format sets, as EnumSets, to hand to zxing as the POSSIBLE_FORMATS hint; the scan screen
 * passes the QR set.
 */
package com.mivinia.shougangtong.kit.qrcode.decode;

import com.google.zxing.BarcodeFormat;

import java.util.EnumSet;
import java.util.Set;

/**
 * Groups of barcode formats the scanner asks zxing to look for.
 */
public final class DecodeFormats {

    /**
     * The linear product and industrial formats.
     */
    public static final Set<BarcodeFormat> ONE_D_FORMATS = EnumSet.of(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
            BarcodeFormat.ITF, BarcodeFormat.CODABAR);

    /**
     * The QR-only set used by CaptureActivity.
     */
    public static final Set<BarcodeFormat> QR_CODE_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE);

    public static final Set<BarcodeFormat> DATA_MATRIX_FORMATS = EnumSet.of(BarcodeFormat.DATA_MATRIX);

    private DecodeFormats() {
    }
}
