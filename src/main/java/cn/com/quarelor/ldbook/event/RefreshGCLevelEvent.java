package cn.com.quarelor.ldbook.event;

/**
 * The security level of a conversation changed.
 */
public class RefreshGCLevelEvent extends BaseEvent {
    private String pid;

    public RefreshGCLevelEvent(String pid) {
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }
}
