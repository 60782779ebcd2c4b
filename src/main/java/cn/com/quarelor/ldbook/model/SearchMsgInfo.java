/*
 * Plain holder that the message search fills through setters and its list reads back. Every field,
 * the time included, is text and stays null until it is set.
 */
package cn.com.quarelor.ldbook.model;

/**
 * A message found by the message search: text, sender name and avatar, time.
 */
public class SearchMsgInfo {
    private String msg;
    private String name;
    private String icon;
    private String time;

    public SearchMsgInfo() {
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getTime() {
        return time;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
