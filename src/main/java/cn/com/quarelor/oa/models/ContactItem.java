/*
 * Describes a row of the contacts home screen. icon holds an int resource, type selects which list
 * the row leads to, and count is the number shown with it.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

/**
 * A row of the OA contacts home: title, icon, type (which list it opens) and a count.
 */
public class ContactItem implements Serializable {

    private String title;
    private String subTitle;
    private int icon;
    /**
     * An int code whose meanings the screens opening the lists decide; it is 0 until set.
     */
    private int type;
    /**
     * Defaults to 0 for rows whose count was never set.
     */
    private int count;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
