package cn.com.quarelor.ldbook.event;

/**
 * The group list changed.
 */
public class GroupListEvent extends BaseEvent {
}
