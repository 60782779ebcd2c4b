package cn.com.quarelor.ldbook.event;

/**
 * The OA state changed; type 1 asks to log in to OA again.
 */
public class OAEvent extends BaseEvent {
    public int type;
}
