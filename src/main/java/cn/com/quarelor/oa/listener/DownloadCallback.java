package cn.com.quarelor.oa.listener;

import cn.com.quarelor.oa.models.FileItem;

/**
 * Told how a file download of TwDownloadDialogBuilder ended. Only the finish must be handled.
 */
public abstract class DownloadCallback {

    public abstract void downloadFinish(FileItem item);

    public void downloadFail(FileItem item) {
    }

    public void cancelDownload() {
    }
}
