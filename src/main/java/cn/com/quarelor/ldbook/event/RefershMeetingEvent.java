/*
 * Names, by id, the one meeting that changed; the id is set once and only read afterwards.
 */
package cn.com.quarelor.ldbook.event;

/**
 * A meeting changed.
 */
public class RefershMeetingEvent extends BaseEvent {
    private String meetingID;

    public RefershMeetingEvent(String meetingID) {
        this.meetingID = meetingID;
    }

    public String getMeetingID() {
        return meetingID;
    }
}
