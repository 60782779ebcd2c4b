package cn.com.quarelor.ldbook.event;

/**
 * A group request was answered.
 */
public class RequestEvent extends BaseEvent {
}
