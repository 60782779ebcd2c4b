/*
 * Carries only the id of the group that gained members, set at construction.
 */
package cn.com.quarelor.ldbook.event;

/**
 * Members were added to a group.
 */
public class AddGroupMumberSuccessEvent extends BaseEvent {
    private String szGroupID;

    public AddGroupMumberSuccessEvent(String szGroupID) {
        this.szGroupID = szGroupID;
    }

    public String getSzGroupID() {
        return szGroupID;
    }
}
