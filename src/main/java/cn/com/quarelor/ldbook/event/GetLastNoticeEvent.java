package cn.com.quarelor.ldbook.event;

/**
 * The last broadcast notice changed.
 */
public class GetLastNoticeEvent extends BaseEvent {
}
