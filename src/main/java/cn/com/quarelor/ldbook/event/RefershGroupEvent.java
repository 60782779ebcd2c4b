package cn.com.quarelor.ldbook.event;

/**
 * A group changed (or all groups, when groupID is null).
 */
public class RefershGroupEvent extends BaseEvent {
    private String groupID;
    private String groupName;

    public RefershGroupEvent() {
    }

    public RefershGroupEvent(String groupID) {
        this.groupID = groupID;
    }

    public RefershGroupEvent(String groupID, String groupName) {
        this.groupID = groupID;
        this.groupName = groupName;
    }

    public String getGroupID() {
        return groupID;
    }
}
