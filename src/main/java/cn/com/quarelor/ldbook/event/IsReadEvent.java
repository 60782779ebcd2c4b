package cn.com.quarelor.ldbook.event;

/**
 * Notifications were read; type 1 marks every notification read.
 */
public class IsReadEvent extends BaseEvent {
    public int type;
}
