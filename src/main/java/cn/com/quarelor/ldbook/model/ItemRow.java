/*
 * Serves as the base row of a chat list and implements Serializable, so rows and their subclasses
 * can be written and read back through Java serialization. The constructor picks the row's role: a
 * time string makes a header, isSend with type makes a message row, and the empty form leaves
 * everything to the setters. Fields are then filled through the setters. success starts true, and
 * channel can be read but not set here.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * One row of a chat list. A plain ItemRow (made from a time) is the time header between
 * messages; the message rows extend SimpleMsgItem. isSend is true for a message this user sent,
 * type is the message type the adapters switch on.
 */
public class ItemRow implements Serializable {
    /**
     * The fixed value keeps rows already serialized readable after compatible field changes.
     */
    private static final long serialVersionUID = 4721553006451395870L;
    private boolean isSend;
    private int type;
    private String time;
    private long id;
    private String speckId;
    private String headIcon;
    private String rName;
    private String senderName;
    /**
     * Starts true, so a row counts as sent until setSuccess(false) is called.
     */
    private boolean success = true;
    private String mid;
    private String serverId;
    /**
     * No setter or constructor here assigns channel, so isChannel returns the default false unless
     * the field is filled some other way.
     */
    private boolean channel;

    public ItemRow() {
    }

    /**
     * Header row: only time is set, so isSend is false and type is 0.
     */
    public ItemRow(String time) {
        this.time = time;
    }

    /**
     * Message row: time, id, names and the remaining fields are left for the setters.
     */
    public ItemRow(boolean isSend, int type) {
        this.isSend = isSend;
        this.type = type;
    }

    public boolean getIsSend() {
        return isSend;
    }

    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSpeckId() {
        return speckId;
    }

    public void setSpeckId(String speckId) {
        this.speckId = speckId;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getrName() {
        return rName;
    }

    public void setrName(String rName) {
        this.rName = rName;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public boolean isChannel() {
        return channel;
    }
}
