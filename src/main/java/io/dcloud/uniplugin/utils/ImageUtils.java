package io.dcloud.uniplugin.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/** Names for the photos the plugin writes. */
public class ImageUtils {
    private static final AtomicInteger SEQ = new AtomicInteger();

    /** A new file name (no folder) for a JPEG photo, different on every call. */
    public static String getPhotoName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date())
                + "_" + SEQ.incrementAndGet() + ".jpg";
    }
}
