/*
 * Holds a user ID, a group ID and a limit value, all as strings, describing one user's exit state
 * in one group.
 */
package cn.com.quarelor.ldbook.event;

public class GroupUserExitStateEvent extends  BaseEvent {
    private String szUserID;
    private String szGroupID;
    /**
     * Kept as a String rather than a number or flag. This class neither parses nor validates it.
     */
    private String szLimited;

    public GroupUserExitStateEvent(String szUserID, String szGroupID, String szLimited) {
        this.szUserID = szUserID;
        this.szGroupID = szGroupID;
        this.szLimited = szLimited;
    }
    /**
     * Leaves all three fields null, to be filled through the setters.
     */
    public GroupUserExitStateEvent() {
    }
    public String getSzUserID() {
        return szUserID;
    }

    public void setSzUserID(String szUserID) {
        this.szUserID = szUserID;
    }

    public String getSzGroupID() {
        return szGroupID;
    }

    public void setSzGroupID(String szGroupID) {
        this.szGroupID = szGroupID;
    }

    public String getSzLimited() {
        return szLimited;
    }

    public void setSzLimited(String szLimited) {
        this.szLimited = szLimited;
    }
}
