package cn.com.quarelor.ldbook.event;

/**
 * Asking for the user's role in a group failed.
 */
public class GetRoleFailedEvent extends BaseEvent {
}
