// Stand-in for the IM UI kit's FileInfo: a file picked or listed for sending.
package io.rong.imkit.model;

import java.io.Serializable;

public class FileInfo implements Serializable {
    private String fileName;
    private String filePath;
    private long fileSize;
    private String suffix;
    private boolean directory;
    private int eDocFileId;

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public String getSuffix() { return suffix; }
    public void setSuffix(String suffix) { this.suffix = suffix; }
    public boolean isDirectory() { return directory; }
    public void setDirectory(boolean directory) { this.directory = directory; }
    public int getEDocFileId() { return eDocFileId; }
    public void setEDocFileId(int id) { this.eDocFileId = id; }
}
