package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.MeetingPojo;

/**
 * Members left or were removed from a meeting; me is true when the current user is one of them.
 */
public class DelMeetingMemberEvent extends BaseEvent {
    private MeetingPojo meetingPojo;
    private boolean me;
    private String id;

    public DelMeetingMemberEvent(MeetingPojo meetingPojo, boolean me, String id) {
        this.meetingPojo = meetingPojo;
        this.me = me;
        this.id = id;
    }

    public MeetingPojo getMeetingPojo() {
        return meetingPojo;
    }

    public boolean isMe() {
        return me;
    }

    public String getId() {
        return id;
    }
}
