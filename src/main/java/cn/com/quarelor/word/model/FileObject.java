package cn.com.quarelor.word.model;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * The document being read or signed: its display mode, title, server folder id, the local file
 * and, for handwriting ("true") files, its pages.
 */
public class FileObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /** One page of a handwriting file; filename names the page's stroke file. */
    public static class ContentPage implements Serializable {

        private static final long serialVersionUID = 1L;

        private String filename;

        public ContentPage() {
        }

        public ContentPage(String filename) {
            this.filename = filename;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }
    }

    private int mode;
    private int type;
    private String fileTitle;
    private String folderId;
    private String allId;
    private String tempFile;
    private File file;
    private List<ContentPage> pages;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    /** The document's id on the server: the id its folder is named by. */
    public String getFileId() {
        return folderId;
    }

    public void setFileId(String fileId) {
        this.folderId = fileId;
    }

    public String getAllId() {
        return allId;
    }

    public void setAllId(String allId) {
        this.allId = allId;
    }

    public String getTempFile() {
        return tempFile;
    }

    public void setTempFile(String tempFile) {
        this.tempFile = tempFile;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public List<ContentPage> getPages() {
        return pages;
    }

    public void setPages(List<ContentPage> pages) {
        this.pages = pages;
    }
}
