package cn.com.quarelor.ldbook.event;

/**
 * Counting the users of the directory is done.
 */
public class CountUserCompleteEvent extends BaseEvent {
}
