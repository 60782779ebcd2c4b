/*
 * An ActiveAndroid entity for notices; only favourites are saved to t_notify, and other instances
 * stay in memory. Each annotated field is one column, so renaming a column name means a schema
 * change.
 */
package cn.com.quarelor.oa.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * A notice or announcement; the ones the user keeps as favourites are stored in t_notify.
 */
@Table(name = "t_notify")
public class NotifyModel extends Model implements Serializable {
    /**
     * The notice's own id, separate from the row id that Model assigns when saved.
     */
    @Column(name = "nid")
    private String nid;
    @Column(name = "title")
    private String title;
    @Column(name = "time")
    private String time;
    @Column(name = "author")
    private String author;
    /**
     * An int flag that defaults to 0; callers set what each value means.
     */
    @Column(name = "isRead")
    private int isRead;
    /**
     * Stored as text; this class does not resolve it.
     */
    @Column(name = "path")
    private String path;
    /**
     * Kept as a string flag, not a boolean, exactly as given.
     */
    @Column(name = "isfx")
    private String isfx;
    @Column(name = "typeName")
    private String typeName;

    /**
     * ActiveAndroid builds rows through this no-arg constructor when reading t_notify.
     */
    public NotifyModel() {
        super();
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIsfx() {
        return isfx;
    }

    public void setIsfx(String isfx) {
        this.isfx = isfx;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

}
