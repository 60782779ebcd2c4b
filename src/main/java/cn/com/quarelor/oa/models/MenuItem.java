/*
 * One server menu entry. Its icon is either a URL string or a local drawable id, and the two
 * constructors cover both cases. The no-arg one suits fields filled from parsed data; the other
 * builds a local entry from a drawable and a title.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

/**
 * One entry of a server-defined menu (OA home columns, document sub-columns, workflow list): its
 * link, icon (a URL, or a local drawable), title, sort index and the unread count shown on it.
 */
public class MenuItem implements Serializable {

    private String id;
    /**
     * A second id, kept separately from id; both stay null unless set.
     */
    private String itemid;
    private String title;
    private String text;
    private String icon;
    /**
     * 0 means no local drawable, since an int cannot be null.
     */
    private int drawable;
    /**
     * The link the entry opens; it is null for local entries made with the two-arg constructor.
     */
    private String linkUrl;
    private int index;
    /**
     * The unread count; 0, the default, means nothing to show.
     */
    private int num;
    /**
     * Kept as a string code with no values checked here.
     */
    private String beginType;

    public MenuItem() {
    }

    /**
     * Builds an entry from a local icon and title alone; id, link and counts keep their defaults.
     */
    public MenuItem(int drawable, String title) {
        this.drawable = drawable;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getBeginType() {
        return beginType;
    }

    public void setBeginType(String beginType) {
        this.beginType = beginType;
    }

}
