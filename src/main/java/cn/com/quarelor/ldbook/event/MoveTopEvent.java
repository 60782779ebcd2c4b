package cn.com.quarelor.ldbook.event;

/**
 * The conversation list should scroll to the top.
 */
public class MoveTopEvent extends BaseEvent {
}
