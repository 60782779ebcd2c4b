/*
 * Tells receivers which conversation, by targetID, now has a new last message, and what that
 * message's text is.
 */
package cn.com.quarelor.ldbook.event;

/**
 * The last message of a conversation changed.
 */
public class RefershLastMsgEvent extends BaseEvent {
    private String targetID;
    private String msg;

    public RefershLastMsgEvent(String targetID, String msg) {
        this.targetID = targetID;
        this.msg = msg;
    }

    public String getTargetID() {
        return targetID;
    }

    public String getMsg() {
        return msg;
    }
}
