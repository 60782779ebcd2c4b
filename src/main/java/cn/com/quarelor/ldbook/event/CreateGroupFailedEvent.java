package cn.com.quarelor.ldbook.event;

/**
 * Creating a group failed.
 */
public class CreateGroupFailedEvent extends BaseEvent {
}
