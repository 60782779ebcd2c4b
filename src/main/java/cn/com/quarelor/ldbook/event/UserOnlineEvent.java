package cn.com.quarelor.ldbook.event;

/**
 * A user came online or went offline.
 */
public class UserOnlineEvent extends BaseEvent {
    private String szUserID;

    public UserOnlineEvent(String szUserID) {
        this.szUserID = szUserID;
    }

    public String getSzUserID() {
        return szUserID;
    }
}
