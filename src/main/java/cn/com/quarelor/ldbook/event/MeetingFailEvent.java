/*
 * Carries the error message and a failtype string for a failed meeting request; the constructor
 * takes errmsg first, then failtype.
 */
package cn.com.quarelor.ldbook.event;

/**
 * A meeting request failed; failtype names which one.
 */
public class MeetingFailEvent extends BaseEvent {
    private String errmsg;
    private String failtype;

    public MeetingFailEvent(String errmsg, String failtype) {
        this.errmsg = errmsg;
        this.failtype = failtype;
    }

    public String getFailtype() {
        return failtype;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
