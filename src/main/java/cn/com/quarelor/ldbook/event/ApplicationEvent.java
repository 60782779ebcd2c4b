package cn.com.quarelor.ldbook.event;

/**
 * The application grid changed and should be reloaded.
 */
public class ApplicationEvent extends BaseEvent {
}
