/*
 * Carries what the multi-select screen needs to open at a long-pressed message: whether the chat
 * is a channel, its chatType, the pid, a checkid long and a querycount. All of them are fixed in
 * the constructor.
 */
package cn.com.quarelor.ldbook.event;

/**
 * Open the multi-select screen from a long-pressed message.
 */
public class StartMoreActionActivityEvent extends BaseEvent {
    private boolean channel;
    private int chatType;
    private String pid;
    private long checkid;
    private int querycount;

    public StartMoreActionActivityEvent(boolean channel, int chatType, String pid, long checkid, int querycount) {
        this.channel = channel;
        this.chatType = chatType;
        this.pid = pid;
        this.checkid = checkid;
        this.querycount = querycount;
    }

    public boolean isChannel() {
        return channel;
    }

    public int getChatType() {
        return chatType;
    }

    public long getCheckid() {
        return checkid;
    }

    public int getQuerycount() {
        return querycount;
    }
}
