package cn.com.quarelor.ldbook.event;

/**
 * The user's status was sent.
 */
public class SendStatusSuccessEvent extends BaseEvent {
}
