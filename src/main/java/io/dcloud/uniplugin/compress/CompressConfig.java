/*
 * Holds the compression settings that CompressImageImpl reads, built through the nested Builder. A
 * config made without any setter calls keeps 100 KB, 1200 pixels and all three switches on.
 */
package io.dcloud.uniplugin.compress;

/**
 * How images are compressed: at most maxSize bytes (quality compression), at most maxPixel on the
 * longer side (pixel compression), and whether the original file is kept (reserveRaw).
 */
public class CompressConfig {
    /**
     * Byte limit for quality compression: 100 * 1024 = 102400 bytes.
     */
    private int maxSize = 100 * 1024;
    private int maxPixel = 1200;
    private boolean reserveRaw = true;
    private boolean pixelCompress = true;
    private boolean qualityCompress = true;

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public boolean isReserveRaw() {
        return reserveRaw;
    }

    public boolean isPixelCompress() {
        return pixelCompress;
    }

    public boolean isQualityCompress() {
        return qualityCompress;
    }

    public static class Builder {
        /**
         * The Builder writes straight into this one config object rather than copying its values
         * at the end.
         */
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public Builder enableReserveRaw(boolean reserveRaw) {
            config.reserveRaw = reserveRaw;
            return this;
        }

        public Builder enablePixelCompress(boolean pixelCompress) {
            config.pixelCompress = pixelCompress;
            return this;
        }

        public Builder enableQualityCompress(boolean qualityCompress) {
            config.qualityCompress = qualityCompress;
            return this;
        }

        public CompressConfig create() {
            // Returns that same object, not a copy, so setter calls made on the Builder after
            // create still change the config already handed out.
            return config;
        }
    }
}
