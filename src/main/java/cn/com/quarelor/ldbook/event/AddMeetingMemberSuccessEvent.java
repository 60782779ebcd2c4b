package cn.com.quarelor.ldbook.event;

/**
 * Members were added to a meeting.
 */
public class AddMeetingMemberSuccessEvent extends BaseEvent {
    private String meetId;

    public AddMeetingMemberSuccessEvent(String meetId) {
        this.meetId = meetId;
    }

    public String getMeetId() {
        return meetId;
    }
}
