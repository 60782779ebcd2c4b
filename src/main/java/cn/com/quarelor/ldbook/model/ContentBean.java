package cn.com.quarelor.ldbook.model;

/**
 * One paragraph of a work-circle post: its kind (type), text, picture (a file, or a drawable resId)
 * and the cropped copy of the cover (tempPath).
 */
public class ContentBean {
    private int type;
    private String content;
    private String imgpath;
    private int resId;
    private String tempPath;

    public ContentBean(String imgpath, String content, int type) {
        this.imgpath = imgpath;
        this.content = content;
        this.type = type;
    }

    public ContentBean(int resId, String content, int type) {
        this.resId = resId;
        this.content = content;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getImgpath() {
        return imgpath;
    }

    public int getResId() {
        return resId;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }
}
