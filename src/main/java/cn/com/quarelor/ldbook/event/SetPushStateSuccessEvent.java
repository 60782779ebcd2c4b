package cn.com.quarelor.ldbook.event;

/**
 * A push switch was saved.
 */
public class SetPushStateSuccessEvent extends BaseEvent {
}
