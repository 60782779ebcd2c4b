package cn.com.quarelor.ldbook.event;

/**
 * All system notifications were cleared.
 */
public class ClearnSystemEvent extends BaseEvent {
}
