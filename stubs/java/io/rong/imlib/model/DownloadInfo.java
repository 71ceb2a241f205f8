// Stand-in for the IM SDK's record of a media file download (url, target path, length, progress).
package io.rong.imlib.model;

import java.io.File;

public class DownloadInfo {
    private String url;
    private String filePath;
    private long length;
    private boolean downLoading;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public long getLength() { return length; }
    public void setLength(long length) { this.length = length; }
    public boolean isDownLoading() { return downLoading; }
    public void setDownLoading(boolean b) { this.downLoading = b; }

    /** Bytes of the file written so far. */
    public long currentFileLength() {
        return filePath == null ? 0 : new File(filePath).length();
    }
}
