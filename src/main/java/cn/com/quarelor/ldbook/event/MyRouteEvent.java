/*
 * Unlike most events here, it is built empty and filled through setters, so a receiver sees null
 * for any field the sender did not set.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * The signed-in places of a user (my route).
 */
public class MyRouteEvent extends BaseEvent {
    private String szSrcUserID;
    private String szGroupID;
    private Method.GroupMsgInfoList5 vGroupMsgInfoList;

    /**
     * Creates an empty event; call the setters before posting it.
     */
    public MyRouteEvent() {
    }

    public Method.GroupMsgInfoList5 getvGroupMsgInfoList() {
        return vGroupMsgInfoList;
    }

    public void setSzSrcUserID(String szSrcUserID) {
        this.szSrcUserID = szSrcUserID;
    }

    public void setSzGroupID(String szGroupID) {
        this.szGroupID = szGroupID;
    }

    public void setvGroupMsgInfoList(Method.GroupMsgInfoList5 vGroupMsgInfoList) {
        this.vGroupMsgInfoList = vGroupMsgInfoList;
    }
}
