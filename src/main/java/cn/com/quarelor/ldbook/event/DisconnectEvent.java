package cn.com.quarelor.ldbook.event;

/**
 * The socket should be closed (network lost, going to the background or logging out).
 */
public class DisconnectEvent extends BaseEvent {
}
