/*
 * One bean serves several uses: cloud-disk entries, pending downloads and local attachments. Each
 * use fills only its own fields and leaves the others null or 0. The getters and setters just
 * store and return values, so the caller decides which fields mean something.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

/**
 * A file or folder: a cloud-disk entry (type, count, uploader, time), a download to make
 * (path = the URL, fileType = where it is kept) or a local attachment.
 */
public class FileItem implements Serializable {

    private String id;
    private String title;
    private String name;
    /**
     * For a download this is the source URL; it is distinct from filePath below.
     */
    private String path;
    /**
     * The local file location, set separately from path.
     */
    private String filePath;
    /**
     * Where a download is kept; compare with type below, which classifies the entry itself.
     */
    private int fileType;
    private int type;
    /**
     * A count, such as the number of items in a folder entry; it is 0 when unset.
     */
    private int num;
    /**
     * A primitive int that defaults to 0, unlike drawableIcon.
     */
    private int icon;
    /**
     * Boxed, so null can mean no drawable was chosen, which a primitive 0 could not tell apart.
     */
    private Integer drawableIcon;
    private int index;
    private String uploader;
    private String uploadTime;
    /**
     * Kept as display text, so no arithmetic or sorting by size happens here.
     */
    private String size;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Integer getDrawableIcon() {
        return drawableIcon;
    }

    public void setDrawableIcon(Integer drawableIcon) {
        this.drawableIcon = drawableIcon;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUploader() {
        return uploader;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

}
