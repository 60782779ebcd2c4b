package cn.com.quarelor.ldbook.model;

/**
 * A sent message waiting for the server's receipt: its id, when it was sent and its type. Two
 * TrackMsg are equal when their ids are.
 */
public class TrackMsg {
    private final String messageID;
    private long messageTime;
    private int type;

    public TrackMsg(String messageID) {
        this.messageID = messageID;
    }

    public TrackMsg(String messageID, long messageTime) {
        this.messageID = messageID;
        this.messageTime = messageTime;
    }

    public String getMessageID() {
        return messageID;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TrackMsg && messageID != null && messageID.equals(((TrackMsg) o).messageID);
    }

    @Override
    public int hashCode() {
        return messageID == null ? 0 : messageID.hashCode();
    }
}
