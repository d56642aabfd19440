package com.prirelio.obj;

/**
 * One photo or video, on the camera or on the phone. filePath is what its preview is loaded from,
 * fileDownloadPath the whole file and fileDeletePath what deletes it. fileSize is the size text
 * and downloadProgress runs from 0 to 100. The natural order is by file name.
 */
public class CameraFile implements Comparable<CameraFile> {
    private String fileName = "";
    private String filePath;
    private String fileDownloadPath;
    private String fileDeletePath;
    private String fileSize;
    private String fileTime;
    private int downloadProgress = 0;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileDownloadPath() {
        return fileDownloadPath;
    }

    public void setFileDownloadPath(String fileDownloadPath) {
        this.fileDownloadPath = fileDownloadPath;
    }

    public String getFileDeletePath() {
        return fileDeletePath;
    }

    public void setFileDeletePath(String fileDeletePath) {
        this.fileDeletePath = fileDeletePath;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileTime() {
        return fileTime;
    }

    public void setFileTime(String fileTime) {
        this.fileTime = fileTime;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    @Override
    public int compareTo(CameraFile another) {
        return fileName.compareTo(another.fileName);
    }
}
