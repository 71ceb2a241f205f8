/*
 * Checks that Gson maps the JSON of the configuration answer onto ConfigInfo and its feature
 * sections under their server field names. The media type string becomes a MediaServer.ServerType
 * enum value.
 */
package com.mivinia.shougangtong.lib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.mivinia.shougangtong.lib.config.model.MediaServer;

import org.junit.Test;

/**
 * The answer of GET /configuration/all picks the upload route (S3 or RCX) and switches features;
 * sections the server leaves out keep the local defaults.
 */
public class ConfigInfoTest {

    @Test
    public void readsFeatureSectionsUnderTheirServerNames() {
        // The keys are the server's snake_case names. The test only passes if the model maps them
        // to its own getters.
        String json = "{\"version\":\"7\",\"features\":{"
                + "\"media\":{\"type\":\"rcx\",\"max_size\":200,\"upload_urls\":\"http://m/up\","
                + "\"download_urls\":\"http://m/down\"},"
                + "\"im\":{\"app_key\":\"k1\",\"navi_server\":\"nav.example\"},"
                + "\"voip\":{\"enable\":true,\"video_enable\":false},"
                + "\"password\":{\"minimum_length\":8,\"max_length\":16,\"number\":1,\"word\":1,\"symbol\":0}}}";
        ConfigInfo config = new Gson().fromJson(json, ConfigInfo.class);
        ConfigInfo.Features features = config.getFeatures();

        MediaServer media = features.getMediaServer();
        // The lowercase string "rcx" must become the RCX constant, which shows the enum carries
        // its own serialized names.
        assertEquals(MediaServer.ServerType.RCX, media.getType());
        assertEquals(200, media.getMaxSize());
        assertEquals("http://m/up", media.getUploadUrls());
        assertEquals("k1", features.getRongIMInfo().getAppKey());
        assertEquals("nav.example", features.getRongIMInfo().getNaviServer());
        assertTrue(features.getVoip().getEnable());
        // The JSON has no audio key, yet isAudioEnable is true, so the model supplies this value
        // without the server sending it.
        assertTrue(features.getVoip().isAudioEnable());
        assertFalse(features.getVoip().isVideoEnable());
        assertEquals(8, features.getPassword().getMinimumLength());
        assertEquals(0, features.getPassword().getSymbol());

        // A section parsed on its own, carrying only its type, still maps the type. S3 reports 1
        // as its numeric code.
        MediaServer s3 = new Gson().fromJson("{\"type\":\"s3\"}", MediaServer.class);
        assertEquals(MediaServer.ServerType.S3, s3.getType());
        assertEquals(1, s3.getType().getType());
    }
}
