package com.mivinia.shougangtong.lib.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * Feature-config section "media": where files are uploaded to and downloaded from, which kind of
 * file server that is, the largest file size, and the pattern of addresses served by the RCX
 * file server.
 */
public class MediaServer {

    /**
     * The kind of file server; type is the code handed on to SessionStore.
     */
    public enum ServerType {
        @SerializedName(value = "s3")
        S3(1),
        @SerializedName(value = "rcx")
        RCX(2);

        private final int type;

        ServerType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private ServerType type;

    @SerializedName(value = "download_urls")
    private String downloadUrls;

    @SerializedName(value = "upload_urls")
    private String uploadUrls;

    @SerializedName(value = "max_size")
    private int maxSize;

    @SerializedName(value = "rcx_file_url_regular")
    private String rcxFileUrlRegular;

    public MediaServer() {
    }

    public String getDownloadUrls() {
        return downloadUrls;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public String getRcxFileUrlRegular() {
        return rcxFileUrlRegular;
    }

    public ServerType getType() {
        return type;
    }

    public String getUploadUrls() {
        return uploadUrls;
    }
}
