package cn.com.quarelor.ldbook.event;

/**
 * A meeting was dismissed.
 */
public class DismissMeetingevent extends BaseEvent {
}
