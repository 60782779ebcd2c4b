package cn.com.quarelor.ldbook.event;

/**
 * A user notification arrived.
 */
public class UserNotifyEvent extends BaseEvent {
}
