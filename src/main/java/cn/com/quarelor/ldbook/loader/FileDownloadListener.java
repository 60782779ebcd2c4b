package cn.com.quarelor.ldbook.loader;

import cn.com.quarelor.ldbook.model.FileMsgItem;

/**
 * Follows the download of a chat file: bytes so far, done, failed.
 */
public interface FileDownloadListener {

    void setProgress(FileMsgItem item, long progress);

    void downloadSuccess(FileMsgItem item);

    void downloadFail(FileMsgItem item);
}
