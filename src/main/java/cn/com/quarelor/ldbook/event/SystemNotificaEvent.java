/*
 * Carries a newly arrived system notification: the target id, title, sender id and name, the send
 * time as a long, and a cache count kept as a string. All of them are set in the constructor.
 */
package cn.com.quarelor.ldbook.event;

/**
 * A system notification arrived.
 */
public class SystemNotificaEvent extends BaseEvent {
    private String szTargetID;
    private String szTitle;
    private String szSrcUserID;
    private String szSrcUserName;
    private long lSendTime;
    private String szCacheCount;

    public SystemNotificaEvent(String szTargetID, String szTitle, String szSrcUserID, String szSrcUserName, long lSendTime, String szCacheCount) {
        this.szTargetID = szTargetID;
        this.szTitle = szTitle;
        this.szSrcUserID = szSrcUserID;
        this.szSrcUserName = szSrcUserName;
        this.lSendTime = lSendTime;
        this.szCacheCount = szCacheCount;
    }
}
