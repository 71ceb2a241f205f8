package com.mivinia.shougangtong.lib.config.model;

/**
 * Feature-config section "screenshot_watermark". The app reads none of its values.
 */
public class ScreenshotWatermark {

    public ScreenshotWatermark() {
    }

}
