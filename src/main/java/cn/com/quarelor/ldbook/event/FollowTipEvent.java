/*
 * Value holder for a single follow tip: the sender's ID and name, the text, a long time value and
 * a message ID. All five are passed to the one constructor and each is replaceable by its setter.
 */
package cn.com.quarelor.ldbook.event;

public class FollowTipEvent extends BaseEvent {
    private String szSrcUserID;
    private String szSrcUserName;
    private String szText;
    /**
     * Plain long with no unit conversion. Whatever the caller passes is returned unchanged by
     * getUlMsgTime.
     */
    private long ulMsgTime;
    private String szMsgID;

    /**
     * Requires all five values. There is no no-argument constructor, so an instance cannot be
     * built empty.
     */
    public FollowTipEvent(String szSrcUserID, String szSrcUserName, String szText, long ulMsgTime, String szMsgID) {
        this.szSrcUserID = szSrcUserID;
        this.szSrcUserName = szSrcUserName;
        this.szText = szText;
        this.ulMsgTime = ulMsgTime;
        this.szMsgID = szMsgID;
    }

    public String getSzSrcUserID() {
        return szSrcUserID;
    }

    public void setSzSrcUserID(String szSrcUserID) {
        this.szSrcUserID = szSrcUserID;
    }

    public String getSzSrcUserName() {
        return szSrcUserName;
    }

    public void setSzSrcUserName(String szSrcUserName) {
        this.szSrcUserName = szSrcUserName;
    }

    public String getSzText() {
        return szText;
    }

    public void setSzText(String szText) {
        this.szText = szText;
    }

    public long getUlMsgTime() {
        return ulMsgTime;
    }

    public void setUlMsgTime(long ulMsgTime) {
        this.ulMsgTime = ulMsgTime;
    }

    public String getSzMsgID() {
        return szMsgID;
    }

    public void setSzMsgID(String szMsgID) {
        this.szMsgID = szMsgID;
    }
}
