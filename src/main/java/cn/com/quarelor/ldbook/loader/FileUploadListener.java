package cn.com.quarelor.ldbook.loader;

import cn.com.quarelor.ldbook.model.FileMsgItem;

/**
 * Follows the upload of a chat file: progress, the server's answer (uploadEnd, before
 * uploadSuccess), done, failed.
 */
public interface FileUploadListener {

    void uploadProgress(FileMsgItem item, long done, long total);

    void uploadEnd(FileMsgItem item, String data);

    void uploadSuccess(FileMsgItem item);

    void uploadFail(FileMsgItem item);
}
