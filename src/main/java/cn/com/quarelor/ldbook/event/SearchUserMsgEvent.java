/*
 * Has the same shape as the group search but between two users. It holds source and destination
 * user IDs, the search text, and a Method.UserMsgInfoList3, the same list type that
 * GetMsgByUserIDEvent holds.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

public class SearchUserMsgEvent extends BaseEvent {
    private String szSrcUserID;
    /**
     * Independent of szSrcUserID; nothing here prevents both from holding the same ID.
     */
    private String szDstUserID;
    private String szSearchText;
    private Method.UserMsgInfoList3 vUserMsgInfoList3;

    /**
     * All four values are required at construction, and no empty constructor exists. The list is
     * stored by reference, not copied.
     */
    public SearchUserMsgEvent(String szSrcUserID, String szDstUserID, String szSearchText, Method.UserMsgInfoList3 vUserMsgInfoList3) {
        this.szSrcUserID = szSrcUserID;
        this.szDstUserID = szDstUserID;
        this.szSearchText = szSearchText;
        this.vUserMsgInfoList3 = vUserMsgInfoList3;
    }

    public String getSzSrcUserID() {
        return szSrcUserID;
    }

    public void setSzSrcUserID(String szSrcUserID) {
        this.szSrcUserID = szSrcUserID;
    }

    public String getSzDstUserID() {
        return szDstUserID;
    }

    public void setSzDstUserID(String szDstUserID) {
        this.szDstUserID = szDstUserID;
    }

    public String getSzSearchText() {
        return szSearchText;
    }

    public void setSzSearchText(String szSearchText) {
        this.szSearchText = szSearchText;
    }

    public Method.UserMsgInfoList3 getvUserMsgInfoList3() {
        return vUserMsgInfoList3;
    }

    public void setvUserMsgInfoList3(Method.UserMsgInfoList3 vUserMsgInfoList3) {
        this.vUserMsgInfoList3 = vUserMsgInfoList3;
    }
}
