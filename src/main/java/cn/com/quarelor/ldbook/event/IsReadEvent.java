package cn.com.quarelor.ldbook.event;

/**
 * Notifications were read; type 1 marks one notification read. cType is the conversation type of their
 * row: 3 the system notices, 4 the follow alerts.
 */
public class IsReadEvent extends BaseEvent {
    public int type;
    public int cType = 3;

    public IsReadEvent() {
    }

    public IsReadEvent(int cType) {
        this.cType = cType;
    }
}
