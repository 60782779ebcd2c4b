/*
 * Records a creator change for one group: the group ID and the old and new creator IDs, all set
 * together by the constructor.
 */
package cn.com.quarelor.ldbook.event;

public class GroupCreatorChangeEvent extends BaseEvent {
    private String groupId;
    private String szOldCreator;
    private String szNewCreator;
    /**
     * All three strings are stored as given. Nothing checks that old and new differ or that any of
     * them is non-null.
     */
    public GroupCreatorChangeEvent(String groupId, String szOldCreator, String szNewCreator) {
        this.groupId = groupId;
        this.szOldCreator = szOldCreator;
        this.szNewCreator = szNewCreator;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSzOldCreator() {
        return szOldCreator;
    }

    public void setSzOldCreator(String szOldCreator) {
        this.szOldCreator = szOldCreator;
    }

    public String getSzNewCreator() {
        return szNewCreator;
    }

    public void setSzNewCreator(String szNewCreator) {
        this.szNewCreator = szNewCreator;
    }
}
