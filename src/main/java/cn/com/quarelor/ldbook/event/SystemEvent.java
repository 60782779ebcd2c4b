/*
 * Has the same layout as FollowEvent but holds a Method.SystemNotifyMsgList2. It carries a user
 * ID, requested and total counts, and the list object, all given to the constructor and each
 * replaceable by its setter.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

public class SystemEvent extends BaseEvent {
    private String szUserID;
    /**
     * Both counts are plain ints, checked neither against each other nor against the list's
     * contents.
     */
    private int iRequestMsgNum;
    private int iTotalMsgNum;
    /**
     * Its getter and setter take their names from this field, not from its type.
     */
    private Method.SystemNotifyMsgList2 vSystemNotifyMsgInfoList;

    public SystemEvent(String szUserID, int iRequestMsgNum, int iTotalMsgNum, Method.SystemNotifyMsgList2 vSystemNotifyMsgInfoList) {
        this.szUserID = szUserID;
        this.iRequestMsgNum = iRequestMsgNum;
        this.iTotalMsgNum = iTotalMsgNum;
        this.vSystemNotifyMsgInfoList = vSystemNotifyMsgInfoList;
    }

    public String getSzUserID() {
        return szUserID;
    }

    public void setSzUserID(String szUserID) {
        this.szUserID = szUserID;
    }

    public int getiRequestMsgNum() {
        return iRequestMsgNum;
    }

    public void setiRequestMsgNum(int iRequestMsgNum) {
        this.iRequestMsgNum = iRequestMsgNum;
    }

    public int getiTotalMsgNum() {
        return iTotalMsgNum;
    }

    public void setiTotalMsgNum(int iTotalMsgNum) {
        this.iTotalMsgNum = iTotalMsgNum;
    }

    public Method.SystemNotifyMsgList2 getvSystemNotifyMsgInfoList() {
        return vSystemNotifyMsgInfoList;
    }

    public void setvSystemNotifyMsgInfoList(Method.SystemNotifyMsgList2 vSystemNotifyMsgInfoList) {
        this.vSystemNotifyMsgInfoList = vSystemNotifyMsgInfoList;
    }
}
