/*
 * Holds only the id of the group whose members were removed; the id is set once in the constructor
 * and then only read.
 */
package cn.com.quarelor.ldbook.event;

/**
 * Members were removed from a group.
 */
public class DelGroupMumberSuccessEvent extends BaseEvent {
    private String szGroupID;

    public DelGroupMumberSuccessEvent(String szGroupID) {
        this.szGroupID = szGroupID;
    }

    public String getSzGroupID() {
        return szGroupID;
    }
}
