/*
 * Plain serializable record of one circulation receiver. It has one getter and one setter per
 * field and no checks, so every value is stored exactly as given, including null strings or an
 * isRead outside the documented states.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

/**
 * A circulation (传阅) receiver of a document: read state 0 unread, 1 read, 2 done, 3 recalled.
 */
public class UploadReadModel implements Serializable {

    private String id;
    private String instanceId;
    /**
     * Times are kept as text, and no format is parsed or checked here.
     */
    private String addTime;
    private String readTime;
    /**
     * An int field starts at 0, so a freshly built model counts as unread until setIsRead is
     * called.
     */
    private int isRead;
    /**
     * Sender and receiver are each stored as an id plus a display name, and the two are never
     * checked against each other.
     */
    private String senderId;
    private String senderName;
    private String userId;
    private String userName;
    private String comment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getReadTime() {
        return readTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

}
