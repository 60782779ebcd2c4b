package cn.com.quarelor.ldbook.event;

/**
 * A system notification was deleted.
 */
public class SystemNotificaDelEvent extends BaseEvent {
}
