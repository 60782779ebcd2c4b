/*
 * Carries a user ID, two message counts and a Method.FollowMsgInfoList. All four are given to the
 * only constructor and each can be replaced through its setter.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

public class FollowEvent extends BaseEvent {
    private String szUserID;
    /**
     * iRequestMsgNum and iTotalMsgNum are stored exactly as given. Nothing checks that either is
     * non-negative or that one bounds the other.
     */
    private int iRequestMsgNum;
    private int iTotalMsgNum;
    /**
     * The constructor and setter assign the reference directly, so changes made to that list
     * object elsewhere are visible through getvFollowMsgInfoList.
     */
    private Method.FollowMsgInfoList vFollowMsgInfoList;

    public FollowEvent(String szUserID, int iRequestMsgNum, int iTotalMsgNum, Method.FollowMsgInfoList vFollowMsgInfoList) {
        this.szUserID = szUserID;
        this.iRequestMsgNum = iRequestMsgNum;
        this.iTotalMsgNum = iTotalMsgNum;
        this.vFollowMsgInfoList = vFollowMsgInfoList;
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

    public Method.FollowMsgInfoList getvFollowMsgInfoList() {
        return vFollowMsgInfoList;
    }

    public void setvFollowMsgInfoList(Method.FollowMsgInfoList vFollowMsgInfoList) {
        this.vFollowMsgInfoList = vFollowMsgInfoList;
    }
}
