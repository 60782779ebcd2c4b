package cn.com.quarelor.ldbook.event;

/**
 * The network is back: the socket should connect again.
 */
public class ConnectEvent extends BaseEvent {
}
