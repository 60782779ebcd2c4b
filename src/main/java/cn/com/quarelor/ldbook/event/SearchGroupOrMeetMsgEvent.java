/*
 * Carries a text search scoped to one group or meeting. It holds the searching user, the
 * group-or-meeting ID, the search text and a Method.GroupMsgInfoList5 object. All four are set by
 * the only constructor and exposed through getter/setter pairs, so a subscriber can read the
 * search inputs and the list side by side.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

public class SearchGroupOrMeetMsgEvent extends BaseEvent {
    private String szUserID;
    private String szGroupOrMeetingID;
    /**
     * Stored verbatim; an empty or null search text is not rejected here.
     */
    private String szSearchText;
    /**
     * Kept by reference, so changes to that list object made elsewhere show through
     * getvGroupMsgInfoList5.
     */
    private Method.GroupMsgInfoList5 vGroupMsgInfoList5;

    public SearchGroupOrMeetMsgEvent(String szUserID, String szGroupOrMeetingID, String szSearchText, Method.GroupMsgInfoList5 vGroupMsgInfoList5) {
        this.szUserID = szUserID;
        this.szGroupOrMeetingID = szGroupOrMeetingID;
        this.szSearchText = szSearchText;
        this.vGroupMsgInfoList5 = vGroupMsgInfoList5;
    }

    public String getSzUserID() {
        return szUserID;
    }

    public void setSzUserID(String szUserID) {
        this.szUserID = szUserID;
    }

    public String getSzGroupOrMeetingID() {
        return szGroupOrMeetingID;
    }

    public void setSzGroupOrMeetingID(String szGroupOrMeetingID) {
        this.szGroupOrMeetingID = szGroupOrMeetingID;
    }

    public String getSzSearchText() {
        return szSearchText;
    }

    public void setSzSearchText(String szSearchText) {
        this.szSearchText = szSearchText;
    }

    public Method.GroupMsgInfoList5 getvGroupMsgInfoList5() {
        return vGroupMsgInfoList5;
    }

    public void setvGroupMsgInfoList5(Method.GroupMsgInfoList5 vGroupMsgInfoList5) {
        this.vGroupMsgInfoList5 = vGroupMsgInfoList5;
    }
}
