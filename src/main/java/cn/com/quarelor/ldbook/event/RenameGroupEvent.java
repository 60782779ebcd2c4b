/*
 * One class reports both outcomes of a rename, so check isSuccess before reading the new name or
 * head picture.
 */
package cn.com.quarelor.ldbook.event;

/**
 * A group was renamed (success) or renaming failed.
 */
public class RenameGroupEvent extends BaseEvent {
    private String szGroupID;
    private String szNewGroupName;
    private String szNewGroupHeadPic;
    private boolean success;

    /**
     * Used when only the outcome is known; the new name and head picture stay null.
     */
    public RenameGroupEvent(String szGroupID, boolean success) {
        this.szGroupID = szGroupID;
        this.success = success;
    }

    /**
     * Used with the new values, so receivers get the new name and the new head picture string
     * together.
     */
    public RenameGroupEvent(String szGroupID, String szNewGroupName, String szNewGroupHeadPic, boolean success) {
        this.szGroupID = szGroupID;
        this.szNewGroupName = szNewGroupName;
        this.szNewGroupHeadPic = szNewGroupHeadPic;
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getSzGroupID() {
        return szGroupID;
    }

    public String getSzNewGroupName() {
        return szNewGroupName;
    }

    public String getSzNewGroupHeadPic() {
        return szNewGroupHeadPic;
    }
}
