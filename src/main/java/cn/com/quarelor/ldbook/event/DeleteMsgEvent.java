/*
 * Mutable holder for one deleted message and the message now last in its chat, as a BaseEvent
 * subclass. The five-argument constructor fills only the chat type and the last-message fields
 * (text, sender ID, ID, time). Message ID, source user, conversation, count and call flag keep
 * Java defaults until their setters run. toString renders all ten fields for logging.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

public class DeleteMsgEvent extends BaseEvent {
    private Method.ChatType eChatType;
    private String msgId;
    private String szSrcUserID;
    private String conversationId;
    private String lastMsg;
    private String szLastMsgUserID;
    private int iMsgCount;
    private boolean bHasCallMsg;
    private String szLastMsgID;
    /**
     * Held as a long. It is 0 unless passed to the five-argument constructor or set through
     * setSzLastMsgTime.
     */
    private long szLastMsgTime;

    public DeleteMsgEvent(Method.ChatType eChatType, String lastMsg, String szLastMsgUserID, String szLastMsgID, long szLastMsgTime) {
        this.eChatType = eChatType;
        this.lastMsg = lastMsg;
        this.szLastMsgUserID = szLastMsgUserID;
        this.szLastMsgID = szLastMsgID;
        this.szLastMsgTime = szLastMsgTime;
    }

    /**
     * Leaves every field at its default: null for references, 0 for iMsgCount and szLastMsgTime,
     * false for bHasCallMsg. Callers then fill it through the setters.
     */
    public DeleteMsgEvent() {
    }

    public long getSzLastMsgTime() {
        return szLastMsgTime;
    }

    public void setSzLastMsgTime(long szLastMsgTime) {
        this.szLastMsgTime = szLastMsgTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSzSrcUserID() {
        return szSrcUserID;
    }

    public void setSzSrcUserID(String szSrcUserID) {
        this.szSrcUserID = szSrcUserID;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public Method.ChatType geteChatType() {
        return eChatType;
    }

    public void seteChatType(Method.ChatType eChatType) {
        this.eChatType = eChatType;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public String getSzLastMsgUserID() {
        return szLastMsgUserID;
    }

    public void setSzLastMsgUserID(String szLastMsgUserID) {
        this.szLastMsgUserID = szLastMsgUserID;
    }

    public int getiMsgCount() {
        return iMsgCount;
    }

    public void setiMsgCount(int iMsgCount) {
        this.iMsgCount = iMsgCount;
    }

    public boolean isbHasCallMsg() {
        return bHasCallMsg;
    }

    public void setbHasCallMsg(boolean bHasCallMsg) {
        this.bHasCallMsg = bHasCallMsg;
    }

    public String getSzLastMsgID() {
        return szLastMsgID;
    }

    public void setSzLastMsgID(String szLastMsgID) {
        this.szLastMsgID = szLastMsgID;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so a null string field prints as 'null' inside quotes.
        // For example, a fresh no-argument instance shows msgId='null' and iMsgCount=0.
        // szLastMsgTime is also wrapped in quotes although it is a number.
        return "DeleteMsgEvent{" +
                "msgId='" + msgId + '\'' +
                ", szSrcUserID='" + szSrcUserID + '\'' +
                ", conversationId='" + conversationId + '\'' +
                ", eChatType=" + eChatType +
                ", lastMsg='" + lastMsg + '\'' +
                ", szLastMsgUserID='" + szLastMsgUserID + '\'' +
                ", iMsgCount=" + iMsgCount +
                ", bHasCallMsg=" + bHasCallMsg +
                ", szLastMsgID='" + szLastMsgID + '\'' +
                ", szLastMsgTime='" + szLastMsgTime + '\'' +
                '}';
    }
}
