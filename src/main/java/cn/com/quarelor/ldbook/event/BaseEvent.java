package cn.com.quarelor.ldbook.event;

/**
 * Common parent of the EventBus events.
 */
public class BaseEvent {
}
