/*
 * Holds a file message: the display name and size parsed from the message text, the remote URI, a
 * download state, and the local path where the file is or would be saved. The parsing constructor
 * resolves that path inside FileDownloadManager's base directory and marks the item downloaded
 * when a file of the expected size is already there. Group messages also carry a group id and a
 * list of targets.
 */
package cn.com.quarelor.ldbook.model;

import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.web.Method;

import java.io.File;
import java.io.IOException;

public class FileMsgItem extends SimpleMsgItem {
    private static final long serialVersionUID = -5353237510715738984L;
    private String fileName;
    private long fileSize;
    private String fileUri;
    /**
     * Download state: 1 means downloading (isDownloading) and 2 means downloaded (isDownload); any
     * other value counts as neither.
     */
    private int isDownload;
    private boolean uploadFlag;
    private String localFile;
    private long createTime;

    private boolean isNeedTip;
    private String fileId;

    private String time;

    //团队相关
    private String groupId;
    private Method.StrList targets;

    public FileMsgItem() {
    }

    public FileMsgItem(String fileName, String sendId, int type, int status, String fileUri, boolean uploadFlag,
            String localFile, long createTime) {
        super("",sendId,type,status);
        // the message text may carry the file size after a "||" separator
        int index = fileName.lastIndexOf("||");
        // For "report.pdf||2048" the name is "report.pdf" and the size 2048; because lastIndexOf
        // is used, "a||b||10" gives name "a||b". A non-numeric tail keeps the whole text as the
        // name with size 0.
        if (index != -1) {
            this.setMsg(fileName.substring(0, index));
            try {
                this.fileSize = Long.parseLong(fileName.substring(index + "||".length()));
            } catch (Exception e) {
                this.setMsg(fileName);
                this.fileSize = 0;
            }
        } else {
            this.setMsg(fileName);
            this.fileSize = 0;
        }
        // A URI that does not start with "||" is a server path, prefixed with the file base URL
        // and "postdata/"; one starting with "||" is kept unchanged.
        if (!fileUri.startsWith("||")) {
            this.fileUri = MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", fileUri);
        }else {
            this.fileUri = fileUri;
        }
        this.fileName = this.getMsg();
        this.uploadFlag = uploadFlag;

        // The lookup runs only when no local path is given. Because the sizes must match, a
        // partial file stays not downloaded, while a zero-size message with an empty file on disk
        // counts as downloaded.
        if (TextUtils.isEmpty(localFile)) {
            localFile = resolveLocalFile(String.valueOf(FileDownloadManager.getInstance().getBaseFile()), this.fileName);
            File f = new File(localFile);
            if (f.exists() && f.length() == this.fileSize) {
                this.isDownload = 2;
            }
        }
        this.localFile = localFile;
        this.createTime = createTime;
    }

    /**
     * Returns base/name when name resolves to a path inside base. Otherwise, or if
     * canonicalisation throws, only the last path component is used, so "../x.txt" becomes
     * base/x.txt, and an empty, "." or ".." name becomes "_".
     */
    private static String resolveLocalFile(String base, String name) {
        File baseDir = new File(base);
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = new File(baseDir, name).getCanonicalPath();
            if (targetPath.startsWith(basePath + File.separator)) {
                return base + "/" + name;
            }
        } catch (IOException e) {
            // fall through to the plain file name
        }
        String plainName = new File(name).getName();
        if (plainName.length() == 0 || ".".equals(plainName) || "..".equals(plainName)) {
            plainName = "_";
        }
        return base + "/" + plainName;
    }


    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public boolean isDownload() {
        return isDownload == 2;
    }

    public void setDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    public boolean isDownloading() {
        return isDownload == 1;
    }

    public int getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    public boolean isUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(boolean uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isNeedTip() {
        return isNeedTip;
    }

    public void setNeedTip(boolean needTip) {
        isNeedTip = needTip;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * These overrides read and write this class's own time field instead of the parent's.
     */
    @Override
    public String getTime() {
        return time;
    }

    @Override
    public void setTime(String time) {
        this.time = time;
    }

    public Method.StrList getTargets() {
        return targets;
    }

    public void setTargets(Method.StrList targets) {
        this.targets = targets;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
