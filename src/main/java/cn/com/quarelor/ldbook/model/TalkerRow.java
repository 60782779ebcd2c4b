/*
 * Mutable row that callers fill through setters and that the conversation list and chat pickers
 * read. Being Serializable, it can be put whole into an Intent or Bundle extra.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * One row of the conversation list or a picked chat target: pid is the person, group or meeting id, rowType 0 person, 1 group, 2 meeting; isRead is the unread count, time the last message time in milliseconds (as text), topTime the time the row was pinned (0 when not pinned).
 */
public class TalkerRow implements Serializable {
    /**
     * Fixed so that rows serialized earlier can still be read after fields are added; changing the
     * value makes those stored rows unreadable.
     */
    private static final long serialVersionUID = -6602331416340251376L;
    private String pid;
    private int rowType;
    private String name;
    private String icon;
    private String uname;
    private int isRead;
    private int isAtmessage;
    private String lastMsg;
    private String time;
    private long topTime;
    private long specialSort;
    private boolean onLine;
    private int type;

    public TalkerRow() {
    }

    public String getPid() {
        return pid;
    }

    public int getRowType() {
        return rowType;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUname() {
        return uname;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getIsAtmessage() {
        return isAtmessage;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    /**
     * Millisecond text, so parse it as a long before comparing; as strings, "999" sorts after
     * "1000".
     */
    public String getTime() {
        return time;
    }

    /**
     * Nonzero marks a pinned row, and a larger value means it was pinned later.
     */
    public long getTopTime() {
        return topTime;
    }

    public long getSpecialSort() {
        return specialSort;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setIsAtmessage(int isAtmessage) {
        this.isAtmessage = isAtmessage;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public void setSpecialSort(long specialSort) {
        this.specialSort = specialSort;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
