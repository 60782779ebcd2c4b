/*
 * Reports an ended meeting with a single comment string, passed on unchanged.
 */
package cn.com.quarelor.ldbook.event;

/**
 * A meeting was ended.
 */
public class EndMeetingSuccessEvent extends BaseEvent {
    private String comment;

    public EndMeetingSuccessEvent(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }
}
