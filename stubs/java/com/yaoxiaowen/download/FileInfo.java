// Stand-in for the yaoxiaowen download library's FileInfo (library not served by any registry): the state of
// one download, sent with each progress broadcast.
package com.yaoxiaowen.download;

import java.io.Serializable;

public class FileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int STATUS_LOADING = 45;
    public static final int STATUS_COMPLETE = 46;
    public static final int STATUS_FAIL = 48;

    private long size;
    private long downloadLocation;
    private int downloadStatus = STATUS_LOADING;

    FileInfo() {
    }

    FileInfo copy() {
        FileInfo copy = new FileInfo();
        copy.size = size;
        copy.downloadLocation = downloadLocation;
        copy.downloadStatus = downloadStatus;
        return copy;
    }

    public long getSize() {
        return size;
    }

    void setSize(long size) {
        this.size = size;
    }

    public long getDownloadLocation() {
        return downloadLocation;
    }

    void setDownloadLocation(long downloadLocation) {
        this.downloadLocation = downloadLocation;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
