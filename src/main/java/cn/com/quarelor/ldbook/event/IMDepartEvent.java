package cn.com.quarelor.ldbook.event;

/**
 * The IM departments changed.
 */
public class IMDepartEvent extends BaseEvent {
}
