package cn.com.quarelor.ldbook.event;

/**
 * A group was left or dissolved; deleteSelf is true when the current user left it.
 */
public class DeleteSelfGroupEvent extends BaseEvent {
    private String szGroupID;
    private boolean deleteSelf;

    public DeleteSelfGroupEvent(String szGroupID, boolean deleteSelf) {
        this.szGroupID = szGroupID;
        this.deleteSelf = deleteSelf;
    }

    public boolean isDeleteSelf() {
        return deleteSelf;
    }
}
