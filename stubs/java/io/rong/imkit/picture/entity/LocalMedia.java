// Stand-in for the IM UI kit's LocalMedia: a picture or video picked from the device.
package io.rong.imkit.picture.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;
    private final String mimeType;

    public LocalMedia(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    public String getPath() { return path; }
    public String getOriginalPath() { return path; }
    public String getMimeType() { return mimeType; }
}
