package cn.com.quarelor.ldbook.event;

/**
 * The face check finished.
 */
public class FaceLoginEvent extends BaseEvent {
}
