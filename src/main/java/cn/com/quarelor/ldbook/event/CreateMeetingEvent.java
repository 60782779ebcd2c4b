/*
 * Carries the MeetingPojo of a newly created meeting; the constructor keeps the reference and the
 * getter hands back that same object.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.MeetingPojo;

/**
 * A meeting was created.
 */
public class CreateMeetingEvent extends BaseEvent {
    private MeetingPojo meetingPojo;

    public CreateMeetingEvent(MeetingPojo meetingPojo) {
        this.meetingPojo = meetingPojo;
    }

    public MeetingPojo getMeetingPojo() {
        return meetingPojo;
    }
}
