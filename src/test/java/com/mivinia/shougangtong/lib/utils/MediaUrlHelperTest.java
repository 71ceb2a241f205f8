/*
 * Checks MediaUrlHelper.checkUrl against a feature config with file isolation on and the
 * file_visible flag switched. When files are hidden, a URL on a foreign host is blocked, while the
 * configured media server and local files pass. When files are visible, a foreign URL is rewritten
 * onto the media server instead of being blocked.
 */
package com.mivinia.shougangtong.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.mivinia.shougangtong.lib.config.ConfigInfo;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Media URL isolation (Z10): with file isolation on, hidden files off the media server are blocked and visible ones are fetched from it. */
@RunWith(RobolectricTestRunner.class)
public class MediaUrlHelperTest {
    /**
     * Replaces the config of the FeatureConfigManager singleton, so each call overrides the last.
     * The second call in the test changes how every later check behaves.
     */
    private static void isolation(boolean visible) {
        FeatureConfigManager.getInstance().setConfig(new Gson().fromJson("{\"features\":{"
                + "\"media\":{\"download_urls\":\"https://media.example:8443/files/\"},"
                + "\"security\":{\"file_isolation_enable\":true,\"file_visible\":" + visible + "}}}", ConfigInfo.class));
    }

    @Test
    public void isolatedFilesAreBlockedOrFetchedFromTheMediaServer() {
        isolation(false);
        assertTrue(MediaUrlHelper.checkUrl("https://other.example/files/a%20b.pdf").isBlocked());
        assertFalse(MediaUrlHelper.checkUrl("https://media.example:8443/files/a.pdf").isBlocked());
        assertFalse(MediaUrlHelper.checkUrl("file:///sdcard/a.pdf").isBlocked());

        isolation(true);
        MediaUrlHelper.UrlCheckResult visible = MediaUrlHelper.checkUrl("http://other.example/files/a%20b.pdf?x=1");
        assertFalse(visible.isBlocked());
        // The rewrite changes http to https and swaps in the media host and port. It keeps the
        // path and query, and leaves "%20" undecoded.
        assertEquals("https://media.example:8443/files/a%20b.pdf?x=1", visible.getUrl());
    }
}
