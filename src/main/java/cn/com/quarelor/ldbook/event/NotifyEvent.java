package cn.com.quarelor.ldbook.event;

/**
 * A group notice changed.
 */
public class NotifyEvent extends BaseEvent {
}
