/*
 * Reports an administrator change in a group: which group, which user, who created the group, and
 * whether the user gained or lost the role.
 */
package cn.com.quarelor.ldbook.event;

/**
 * A group administrator was set (setFlag true) or removed.
 */
public class ManagerGroupEvent extends BaseEvent {
    private String szGroupID;
    private String szAdminUserID;
    private String szCreaterID;
    private boolean setFlag;

    /**
     * setFlag true means szAdminUserID was made an administrator, false that the role was removed;
     * the same class serves both cases.
     */
    public ManagerGroupEvent(String szGroupID, String szAdminUserID, String szCreaterID, boolean setFlag) {
        this.szGroupID = szGroupID;
        this.szAdminUserID = szAdminUserID;
        this.szCreaterID = szCreaterID;
        this.setFlag = setFlag;
    }

    public String getSzCreaterID() {
        return szCreaterID;
    }

    public String getSzAdminUserID() {
        return szAdminUserID;
    }

    public String getSzGroupID() {
        return szGroupID;
    }

    public boolean isSetFlag() {
        return setFlag;
    }
}
