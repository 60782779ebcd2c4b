/*
 * Maps each row of the emoji_fav table to one object through ActiveAndroid, with each annotated
 * field bound to the column named in its annotation. A favourite is built by calling the setters
 * and then saved through the Model base class; when favourites are shown, the getters read it
 * back. userid and mid have setters only, so they are written with the row but nothing here reads
 * them back.
 */
package cn.com.quarelor.ldbook.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A face the user saved as a favourite: the picture file (path, its thumbnail and size), whether it is
 * a GIF, whose it is (userid, company mid) and its id (oneid).
 */
@Table(name = "emoji_fav")
public class EmojiFavPojo extends Model {
    @Column(name = "userid")
    private String userid;
    @Column(name = "mid")
    private String mid;
    /**
     * The Java field key is stored in the column emoji_key, so a where clause must use emoji_key.
     */
    @Column(name = "emoji_key")
    private String key;
    @Column(name = "path")
    private String path;
    @Column(name = "thumb_path")
    private String thumbPath;
    /**
     * A pojo whose size setters were never called holds 0 for both thumbwidth and thumbheight.
     */
    @Column(name = "thumbwidth")
    private int thumbwidth;
    @Column(name = "thumbheight")
    private int thumbheight;
    @Column(name = "oneid")
    private String oneid;
    @Column(name = "is_gif")
    private boolean isGif;

    /**
     * ActiveAndroid builds loaded rows through this no-argument constructor, so it must stay.
     */
    public EmojiFavPojo() {
    }

    public String getPath() {
        return path;
    }

    public String getKey() {
        return key;
    }

    public int getThumbwidth() {
        return thumbwidth;
    }

    public int getThumbheight() {
        return thumbheight;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getOneid() {
        return oneid;
    }

    public boolean isGif() {
        return isGif;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setOneid(String oneid) {
        this.oneid = oneid;
    }

    public void setIsGif(boolean isGif) {
        this.isGif = isGif;
    }

    public void setThumbwidth(int thumbwidth) {
        this.thumbwidth = thumbwidth;
    }

    public void setThumbheight(int thumbheight) {
        this.thumbheight = thumbheight;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
