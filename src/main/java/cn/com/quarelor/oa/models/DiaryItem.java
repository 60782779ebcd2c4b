/*
 * Holds one row of the diary list: id, title, time and state flags, all kept as given.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

/**
 * A work diary entry in the diary list.
 */
public class DiaryItem implements Serializable {

    private String id;
    private String title;
    private String time;
    private String fromMobile;
    /**
     * An int code, while the related isSubmit below is a string; neither is derived from the other
     * here.
     */
    private int status;
    /**
     * A string flag, so callers compare text rather than a boolean.
     */
    private String isSubmit;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFromMobile() {
        return fromMobile;
    }

    public void setFromMobile(String fromMobile) {
        this.fromMobile = fromMobile;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getIsSubmit() {
        return isSubmit;
    }

    public void setIsSubmit(String isSubmit) {
        this.isSubmit = isSubmit;
    }

}
