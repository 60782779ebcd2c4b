package cn.com.quarelor.ldbook.event;

/**
 * A message was sent: the conversation of pid moves up; channel is 0 person, 1 group, 2 meeting.
 */
public class RefreshConverEvent extends BaseEvent {
    private byte[] data;
    private String pid;
    private String content;
    private int channel;

    public RefreshConverEvent(byte[] data, String pid, String content, int channel) {
        this.data = data;
        this.pid = pid;
        this.content = content;
        this.channel = channel;
    }

    public String getContent() {
        return content;
    }

    public String getPid() {
        return pid;
    }

    public int getChannel() {
        return channel;
    }
}
