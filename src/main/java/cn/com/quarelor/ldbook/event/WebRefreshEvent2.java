package cn.com.quarelor.ldbook.event;

/**
 * The web page should reload.
 */
public class WebRefreshEvent2 extends BaseEvent {
}
