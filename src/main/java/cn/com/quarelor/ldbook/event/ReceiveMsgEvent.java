package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.MessagePojo;

/**
 * A message arrived. groupName is the group or meeting name (null for a person), readNum the
 * conversation's unread count, atNum 1 when the user was called with @, mType 0 person, 1 group,
 * 2 meeting, time the server time of the message.
 */
public class ReceiveMsgEvent extends BaseEvent {
    private MessagePojo mPojo;
    private String groupName;
    private int readNum;
    private int atNum;
    private int mType;
    private long time;

    public ReceiveMsgEvent(MessagePojo mPojo, String groupName, int readNum, int atNum, int mType, long time) {
        this.mPojo = mPojo;
        this.groupName = groupName;
        this.readNum = readNum;
        this.atNum = atNum;
        this.mType = mType;
        this.time = time;
    }

    public MessagePojo getmPojo() {
        return mPojo;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getReadNum() {
        return readNum;
    }

    public int getAtNum() {
        return atNum;
    }

    public int getmType() {
        return mType;
    }

    public long getTime() {
        return time;
    }
}
